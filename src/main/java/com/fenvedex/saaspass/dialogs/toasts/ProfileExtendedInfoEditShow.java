/*
 * Returns the edited profile's extended info to the calling activity once the toast is shown, then
 * closes the current screen with the left push animation.
 */
package com.fenvedex.saaspass.dialogs.toasts;

import android.app.Activity;
import android.content.Intent;

import com.fenvedex.saaspass.R;
import com.fenvedex.saaspass.interfaces.ToastInterface;
import com.fenvedex.saaspass.model.Profile;

public class ProfileExtendedInfoEditShow implements ToastInterface {
	private final Activity activity;
	private final Profile profile;
	
	public ProfileExtendedInfoEditShow(Activity activity, Profile profile) {
		this.activity = activity;
		this.profile = profile;
	}
	
	@Override
	public final void onToastShow() {
		Intent intent = new Intent();
		intent.putExtra("profile_changed", profile.getExtendedInfo());
		// Result code 1006 is what separates this result from the sibling edit screens, which use
		// 1000, 1002, 1003 and 1004.
		activity.setResult(1006, intent);
		activity.finish();
		activity.overridePendingTransition(R.anim.push_left_out, R.anim.push_left_in);
	}
}
