/*
 * Shows either the white list or the black list of stored BLE computers, picked by an intent
 * extra; any other list type finishes the screen at once. Tapping a row asks for confirmation. A
 * black-list entry is then deleted from the database and the adapter straight away. A white-list
 * entry is sent as a PAIRED_DEVICE_REMOVER request through Connection. The list is rebuilt from
 * the database whenever an XMPP response arrives, and redrawList sizes the ListView to show every
 * row.
 */
package com.fenvedex.saaspass;

import android.gesture.GestureOverlayView;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.TextView;

import com.fenvedex.saaspass.adapters.BluetoothDevicesAdapter;
import com.fenvedex.saaspass.controlers.Connection;
import com.fenvedex.saaspass.controlers.DialogControler;
import com.fenvedex.saaspass.db.DBController;
import com.fenvedex.saaspass.dialogs.WarningDialog;
import com.fenvedex.saaspass.dialogs.clicks.SuccessClick;
import com.fenvedex.saaspass.enums.BLEListType;
import com.fenvedex.saaspass.enums.RequestType;
import com.fenvedex.saaspass.interfaces.XmppResponseListener;
import com.fenvedex.saaspass.model.BLEComputerLocl;
import com.fenvedex.saaspass.model.xmpp.responses.MainResponse;
import com.fenvedex.saaspass.services.BLEController;

import java.util.ArrayList;

public final class BluetoothDeviceActivity extends BaseActivity implements OnItemClickListener, XmppResponseListener {

    /**
     * The value is an int type id that BLEListType.getByTypeID resolves. A missing extra is read
     * as 0.
     */
    public static final String EXTRA_LIST_TYPE = "EXTRA_LIST_TYPE";

    private ListView listDevices;
    private ArrayList<BLEComputerLocl> arrayListDevices;
    private BluetoothDevicesAdapter notesAdapter;
    /**
     * PositiveClick uses this field as the owning activity when it creates a Connection.
     */
    private BluetoothDeviceActivity tmpActivity;
    private BLEListType listType;
    private TextView txtBleDevicesHint;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bluetooth_devices_activity);
        tmpActivity = this;

        listType = BLEListType.getByTypeID(getIntent().getIntExtra(EXTRA_LIST_TYPE, 0));

        txtBleDevicesHint = (TextView) findViewById(R.id.txtBleDevicesHint);

        if (listType.equals(BLEListType.WHITE_LIST)) {
            setTitleActionBar(getResources().getString(R.string.PROX_WHITELIST_TITLE));
            txtBleDevicesHint.setText(getString(R.string.PROX_WHITELIST_HINT));
        } else if (listType.equals(BLEListType.BLACK_LIST)) {
            setTitleActionBar(getResources().getString(R.string.PROX_BLACKLIST_TITLE));
            txtBleDevicesHint.setText(getString(R.string.PROX_BLACKLIST_HINT));
        } else {
            // The return stops init from running for a list type this screen does not show.
            finish();
            return;
        }

        init();
    }

    private void init() {
        listDevices = (ListView) findViewById(R.id.listDevices);
        // The gesture field must be set before onSwipeView registers the swipe-back listener.
        gesture = (GestureOverlayView) findViewById(R.id.gestureOverlayView1);
        onSwipeView();

        // The cast assumes DBController returns an ArrayList.
        arrayListDevices = (ArrayList<BLEComputerLocl>) DBController.getBLEComputers(this, listType);
        notesAdapter = new BluetoothDevicesAdapter(this, arrayListDevices, listDevices);

        listDevices.setAdapter(notesAdapter);
        notesAdapter.notifyDataSetChanged();

        listDevices.setOnItemClickListener(this);

        redrawList();
    }

    /**
     * The height is set to the row count times the row dimension, so every row is laid out at
     * once. Example: 4 devices with 60 px rows give 240 px. An empty list gets height 0.
     */
    private void redrawList() {
        ViewGroup.LayoutParams layoutParams = listDevices.getLayoutParams();
        layoutParams.height = notesAdapter.getCount() * getResources().getDimensionPixelSize(R.dimen.global_list_item_height);
        listDevices.setLayoutParams(layoutParams);
        listDevices.invalidate();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        BLEComputerLocl computer = arrayListDevices.get(position);
        WarningDialog warningDialog;

        if (listType.equals(BLEListType.WHITE_LIST)) {
            warningDialog = WarningDialog.getInstance(getString(R.string.GENERIC_TIT_WARNING), getString(R.string.PROX_CONFIRM_REMOVE_WHITEDEVICE_TEXT));
        } else {
            warningDialog = WarningDialog.getInstance(getString(R.string.GENERIC_TIT_WARNING), getString(R.string.PROX_CONFIRM_REMOVE_BLACKDEVICE_TEXT));
        }

        // The tapped computer is captured so that the confirm button acts on that exact entry.
        warningDialog.setOnPositiveClick(new PositiveClick(computer));
        DialogControler.showDialog(this, warningDialog);
    }

    /**
     * The response content is not inspected; any message causes a full reload from the database.
     * The query and the adapter creation run on the calling thread, and only the view updates are
     * posted to the UI thread.
     */
    @Override
    public void onXmppMessageReceived(String from, MainResponse mainResponse) {
        arrayListDevices = (ArrayList<BLEComputerLocl>) DBController.getBLEComputers(this, listType);
        notesAdapter = new BluetoothDevicesAdapter(this, arrayListDevices, listDevices);

        currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                listDevices.setAdapter(notesAdapter);
                notesAdapter.notifyDataSetChanged();

                redrawList();
            }
        });
    }

    /**
     * This confirm handler removes the captured computer from whichever list is shown.
     */
    private class PositiveClick extends SuccessClick {

        private final BLEComputerLocl computer;

        public PositiveClick(BLEComputerLocl computerLocl) {
            computer = computerLocl;
        }

        @Override
        public void onClick(View v) {
            // The superclass click handling runs before the removal.
            super.onClick(v);

            if (listType.equals(BLEListType.BLACK_LIST)) {
                DBController.removeBLEComputer(BluetoothDeviceActivity.this.getApplicationContext(), computer.getClientID());

                notesAdapter.remove(computer);
                notesAdapter.notifyDataSetChanged();

                redrawList();

                // When the last black-list entry is removed, the BLE controller is told there are
                // unpaired devices.
                if (notesAdapter.getCount() == 0) {
                    BLEController.getInstance().setUnpairedDevices(true);
                }
            } else if (listType.equals(BLEListType.WHITE_LIST)) {
                // The white-list view is not changed here; it is rebuilt only in
                // onXmppMessageReceived. The request arguments are the request name and the client
                // id as a string.
                Connection task = new Connection(tmpActivity);
                task.showDialog(RequestType.PAIRED_DEVICE_REMOVER);
                task.execute(RequestType.PAIRED_DEVICE_REMOVER.name(), computer.getClientID().toString());
            }

        }

    }
}
