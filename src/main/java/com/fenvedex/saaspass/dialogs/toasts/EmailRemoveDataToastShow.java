/*
 * Toast callback after an email removal succeeds. It removes the entry at the Engine singleton's
 * stored position from the email removal adapter held there.
 */
package com.fenvedex.saaspass.dialogs.toasts;

import android.app.Activity;

import com.fenvedex.saaspass.controlers.Engine;
import com.fenvedex.saaspass.interfaces.ToastInterface;

public class EmailRemoveDataToastShow implements ToastInterface{
	
	private final Activity activity;
	
	public EmailRemoveDataToastShow(Activity activity){
		this.activity=activity;
	}

	@Override
	public void onToastShow() {
		Engine.getInstance().getEmailRemoveAdapter()
				.removeEmail(Engine.getInstance().getDataPosition());
	}

}
