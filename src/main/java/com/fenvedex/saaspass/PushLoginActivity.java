/*
 * Lists the user's devices so push login can be turned on or off for each one, and holds a switch
 * for whether a PIN is asked on push login. onCreate binds the views first, then an AsyncTask
 * reads the devices from the database and builds the list adapter back on the UI thread. Tapping a
 * row sends a DEVICE_MANAGE_PUSH_LOGIN request through Connection with the negated flag.
 * onSuccessManagePushLogin then rebuilds the list from the devices it is given. The PIN switch
 * flips a shared-preference value on click, and onResume redraws the switch from Engine.
 */
package com.fenvedex.saaspass;

import android.gesture.GestureOverlayView;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.fenvedex.saaspass.adapters.DeviceForPushLoginAdapter;
import com.fenvedex.saaspass.controlers.Connection;
import com.fenvedex.saaspass.controlers.Engine;
import com.fenvedex.saaspass.controlers.SPController;
import com.fenvedex.saaspass.db.DBController;
import com.fenvedex.saaspass.enums.PushLoginEnum;
import com.fenvedex.saaspass.enums.RequestType;
import com.fenvedex.saaspass.interfaces.DeviceManagePushLoginInterface;
import com.fenvedex.saaspass.model.UserDevice;
import com.fenvedex.saaspass.util.Utility;
import com.fenvedex.saaspass.xmpp.ChatCtrl;

import java.util.List;

public class PushLoginActivity extends BaseActivity implements
        OnClickListener, DeviceManagePushLoginInterface {

    private ListView lv;
    private DeviceForPushLoginAdapter adapter;
    private List<UserDevice> devicesList;
    private RelativeLayout rlAskPinForPushLogin;
    private ImageView imgAskPinForPushLogin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.push_login_activity);
        setTitleActionBar(getString(R.string.PUSH_LOGIN_TIT));
        ChatCtrl.setContext(this);

        // init() has to come before the task starts, because onPostExecute calls setAdapter(),
        // which needs lv to be bound already.
        init();
        new InitInBackground().execute();
    }

    /**
     * onPostExecute runs on the UI thread, so the adapter is set up there. Until then devicesList
     * may still be null.
     */
    private class InitInBackground extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {

            // This runs off the UI thread and only stores the result in the field; no view is
            // touched until onPostExecute.
            devicesList = DBController
                    .getAllDevices(getApplicationContext());

            return null;

        }

        @Override
        protected void onPostExecute(String result) {

            super.onPostExecute(result);

            setAdapter();
        }

    }

    private void init() {

        lv = (ListView) findViewById(R.id.lvDevices);

        rlAskPinForPushLogin = (RelativeLayout) findViewById(R.id.rlAskPinForPushLogin);
        imgAskPinForPushLogin = (ImageView) findViewById(R.id.imgAskPinForPushLogin);

        // gesture is an inherited field; it is set here, before onSwipeView() is called on it.
        gesture = (GestureOverlayView) findViewById(R.id.gestureOverlayView1);

        onSwipeView();

        rlAskPinForPushLogin.setOnClickListener(this);
        imgAskPinForPushLogin.setOnClickListener(this);
    }

    private void setAdapter() {

        adapter = new DeviceForPushLoginAdapter(getApplicationContext(), R.layout.push_login_devices_item, devicesList);
        lv.setAdapter(adapter);
        // This comes after setAdapter so the helper sizes the list from the rows the new adapter
        // supplies.
        Utility.setListViewHeightBasedOnChildren(lv);
        adapter.notifyDataSetChanged();

        lv.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {

                // devicesList here is the outer field, read when the tap happens, so after
                // onSuccessManagePushLogin taps index into the replaced list.
                deviceManagePushLogin(position, devicesList);

            }
        });
    }

    @Override
    public void onClick(View v) {

        if(v == rlAskPinForPushLogin
                || v == imgAskPinForPushLogin){

            boolean isChecked;

            SPController sp = new SPController(PushLoginActivity.this, "myCustomSharedPrefs");

            // The default is true, so with nothing stored the first tap saves false and shows
            // switch_off.
            isChecked = sp.getValue("KEY_VALUE_ASK_PIN_PUSH_LOGIN", true);

            sp.save("KEY_VALUE_ASK_PIN_PUSH_LOGIN", !isChecked);

            // The image shows the new value, which is the opposite of the one just read.
            if(isChecked){
                imgAskPinForPushLogin.setImageResource(R.drawable.switch_off);

            } else{
                imgAskPinForPushLogin.setImageResource(R.drawable.switch_on);

            }

        }

    }

    @Override
    public void onResume() {

        super.onResume();

        boolean isChecked;
        // onResume also runs after onCreate, so the switch image is set on first display as well
        // as on return.
        isChecked = Engine.getInstance().isAskPinForPushLogin(getApplicationContext());

        try {
            imgAskPinForPushLogin.setImageResource(isChecked ? R.drawable.switch_on : R.drawable.switch_off);
        } catch (NullPointerException e){
            e.printStackTrace();
        }

    }

    private void deviceManagePushLogin(int postion, List<UserDevice> devicesList) {

        // The request sends the negation as a string; for example, a device with true sends
        // "false".
        boolean state = devicesList.get(postion).getAllowPushNotification();

        // For a device whose OS is not supported, the tap does nothing: no dialog and no request.
        if (PushLoginEnum.ifPushLoginSupport(devicesList.get(postion).getDeviceOs())) {

            Connection connection = new Connection(PushLoginActivity.this);

            connection.showDialog(RequestType.DEVICE_MANAGE_PUSH_LOGIN);

            connection.execute(RequestType.DEVICE_MANAGE_PUSH_LOGIN.name(),
                    devicesList.get(postion).getDeviceID(), !state + "");
        }

    }



    @Override
    public void onSuccessManagePushLogin(List<UserDevice> devicesList) {

        // The list is stored before the adapter is rebuilt the same way as in setAdapter(), so
        // that later row taps read the list passed in here.
        this.devicesList = devicesList;
        adapter = new DeviceForPushLoginAdapter(getApplicationContext(), R.layout.push_login_devices_item, devicesList);
        lv.setAdapter(adapter);
        Utility.setListViewHeightBasedOnChildren(lv);
        adapter.notifyDataSetChanged();

    }

}
