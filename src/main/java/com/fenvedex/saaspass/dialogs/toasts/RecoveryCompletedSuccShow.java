/*
 * Once recovery completes, this clears the stored waitingRecovery entry, closes the current
 * activity and opens the main menu screen.
 */
package com.fenvedex.saaspass.dialogs.toasts;

import android.app.Activity;

import com.fenvedex.saaspass.BaseActivity;
import com.fenvedex.saaspass.MenuScreenActivity;
import com.fenvedex.saaspass.controlers.SPController;
import com.fenvedex.saaspass.interfaces.ToastInterface;

public class RecoveryCompletedSuccShow implements ToastInterface {
	private final Activity activity;
	
	public RecoveryCompletedSuccShow(Activity activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onToastShow() {
		// The waitingRecovery entry is removed before anything else, so it is already gone when
		// the menu activity starts.
		new SPController(activity.getApplicationContext(), "waitingRecovery").remove();
		activity.finish();
		BaseActivity.startNewMainActivity(activity, MenuScreenActivity.class, true);
	}
}
