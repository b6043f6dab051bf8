/*
 * Toast callback after an email is added: it closes the current screen with a left-push transition
 * and returns to the screen below it.
 */
package com.fenvedex.saaspass.dialogs.toasts;

import android.app.Activity;

import com.fenvedex.saaspass.R;
import com.fenvedex.saaspass.interfaces.ToastInterface;

public class EmailAddedShow implements ToastInterface {
	
	private final Activity activity;
	
	public EmailAddedShow(Activity activity) {
		this.activity = activity;
	}

	@Override
	public void onToastShow() {
		activity.finish();

		activity.overridePendingTransition(R.anim.push_left_out,
				R.anim.push_left_in);		
	}

}
