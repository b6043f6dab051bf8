/*
 * Runs once the success toast for a newly added authenticator is shown. It reads a one-time token
 * for the engine's current authenticator, closes the current activity, and opens
 * AuthenticatorDetailedActivity with that authenticator, the token and fixed flags as extras.
 */
package com.fenvedex.saaspass.dialogs.clicks;

import android.app.Activity;
import android.content.Intent;

import com.fenvedex.saaspass.AuthenticatorDetailedActivity;
import com.fenvedex.saaspass.R;
import com.fenvedex.saaspass.controlers.Engine;
import com.fenvedex.saaspass.interfaces.ToastInterface;

public final class AuthenticatorAddedSuccessClick implements ToastInterface {

	private final Activity activity;

	public AuthenticatorAddedSuccessClick(final Activity activity) {
		this.activity = activity;
	}

	@Override
	public void onToastShow() {
		// The token is computed before finish(), from the key the engine's current authenticator
		// yields for this activity.
		String token = Engine.getInstance().getOTPAuth(Engine.getInstance().getAuthenticator().getKey(this.activity));
		this.activity.finish();
		this.activity.overridePendingTransition(R.anim.push_left_out, R.anim.push_left_in);
		Intent slideactivity = new Intent(this.activity.getApplicationContext(), AuthenticatorDetailedActivity.class);
		// CLEAR_TOP reuses a detail screen already in the back stack, dropping the activities
		// above it, rather than stacking a second one.
		slideactivity.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		slideactivity.putExtra("extra_authenticator", Engine.getInstance().getAuthenticator());
		slideactivity.putExtra("is_from_capture_activity", true);
		slideactivity.putExtra("extra_app_otp_time", 0);
		slideactivity.putExtra("extra_app_otp", token);
		slideactivity.putExtra("extra_sso_enabled", true);

		this.activity.startActivity(slideactivity);


		this.activity.overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);

	}
}
