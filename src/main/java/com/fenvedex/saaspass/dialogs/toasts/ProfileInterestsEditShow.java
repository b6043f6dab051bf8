/*
 * Finishes the interests edit screen once the toast is shown. It reports result code 1004 to the
 * caller with an empty intent and then plays the left push animation.
 */
package com.fenvedex.saaspass.dialogs.toasts;

import android.app.Activity;
import android.content.Intent;

import com.fenvedex.saaspass.R;
import com.fenvedex.saaspass.interfaces.ToastInterface;
import com.fenvedex.saaspass.model.Profile;

public class ProfileInterestsEditShow implements ToastInterface {
	private final Activity activity;
	private final Profile profile;
	
	public ProfileInterestsEditShow(Activity activity, Profile profile) {
		this.activity = activity;
		this.profile = profile;
	}
	
	@Override
	public final void onToastShow() {
		// The intent carries no extras, and the profile field is not read, so the code 1004 alone
		// marks this result.
		Intent intent = new Intent();
		activity.setResult(1004, intent);
		activity.finish();
		activity.overridePendingTransition(R.anim.push_left_out, R.anim.push_left_in);
	}
}
