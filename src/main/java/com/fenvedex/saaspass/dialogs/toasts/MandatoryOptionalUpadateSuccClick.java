/*
 * Click handler for the update prompt: after the base success handling, it opens the update URL
 * and closes the current screen.
 */
package com.fenvedex.saaspass.dialogs.toasts;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.fenvedex.saaspass.R;
import com.fenvedex.saaspass.controlers.Engine;
import com.fenvedex.saaspass.dialogs.clicks.SuccessClick;

public class MandatoryOptionalUpadateSuccClick extends SuccessClick {

	public MandatoryOptionalUpadateSuccClick() {
	}
	
	@Override
	public final void onClick(View v) {
		super.onClick(v);
		
		Activity activity = getActivity();
		// ACTION_VIEW lets the system pick an app for the URL from the Engine. If no app can
		// handle it, startActivity throws ActivityNotFoundException and the screen is not
		// finished.
		Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(Engine.getInstance().getUpdateUrl(activity.getApplicationContext())));
		activity.startActivity(myIntent);
		activity.finish();
		activity.overridePendingTransition(R.anim.push_left_out,
				R.anim.push_left_in);
	}

}
