package com.fenvedex.saaspass.dialogs;

import android.app.Activity;

import com.fenvedex.saaspass.interfaces.ToastInterface;

/**
 * Error message shown as a toast. Both helpers show it at once and return nothing.
 */
public final class ErrorDialog extends ToastDialog {

	public ErrorDialog(final Activity activity) {
		super(activity);
	}
	
	/**
	 * Creates and starts Error Dialog basing on google`s Toast
	 * @param activity
	 * @param message
	 * @param callback 
	 */
	public static void getInstance(final Activity activity, final String message, final ToastInterface callback) {
		ToastDialog.showToast(activity, message, callback, ToastType.ERROR);
	}

	/**
	 * Creates and starts Error Dialog basing on google`s Toast
	 * @param activity
	 * @param message
	 */
	public static void getInstance(final Activity activity, final String message) {
		ToastDialog.showToast(activity, message, ToastType.ERROR);
	}
}
