/*
 * Click handler that, after the base success handling, asks for the PIN by opening the PIN entry
 * screen for a result.
 */
package com.fenvedex.saaspass.dialogs.toasts;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.fenvedex.saaspass.EnterPinActivity;
import com.fenvedex.saaspass.R;
import com.fenvedex.saaspass.dialogs.clicks.SuccessClick;

public class DeleteDeviceSuccClick extends SuccessClick {
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		
		Activity mActivity = getActivity();
		Intent mIntent = new Intent(mActivity, EnterPinActivity.class);
		mIntent.putExtra("isActivityForResult", true);
		mIntent.putExtra("isChangePin", false);
		// Request code 0 is used, isActivityForResult is true and isChangePin is false. The result
		// comes back to the host activity's onActivityResult.
		mActivity.startActivityForResult(mIntent, 0);
		mActivity.overridePendingTransition(R.anim.push_right_in,
				R.anim.push_right_out);
	}

}
