/*
 * After a profile is added, this makes sure the user ends up on NewProfileSaveProfileActivity. If
 * the current activity is already that screen it just closes; otherwise it opens that screen with
 * the profile and closes itself.
 */
package com.fenvedex.saaspass.dialogs.toasts;

import android.app.Activity;
import android.content.Intent;

import com.fenvedex.saaspass.NewProfileSaveProfileActivity;
import com.fenvedex.saaspass.R;
import com.fenvedex.saaspass.interfaces.ToastInterface;
import com.fenvedex.saaspass.model.Profile;

public class ProfileAddSuccessShow implements ToastInterface {
	private final Activity activity;
	private final Profile profile;
	
	public ProfileAddSuccessShow(Activity activity, Profile profile) {
		this.activity = activity;
		this.profile = profile;
	}
	
	@Override
	public final void onToastShow() {
		// When the toast is shown on the save-profile screen itself, finishing it is enough and no
		// new instance is started.
		if (activity instanceof NewProfileSaveProfileActivity) {
			activity.finish();
			activity.overridePendingTransition(R.anim.push_left_out, R.anim.push_left_in);
		} else {
			Intent intent = new Intent(activity.getApplicationContext(), NewProfileSaveProfileActivity.class);
			// The profile travels under the profile_obj key.
			intent.putExtra("profile_obj", profile);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			activity.startActivity(intent);
			activity.overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			// Finishing after startActivity keeps the current activity out of the back stack, so
			// Back from the save screen skips it.
			activity.finish();
			activity.overridePendingTransition(R.anim.push_left_out, R.anim.push_left_in);
		}
	}
}
