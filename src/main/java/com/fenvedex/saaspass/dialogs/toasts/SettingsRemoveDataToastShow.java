/*
 * When the toast shows, this removes the email at Engine's stored data position through the email
 * removal adapter that Engine holds. The phone removal toast reads the same position.
 */
package com.fenvedex.saaspass.dialogs.toasts;

import android.app.Activity;

import com.fenvedex.saaspass.controlers.Engine;
import com.fenvedex.saaspass.interfaces.ToastInterface;

public class SettingsRemoveDataToastShow implements ToastInterface {
	@SuppressWarnings("unused")
	private final Activity activity;
	
	public SettingsRemoveDataToastShow(Activity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onToastShow() {
		Engine.getInstance().getEmailRemoveAdapter().removeEmail(Engine.getInstance().getDataPosition());
	}
}
