/*
 * Toast callback after instant registration succeeds. The capture screen moves to the menu by its
 * own method; any other screen starts the main menu and closes itself.
 */
package com.fenvedex.saaspass.dialogs.toasts;

import android.app.Activity;
import android.content.Intent;

import com.fenvedex.saaspass.CaptureActivity;
import com.fenvedex.saaspass.MenuScreenActivity;
import com.fenvedex.saaspass.R;
import com.fenvedex.saaspass.interfaces.ToastInterface;

public class InstantRegistrationSuccessShow implements ToastInterface {

	private final Activity activity;
	
	public InstantRegistrationSuccessShow(Activity activity){
		this.activity = activity;
	}
	
	@Override
	public final void onToastShow() {
		
		if (activity instanceof CaptureActivity) {
			((CaptureActivity) activity).menuActivity(true);
		} else {
			// Unlike the computer-login callback, this branch also runs when the host is already
			// the menu screen, starting the menu again before finishing itself.
			Intent intent = new Intent(activity.getApplicationContext(),
					MenuScreenActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			activity.startActivity(intent);
			this.activity.finish();
			activity.overridePendingTransition(R.anim.push_left_out,
					R.anim.push_left_in);
		}
	}

}
