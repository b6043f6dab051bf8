/*
 * Collects computers passed to addComputerInList and shows each as a radio button whose id equals
 * its index in listComputers. When the add button is pressed, the checked computer is removed from
 * that list and stored in the database white list. The radio group is then rebuilt so ids match
 * positions again. When the list runs empty, a hint replaces the add panel.
 */
package com.fenvedex.saaspass;

import android.app.Activity;
import android.content.Context;
import android.gesture.GestureOverlayView;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.fenvedex.saaspass.db.DBController;
import com.fenvedex.saaspass.dialogs.SuccessDialog;
import com.fenvedex.saaspass.enums.BLEListType;
import com.fenvedex.saaspass.model.BLEComputer;

import java.util.ArrayList;
import java.util.List;

public final class BluetoothPairDeviceActivity extends BaseActivity {

    /**
     * Entry i here matches the radio button whose id is i. Every change to the list must rebuild
     * the group to keep that true.
     */
    private List<BLEComputer> listComputers;
    private LinearLayout pairingDeviceList;
    private RadioGroup rbGroup;
    private TextView hintPairDevice;
    private LinearLayout llAddDevic;
    private Button btnAddDevice;
    private Activity thisActivity1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bluetooth_pair_devices_activity);
        setTitleActionBar(getResources().getString(R.string.PROX_PAIR_DEV_TIT));
        init();
    }

    private void init() {
        thisActivity1 = this;
        listComputers = new ArrayList<>();
        pairingDeviceList = (LinearLayout) findViewById(R.id.pairingDeviceList);
        rbGroup = (RadioGroup) findViewById(R.id.rbHolder);
        hintPairDevice = (TextView) findViewById(R.id.hintPairDevice);
        llAddDevic = (LinearLayout) findViewById(R.id.llAddDevice);
        btnAddDevice = (Button) findViewById(R.id.btnAddDevice);
        gesture = (GestureOverlayView) findViewById(R.id.gestureOverlayView1);
        onSwipeView();
        btnAddDevice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // radio button ids are the positions of their computers in the list
                int id = rbGroup.getCheckedRadioButtonId();
                // getCheckedRadioButtonId returns -1 when nothing is checked.
                if (id < 0) {
                    return;
                }
                // remove shifts later entries down by one, which is why the group is cleared and
                // rebuilt below. Example: A, B and C have ids 0, 1 and 2; adding B leaves A and C,
                // which are rebuilt with ids 0 and 1.
                BLEComputer computer = listComputers.remove(id);

                DBController.addBLEComputer(thisActivity1, computer, BLEListType.WHITE_LIST);
                rbGroup.clearCheck();
                rbGroup.removeAllViews();

                if (listComputers.size() == 0) {
                    hintPairDevice.setVisibility(View.VISIBLE);
                    llAddDevic.setVisibility(View.GONE);
                } else {
                    for (int i = 0; i < listComputers.size(); i++) {
                        addRadioButtonItem(listComputers.get(i));
                    }
                }

                SuccessDialog.getInstance(currentActivity, getString(R.string.PROXIMITY_PAIR_ADDEDTO_WHITELIST));
            }
        });
    }

    private void addRadioButtonItem(BLEComputer ble) {
        // The new button's index is the current child count. That equals the computer's position
        // in listComputers as long as the group holds only these buttons.
        int index = rbGroup.getChildCount();
        RadioButton rb = getRadioButton(ble, index);
        // Each row is the standard list item height plus 2 dp converted to pixels.
        LayoutParams rbLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, getResources().getDimensionPixelSize(R.dimen.global_list_item_height) + dpToPx(2));
        rbGroup.addView(rb, index, rbLayoutParams);
    }

    /**
     * Calls made before init has run are ignored, and the computer is not kept.
     */
    public void addComputerInList(BLEComputer computerLocal) {
        if (pairingDeviceList != null) {
            listComputers.add(computerLocal);
            hintPairDevice.setVisibility(View.GONE);
            llAddDevic.setVisibility(View.VISIBLE);

            addRadioButtonItem(computerLocal);
        }
    }

    private RadioButton getRadioButton(BLEComputer computerLocal, int index) {
        RadioButton rb;
        LayoutInflater lf = (LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The view is inflated without a parent, so the layout params come from
        // addRadioButtonItem. The small-integer id is what getCheckedRadioButtonId returns.
        rb = (RadioButton) lf.inflate(R.layout.radio_button_list_item, null);
        rb.setText(computerLocal.getBleComputerName());
        rb.setTag(index);
        rb.setId(index);
        return rb;
    }

}
