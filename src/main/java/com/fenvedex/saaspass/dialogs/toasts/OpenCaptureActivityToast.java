/*
 * Once the toast has been shown, this brings CaptureActivity to the front from the held activity.
 * FLAG_ACTIVITY_CLEAR_TOP clears anything stacked above an existing instance.
 */
package com.fenvedex.saaspass.dialogs.toasts;

import android.app.Activity;
import android.content.Intent;

import com.fenvedex.saaspass.CaptureActivity;
import com.fenvedex.saaspass.interfaces.ToastInterface;

public class OpenCaptureActivityToast implements ToastInterface {
	private final Activity activity;
	
	public OpenCaptureActivityToast(Activity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onToastShow() {
		Intent intent = new Intent(activity.getApplicationContext(), CaptureActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		activity.startActivity(intent);
		// Passing 0 for both the enter and exit animations makes the switch instant.
		activity.overridePendingTransition(0, 0);
	}
}
