/*
 * Toast callback run after an authenticator is added. It computes the current one-time code,
 * closes the current screen and opens the authenticator detail screen with the new authenticator
 * and that code. The closing and the opening each get their own slide transition.
 */
package com.fenvedex.saaspass.dialogs.toasts;

import android.app.Activity;
import android.content.Intent;

import com.fenvedex.saaspass.AuthenticatorDetailedActivity;
import com.fenvedex.saaspass.R;
import com.fenvedex.saaspass.controlers.Engine;
import com.fenvedex.saaspass.interfaces.ToastInterface;
import com.fenvedex.saaspass.model.Authenticator;

public class AuthenticatorAddedShow implements ToastInterface {
	
	private final Authenticator tmpAuth;
	private final Activity activity;
	
	public AuthenticatorAddedShow(Activity activity, Authenticator tmpAuth) {
		this.activity = activity;
		this.tmpAuth = tmpAuth;
	}

	@Override
	public void onToastShow() {
		// The code is computed from the authenticator's key before the activity finishes, then
		// handed to the detail screen as extra_app_otp.
		String otp = Engine.getInstance().getOTPAuth(tmpAuth.getKey(activity));
		
		activity.finish();
		
		//Transition animation
		activity.overridePendingTransition(R.anim.push_left_out, R.anim.push_left_in);
			
		//Starting new authenticator detailed activity
		Intent intent = new Intent(activity.getApplicationContext(), AuthenticatorDetailedActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("extra_authenticator", tmpAuth);
		intent.putExtra("is_from_capture_activity", true);
		// extra_app_otp_time is passed as 0 alongside the freshly computed code.
		intent.putExtra("extra_app_otp_time", 0);
		intent.putExtra("extra_app_otp", otp);
		intent.putExtra("extra_sso_enabled", true);
		intent.putExtra("authenticator_added", true);
		activity.startActivity(intent);
		
		activity.overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);		
	}

}
