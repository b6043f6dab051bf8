/*
 * Shows the user's devices in a list and opens a detail screen for the tapped one. onCreate reads
 * a JSON string from the launching intent, parses its "data" field with Gson, loads the devices
 * from the local database into devicesList and binds that list to the ListView through
 * CustomDeviceAdapter. Tapping a row sends the whole list and the row index to
 * SettingsDeviceDetaliedActivity. When that screen returns RESULT_UPDATE, onActivityResult swaps
 * in the list it sends back and rebuilds the adapter. The static tokenId is filled from the
 * service client id as a side effect of onCreate.
 */
package com.fenvedex.saaspass;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.gesture.GestureOverlayView;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;

import com.rennora.fenvedex.client.eventbased.FenveDexService;
import com.fenvedex.saaspass.adapters.CustomDeviceAdapter;
import com.fenvedex.saaspass.controlers.Connection;
import com.fenvedex.saaspass.controlers.Engine;
import com.fenvedex.saaspass.db.DBController;
import com.fenvedex.saaspass.model.RestManageDevices;
import com.fenvedex.saaspass.model.UserDevice;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public final class SettingsDevicesActivity extends BaseActivity {

    // list view
    private ListView lv;

    public static final String TAG_DEVICES = "userDevices";
    public static final String TAG_DEVICE_POSITION = "device_position";

    private CustomDeviceAdapter adapter;

    private List<UserDevice> devices;

    /**
     * Static, so it outlives this screen and can be read without an instance. It holds the client
     * id bytes decoded with the platform default charset, and it is only set once onCreate gets
     * past the JSON checks.
     */
    public static String tokenId;

    /**
     * The adapter's backing list and the list passed to the detail screen. The click listener
     * reads this field at click time, so after an update it sends the replaced list.
     */
    private ArrayList<UserDevice> devicesList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must come before setContentView, because Android rejects window features requested after
        // content has been added.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.devices);

        setTitleActionBar(getResources().getString(R.string.DEVICES_TIT_LBL));

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        lv = (ListView) findViewById(R.id.devicelistview);

        gesture = (GestureOverlayView) findViewById(R.id.gestureOverlayView1);
        onSwipeView();

        devicesList = new ArrayList<UserDevice>();
        JSONObject msgObj = null;
        try {
            String jsonObjString = getIntent().getExtras().getString("jsonObjString");
            // A missing string calls finish() but does not return. msgObj stays null, so the block
            // below is skipped and no adapter is set.
            if (jsonObjString != null) {
                msgObj = new JSONObject(jsonObjString);
            } else {
                finish();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // A JSONException from the "data" lookup is only logged and leaves devicesList empty, so
        // the screen still shows an empty list. Any other exception sends the user to MainActivity
        // and stops here.
        if (msgObj != null) {
            try {
                RestManageDevices.ResponseGet resp = Connection.getGson().fromJson(msgObj.getString("data"),
                        RestManageDevices.ResponseGet.class);
                devices = DBController.getAllDevices(this);
                devicesList.addAll(devices);
            } catch (JSONException e) {
                System.out.println("JSONException: " + e.getMessage());
                e.printStackTrace();
            } catch (Exception e) {
                System.out.println("Exception: " + e.getMessage());
                startNewMainActivity(this, MainActivity.class);
                return;
            }

            byte[] k = Engine.getInstance().getBkey();
            tokenId = new String(FenveDexService.getInstance(getApplicationContext()).getClientid(k));


            adapter = new CustomDeviceAdapter(SettingsDevicesActivity.this, R.layout.devices_list_item, devicesList);
            lv.setAdapter(adapter);


            lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Intent i = new Intent(getApplicationContext(),
                            SettingsDeviceDetaliedActivity.class);
                    i.putParcelableArrayListExtra(TAG_DEVICES, devicesList);

                    i.putExtra(TAG_DEVICE_POSITION, position);
                    // Request code 1 is never checked in onActivityResult, which reacts to the
                    // result code only.
                    startActivityForResult(i, 1);
                    overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
                }

            });
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any other result code keeps the current list and adapter.
        if (resultCode == SettingsDeviceDetaliedActivity.RESULT_UPDATE) {
            devicesList = data.getParcelableArrayListExtra(TAG_DEVICES);
            adapter = new CustomDeviceAdapter(SettingsDevicesActivity.this, R.layout.devices_list_item, devicesList);
            lv.setAdapter(null);
            lv.setAdapter(adapter);
        }
    }
}
