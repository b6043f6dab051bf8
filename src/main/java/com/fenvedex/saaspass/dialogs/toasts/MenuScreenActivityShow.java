/*
 * Toast callback that returns to the main menu screen and closes the current one with a left-push
 * transition.
 */
package com.fenvedex.saaspass.dialogs.toasts;

import android.app.Activity;
import android.content.Intent;

import com.fenvedex.saaspass.MenuScreenActivity;
import com.fenvedex.saaspass.R;
import com.fenvedex.saaspass.interfaces.ToastInterface;

public class MenuScreenActivityShow implements ToastInterface {
	
	private final Activity activity;

	public MenuScreenActivityShow(Activity activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onToastShow() {
		Intent intent = new Intent(activity.getApplicationContext(),
				MenuScreenActivity.class);
		// CLEAR_TOP removes any activities above an existing menu screen in the task, so pressing
		// back from the menu does not return to them.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		activity.startActivity(intent);
		activity.finish();
		activity.overridePendingTransition(R.anim.push_left_out,
				R.anim.push_left_in);
	}

}
