/*
 * Toast callback after a profile is copied: it opens the profile save screen with that profile,
 * slides right and closes the current screen.
 */
package com.fenvedex.saaspass.dialogs.toasts;

import android.app.Activity;
import android.content.Intent;

import com.fenvedex.saaspass.NewProfileSaveProfileActivity;
import com.fenvedex.saaspass.R;
import com.fenvedex.saaspass.interfaces.ToastInterface;
import com.fenvedex.saaspass.model.Profile;

public class FacebookProfileCopyedSuccShow implements ToastInterface {

	private final Activity activity;
	private final Profile profile;

	public FacebookProfileCopyedSuccShow(Activity activity, Profile profile) {
		this.activity = activity;
		this.profile = profile;
	}

	@Override
	public final void onToastShow() {
		// The activity itself serves as the context here. The profile goes under the same
		// profile_obj key that the import screen receives.
		Intent i = new Intent(activity, NewProfileSaveProfileActivity.class);
		i.putExtra("profile_obj", profile);

		activity.startActivity(i);
		activity.overridePendingTransition(R.anim.push_right_in,
				R.anim.push_right_out);
		activity.finish();
	}

}
