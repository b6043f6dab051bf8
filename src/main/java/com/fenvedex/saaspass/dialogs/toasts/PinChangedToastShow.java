/*
 * After the PIN-changed toast, this closes the current activity with RESULT_OK so the caller sees
 * a success result, then plays the left push animation.
 */
package com.fenvedex.saaspass.dialogs.toasts;

import android.app.Activity;

import com.fenvedex.saaspass.R;
import com.fenvedex.saaspass.interfaces.ToastInterface;

public class PinChangedToastShow implements ToastInterface {
	private final Activity activity;
	
	public PinChangedToastShow(Activity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onToastShow() {
		activity.setResult(Activity.RESULT_OK);
		activity.finish();
		activity.overridePendingTransition(R.anim.push_left_out, R.anim.push_left_in);
	}
}
