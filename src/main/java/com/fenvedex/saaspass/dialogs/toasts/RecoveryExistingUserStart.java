/*
 * Click handler for the success dialog. After the base SuccessClick handling, it opens the
 * mobile-number recovery welcome screen from the dialog's activity.
 */
package com.fenvedex.saaspass.dialogs.toasts;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.fenvedex.saaspass.R;
import com.fenvedex.saaspass.WelcomeMobileNumberRecovery;
import com.fenvedex.saaspass.dialogs.clicks.SuccessClick;

public class RecoveryExistingUserStart extends SuccessClick {
	@Override
	public void onClick(View view) {
		super.onClick(view);
		Activity activity = getActivity();
		Intent intent = new Intent(activity.getApplicationContext(), WelcomeMobileNumberRecovery.class);
		// The flag travels only as an extra, and plain startActivity is used, so no result is
		// delivered back to this activity.
		intent.putExtra("isActivityForResult", true);
		activity.startActivity(intent);
		activity.overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}
}
