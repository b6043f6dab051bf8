/*
 * Toast callback after a device is deleted. It returns the host's current device list to the
 * caller with RESULT_UPDATE and closes the screen.
 */
package com.fenvedex.saaspass.dialogs.toasts;

import android.app.Activity;
import android.content.Intent;

import com.fenvedex.saaspass.R;
import com.fenvedex.saaspass.SettingsDeviceDetaliedActivity;
import com.fenvedex.saaspass.interfaces.ToastInterface;

import java.util.ArrayList;

public class DeviceDeletedShow implements ToastInterface{
	
	private final Activity activity;
	
	public DeviceDeletedShow (Activity activity){
		this.activity=activity;
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onToastShow() {
		Intent i= new Intent();
		// The host must be a SettingsDeviceDetaliedActivity, and its list must actually be an
		// ArrayList, or the casts throw ClassCastException.
		i.putParcelableArrayListExtra("userDevices", (ArrayList) ((SettingsDeviceDetaliedActivity) activity).getListUserDevices());
		activity.setResult(SettingsDeviceDetaliedActivity.RESULT_UPDATE,i);
		activity.finish();

		activity.overridePendingTransition(R.anim.push_left_out,
				R.anim.push_left_in);		
	}
}
