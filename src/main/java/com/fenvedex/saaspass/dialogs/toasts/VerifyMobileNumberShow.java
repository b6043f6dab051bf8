/*
 * After its toast, this opens the mobile number edit screen in a new task for the phone given at
 * construction, then finishes the current activity.
 */
package com.fenvedex.saaspass.dialogs.toasts;

import android.app.Activity;
import android.content.Intent;

import com.fenvedex.saaspass.MobileNumberEditActivity;
import com.fenvedex.saaspass.R;
import com.fenvedex.saaspass.interfaces.ToastInterface;
import com.fenvedex.saaspass.model.Phone;

public class VerifyMobileNumberShow implements ToastInterface {
	private final Activity activity;
	private Phone mobile;
	
	public VerifyMobileNumberShow(Activity activity, Phone mobile) {
		this.activity = activity;
		this.mobile = mobile;
	}
	
	@Override
	public final void onToastShow() {
		Intent intent = new Intent(activity.getApplicationContext(), MobileNumberEditActivity.class);
		// Unlike RecoveryMobileDelVerificationCode, the phone is fixed when the toast is built
		// rather than read from Engine, and the current screen is closed afterwards.
		intent.putExtra("Phone", mobile);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		activity.startActivity(intent);
		activity.finish();
		activity.overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}
}
