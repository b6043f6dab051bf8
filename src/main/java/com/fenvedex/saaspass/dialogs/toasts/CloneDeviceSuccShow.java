/*
 * Toast callback after a device clone succeeds: it closes the current screen and starts the main
 * menu through BaseActivity.startNewMainActivity with true as its flag.
 */
package com.fenvedex.saaspass.dialogs.toasts;

import android.app.Activity;

import com.fenvedex.saaspass.BaseActivity;
import com.fenvedex.saaspass.MenuScreenActivity;
import com.fenvedex.saaspass.interfaces.ToastInterface;

public class CloneDeviceSuccShow implements ToastInterface {

	private final Activity activity;
	
	public CloneDeviceSuccShow(Activity activity) {
		this.activity = activity;
	}

	@Override
	public final void onToastShow() {
		activity.finish();
		BaseActivity.startNewMainActivity(activity, MenuScreenActivity.class, true);
	}
	
}
