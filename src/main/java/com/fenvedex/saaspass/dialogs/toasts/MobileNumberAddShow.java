/*
 * Toast callback after a mobile number is added. It opens the number edit screen with the Engine's
 * current phone and the caller's tutorial flag.
 */
package com.fenvedex.saaspass.dialogs.toasts;

import android.app.Activity;
import android.content.Intent;

import com.fenvedex.saaspass.MobileNumberEditActivity;
import com.fenvedex.saaspass.R;
import com.fenvedex.saaspass.controlers.Engine;
import com.fenvedex.saaspass.interfaces.ToastInterface;

public class MobileNumberAddShow implements ToastInterface {

	private final Activity activity;
	
	public MobileNumberAddShow(Activity activity) {
		this.activity = activity;
	}

	@Override
	public final void onToastShow() {
			Intent intent = new Intent(activity.getApplicationContext(),
					MobileNumberEditActivity.class);
			intent.putExtra("Phone",
					Engine.getInstance().getPhone());
			
			// The tutorial flag is copied from the intent that started this screen and defaults to
			// false when absent.
			boolean isFromTutorial = activity.getIntent().getBooleanExtra("isFromTutorial", false);
			intent.putExtra("isFromTutorial", isFromTutorial);
			
			// The current screen finishes first and the edit screen starts next; finishing does
			// not cancel the start that follows.
			activity.finish();
			activity.startActivity(intent);
			activity.overridePendingTransition(R.anim.push_right_in,
					R.anim.push_right_out);		
	}
	
}
