/*
 * Once the toast is shown, this opens the password manager edit screen for the authenticator just
 * added and replaces the current activity with it.
 */
package com.fenvedex.saaspass.dialogs.toasts;

import android.app.Activity;
import android.content.Intent;

import com.fenvedex.saaspass.PasswordManagerEditActivity;
import com.fenvedex.saaspass.R;
import com.fenvedex.saaspass.interfaces.ToastInterface;
import com.fenvedex.saaspass.model.Authenticator;

public class PasswordManagerAddedshow implements ToastInterface {
	private final Activity activity;
	private final Authenticator tmpAuth;
	
	public PasswordManagerAddedshow(Activity activity, Authenticator tmpAuth) {
		this.activity = activity;
		this.tmpAuth = tmpAuth;
	}
	
	@Override
	public void onToastShow() {
		Intent intent = new Intent(activity, PasswordManagerEditActivity.class);
		// setFlags overwrites every flag, so addFlags for NEW_TASK has to come after it or
		// NEW_TASK would be lost.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("extra_authenticator", tmpAuth);
		// The marker extra uses the same string as key and value, so the receiver can only check
		// that it is present or compare its fixed text.
		intent.putExtra("PASS ADD", "PASS ADD");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// The current activity is finished before the edit screen starts, so it does not stay
		// behind it in the back stack.
		activity.finish();
		activity.startActivity(intent);
		activity.overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}
	
}
