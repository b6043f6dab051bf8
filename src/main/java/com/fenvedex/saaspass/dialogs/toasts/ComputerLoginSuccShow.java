/*
 * Toast callback after a computer login succeeds that chooses where to go next. Web-to-app calls
 * get no navigation. The capture screen uses its own menu navigation. Any other screen except the
 * menu starts a fresh main menu screen.
 */
package com.fenvedex.saaspass.dialogs.toasts;

import android.app.Activity;
import android.content.Intent;

import com.fenvedex.saaspass.CaptureActivity;
import com.fenvedex.saaspass.MenuScreenActivity;
import com.fenvedex.saaspass.R;
import com.fenvedex.saaspass.controlers.Engine;
import com.fenvedex.saaspass.interfaces.ToastInterface;

public class ComputerLoginSuccShow implements ToastInterface {

	private final Activity activity;
	
	public ComputerLoginSuccShow(Activity activity) {
		this.activity = activity;
	}

	@Override
	public final void onToastShow() {
		
		// The Engine flag alone keeps web-to-app calls on the current screen.
		if (Engine.getInstance().isWeb2AppCall()) {
			// Nothing to do for web-to-app calls
		} else {
			if (activity instanceof CaptureActivity) {
				((CaptureActivity) this.activity).menuActivity(true);
			} else if (!(activity instanceof MenuScreenActivity)) {
				// This is reached only when the activity is neither the capture screen nor the
				// menu, so the menu screen is not started on top of itself.
				Intent intent = new Intent(this.activity.getApplicationContext(), MenuScreenActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				this.activity.startActivity(intent);
				this.activity.finish();

				this.activity.overridePendingTransition(R.anim.push_left_out,
						R.anim.push_left_in);
			}
		}
		
		
	}
	
}
