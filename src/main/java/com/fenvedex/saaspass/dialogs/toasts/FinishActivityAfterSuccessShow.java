/*
 * Toast callback that closes the current screen after a success and reports RESULT_OK to the
 * caller.
 */
package com.fenvedex.saaspass.dialogs.toasts;

import android.app.Activity;

import com.fenvedex.saaspass.AuthenticatorAdvancedOptionsActivity;
import com.fenvedex.saaspass.R;
import com.fenvedex.saaspass.interfaces.ToastInterface;

public class FinishActivityAfterSuccessShow implements ToastInterface {
	
	private final Activity activity;
	
	public FinishActivityAfterSuccessShow (Activity activity){
		this.activity = activity;
	}

	@Override
	public final void onToastShow() {
		// The advanced options screen is left out, so its caller gets whatever result was set
		// before, or RESULT_CANCELED if none was set.
		if((activity instanceof AuthenticatorAdvancedOptionsActivity) == false)
			activity.setResult(Activity.RESULT_OK);
		activity.finish();
		activity.overridePendingTransition(R.anim.push_left_out,
				R.anim.push_left_in);
		
	}

}
