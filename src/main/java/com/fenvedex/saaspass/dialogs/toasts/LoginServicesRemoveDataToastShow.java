/*
 * Toast callback after a login service removal succeeds. It removes the entry at the Engine
 * singleton's stored position from the login-service removal adapter held there.
 */
package com.fenvedex.saaspass.dialogs.toasts;

import android.app.Activity;

import com.fenvedex.saaspass.controlers.Engine;
import com.fenvedex.saaspass.interfaces.ToastInterface;

public class LoginServicesRemoveDataToastShow implements ToastInterface {
	
	private final Activity activity;
	
	public LoginServicesRemoveDataToastShow(Activity activity){
		this.activity=activity;
	}

	@Override
	public void onToastShow() {
		Engine.getInstance().getRemoveLoginServiceAdapter()
				.removeLoginServices(Engine.getInstance().getDataPosition());
	}

}
