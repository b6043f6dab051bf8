/*
 * After its toast, this opens the mobile number edit screen for the phone currently held by the
 * Engine singleton, without finishing the current activity.
 */
package com.fenvedex.saaspass.dialogs.toasts;

import android.app.Activity;
import android.content.Intent;

import com.fenvedex.saaspass.MobileNumberEditActivity;
import com.fenvedex.saaspass.R;
import com.fenvedex.saaspass.controlers.Engine;
import com.fenvedex.saaspass.interfaces.ToastInterface;

public class RecoveryMobileDelVerificationCode implements ToastInterface {
	private final Activity activity;
	
	public RecoveryMobileDelVerificationCode(Activity activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onToastShow() {
		Intent intent = new Intent(activity, MobileNumberEditActivity.class);
		// The phone is read from Engine when the toast shows, not when this object is built, so it
		// reflects whatever Engine holds at that moment.
		intent.putExtra("Phone", Engine.getInstance().getPhone());
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		activity.startActivity(intent);
		activity.overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}
	
}
