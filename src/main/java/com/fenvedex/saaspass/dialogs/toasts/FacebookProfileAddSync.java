/*
 * Toast callback after a profile is fetched for syncing. It opens the profile import screen with
 * that profile under profile_obj and closes the current screen.
 */
package com.fenvedex.saaspass.dialogs.toasts;

import android.app.Activity;
import android.content.Intent;

import com.fenvedex.saaspass.NewProfileImportProfileActivity;
import com.fenvedex.saaspass.R;
import com.fenvedex.saaspass.interfaces.ToastInterface;
import com.fenvedex.saaspass.model.Profile;

public class FacebookProfileAddSync implements ToastInterface {
	
	private final Activity activity;
	private final Profile profile;
	
	public FacebookProfileAddSync(Activity activity,Profile profile){
		this.activity=activity;
		this.profile=profile;
	}

	@Override
	public final void onToastShow() {
			Intent intentImport= new Intent(activity.getApplicationContext(), NewProfileImportProfileActivity.class);
			intentImport.putExtra("profile_obj", profile);
			
			activity.startActivity(intentImport);
			activity.overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			// finish runs after startActivity and the transition, so the import screen is launched
			// from a still-live activity and the current one is then removed.
			activity.finish();	
	}
	
	
	}
