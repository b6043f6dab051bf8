/*
 * When the toast appears, this deletes the profile at the position stored in the shared Engine
 * singleton, using the removal adapter that Engine also holds. Both the position and the adapter
 * must be set before the toast shows.
 */
package com.fenvedex.saaspass.dialogs.toasts;

import android.app.Activity;

import com.fenvedex.saaspass.controlers.Engine;
import com.fenvedex.saaspass.interfaces.ToastInterface;

public class ProfileRemoveDataToastShow implements ToastInterface {
	@SuppressWarnings("unused")
	private final Activity activity;
	
	public ProfileRemoveDataToastShow(Activity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onToastShow() {
		Engine.getInstance().getProfileRemoveAdapter().removeProfile(Engine.getInstance().getProfilePosition());
	}
}
