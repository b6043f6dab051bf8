/*
 * Success dialog click that, after the base handling, asks the capture screen to register
 * instantly and then stops any running Bluetooth LE connection. The dialog's activity must be a
 * CaptureActivity or the cast fails.
 */
package com.fenvedex.saaspass.dialogs.toasts;

import android.view.View;

import com.fenvedex.saaspass.CaptureActivity;
import com.fenvedex.saaspass.R;
import com.fenvedex.saaspass.dialogs.clicks.SuccessClick;
import com.fenvedex.saaspass.services.BLEController;

public class RegisterAccountClick extends SuccessClick {
	@Override
	public void onClick(View view) {
		super.onClick(view);
		((CaptureActivity) getActivity()).instantRegistration();
		getActivity().overridePendingTransition(R.anim.push_left_out, R.anim.push_left_in);
		// getInstance can return null, and in that case the stop is skipped.
		if (BLEController.getInstance() != null) {
			BLEController.getInstance().stopBLEConnection();
		}
	}
}
