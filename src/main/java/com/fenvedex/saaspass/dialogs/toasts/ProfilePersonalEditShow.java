/*
 * Sends the edited personal info back to the caller under profile_changed with result code 1000,
 * then finishes the current screen with the left push animation.
 */
package com.fenvedex.saaspass.dialogs.toasts;

import android.app.Activity;
import android.content.Intent;

import com.fenvedex.saaspass.R;
import com.fenvedex.saaspass.interfaces.ToastInterface;
import com.fenvedex.saaspass.model.Profile;

public class ProfilePersonalEditShow implements ToastInterface {
	private final Activity activity;
	private final Profile profile;
	
	public ProfilePersonalEditShow(Activity activity, Profile profile) {
		this.activity = activity;
		this.profile = profile;
	}
	
	@Override
	public final void onToastShow() {
		Intent intent = new Intent();
		intent.putExtra("profile_changed", profile.getPersonalInfo());
		// The extended-info screen uses the same profile_changed key with code 1006, so only the
		// result code tells the two payloads apart.
		activity.setResult(1000, intent);
		activity.finish();
		activity.overridePendingTransition(R.anim.push_left_out, R.anim.push_left_in);
	}
}
