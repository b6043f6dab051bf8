/*
 * Confirms turning off the Bluetooth switch on the proximity settings screen, updating the switch
 * icon, the saved preference and the activity's advertising state together.
 */
package com.fenvedex.saaspass.dialogs.clicks;

import android.view.View;
import android.widget.ImageView;

import com.fenvedex.saaspass.R;
import com.fenvedex.saaspass.SettingsProximityActivity;
import com.fenvedex.saaspass.controlers.SPController;

public class DisableBluetoothClick extends SuccessClick {
    private boolean bluetooth;
    private ImageView imgBluetooth;
    public DisableBluetoothClick(ImageView imgBluetooth, boolean bluetooth) {
        this.imgBluetooth = imgBluetooth;
        this.bluetooth = bluetooth;
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Acts only when the switch was on: the icon shows off, the saved value becomes !true,
        // that is false, and the activity, which must be a SettingsProximityActivity, stops
        // advertising. When bluetooth is false, the click does nothing beyond the base handling.
        if(this.bluetooth){
            imgBluetooth.setImageResource(R.drawable.switch_off);

            // save the bluetooth switch state
            SPController prefs = new SPController(getActivity(), "myCustomSharedPrefs");
            prefs.save("KEY_VALUE_BLUETOOTH_SWITCH", !this.bluetooth);

            ((SettingsProximityActivity)getActivity()).setBluetoothNotAdvertise();
        }
    }
}
