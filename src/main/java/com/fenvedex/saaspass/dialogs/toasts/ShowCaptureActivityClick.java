/*
 * Success dialog click that, after the base handling, brings CaptureActivity forward with
 * FLAG_ACTIVITY_CLEAR_TOP and no animation. It does the same job as OpenCaptureActivityToast, but
 * from a click.
 */
package com.fenvedex.saaspass.dialogs.toasts;

import android.content.Intent;
import android.view.View;

import com.fenvedex.saaspass.CaptureActivity;
import com.fenvedex.saaspass.dialogs.clicks.SuccessClick;

public class ShowCaptureActivityClick extends SuccessClick {
	@Override
	public void onClick(View view) {
		super.onClick(view);
		Intent intent = new Intent(getActivity().getApplicationContext(), CaptureActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		getActivity().startActivity(intent);
		getActivity().overridePendingTransition(0, 0);
	}
}
