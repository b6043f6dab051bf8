/*
 * Click handler that, after the base success handling, opens the new-profile screen with a
 * left-push transition.
 */
package com.fenvedex.saaspass.dialogs.toasts;

import android.content.Intent;
import android.view.View;

import com.fenvedex.saaspass.NewProfileActivity;
import com.fenvedex.saaspass.R;
import com.fenvedex.saaspass.dialogs.clicks.SuccessClick;

public class AddProfileClick extends SuccessClick {
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		
		Intent intent = new Intent(this.getActivity().getApplicationContext(), NewProfileActivity.class);
		// CLEAR_TOP brings an existing new-profile screen in the task to the front and clears the
		// activities above it, so no second copy is stacked.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		getActivity().startActivity(intent);
		getActivity().overridePendingTransition(R.anim.push_left_out,
				R.anim.push_left_in);
		
		
	}

}
