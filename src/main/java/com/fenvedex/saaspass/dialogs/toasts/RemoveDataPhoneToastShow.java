/*
 * When the toast shows, this removes the phone number at Engine's stored data position through the
 * static adapter held by RemovePhoneNumbers. Both the position and the adapter must be set
 * beforehand.
 */
package com.fenvedex.saaspass.dialogs.toasts;

import android.app.Activity;

import com.fenvedex.saaspass.controlers.Engine;
import com.fenvedex.saaspass.fragments.RemovePhoneNumbers;
import com.fenvedex.saaspass.interfaces.ToastInterface;

public class RemoveDataPhoneToastShow implements ToastInterface {
	@SuppressWarnings("unused")
	private final Activity activity;
	
	public RemoveDataPhoneToastShow(Activity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onToastShow() {
		RemovePhoneNumbers.adapter.removePhoneNumber(Engine.getInstance().getDataPosition());
	}
}
