/*
 * After recovery setup starts successfully, this either returns to the previous screen or opens
 * the recovery settings screen. Which one depends on the extras the current activity was launched
 * with.
 */
package com.fenvedex.saaspass.dialogs.toasts;

import android.app.Activity;
import android.content.Intent;

import com.fenvedex.saaspass.R;
import com.fenvedex.saaspass.SettingsRecoveryActivity;
import com.fenvedex.saaspass.controlers.Engine;
import com.fenvedex.saaspass.enums.RecoveryActionType;
import com.fenvedex.saaspass.interfaces.ToastInterface;

public class RecoverySetupStartSuccShow implements ToastInterface {
	private final Activity activity;
	
	public RecoverySetupStartSuccShow(Activity activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onToastShow() {
		// An activity launched with a FROM_ADD extra, whatever its value, just finishes, because
		// only the extra's presence is checked.
		if (activity.getIntent().hasExtra("FROM_ADD")) {
			activity.finish();
			activity.overridePendingTransition(R.anim.push_right_in,
					R.anim.push_right_out);
		} else {
			Intent intent = new Intent(activity.getApplicationContext(), SettingsRecoveryActivity.class);
			intent.putExtra("extra_phone_object", Engine.getInstance().getPhone());
			// The action type is sent as its integer code, SETTINGS_RECOVERY here, and the phone
			// is read from Engine at the moment the toast shows.
			intent.putExtra("recovery_content_type", RecoveryActionType.SETTINGS_RECOVERY.getTypeInteger());
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			activity.startActivity(intent);
			activity.overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
		}
	}
}
