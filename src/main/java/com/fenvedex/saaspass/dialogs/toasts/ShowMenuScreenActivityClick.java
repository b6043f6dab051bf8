/*
 * Success dialog click that returns to the main menu. A capture screen handles this itself through
 * menuActivity; any other activity starts MenuScreenActivity and then finishes itself.
 */
package com.fenvedex.saaspass.dialogs.toasts;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.fenvedex.saaspass.CaptureActivity;
import com.fenvedex.saaspass.MenuScreenActivity;
import com.fenvedex.saaspass.R;
import com.fenvedex.saaspass.dialogs.clicks.SuccessClick;

public class ShowMenuScreenActivityClick extends SuccessClick {
	@Override
	public void onClick(View view) {
		super.onClick(view);
		Activity activity = getActivity();
		// The capture screen is not finished here; what happens to it is left to its own
		// menuActivity method.
		if (activity instanceof CaptureActivity) {
			((CaptureActivity) activity).menuActivity(true);
		} else {
			Intent intent = new Intent(activity.getApplicationContext(), MenuScreenActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			activity.startActivity(intent);
			// Finishing after the start removes the current screen, so Back from the menu does not
			// return to it.
			activity.finish();
			activity.overridePendingTransition(R.anim.push_left_out, R.anim.push_left_in);
		}
	}
}
