/*
 * Shows a synchronize settings screen whose button opens a warning dialog. The synchronization
 * step is attached to the dialog's positive button rather than run here.
 */
package com.fenvedex.saaspass;

import android.gesture.GestureOverlayView;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;

import com.fenvedex.saaspass.controlers.DialogControler;
import com.fenvedex.saaspass.dialogs.WarningDialog;
import com.fenvedex.saaspass.dialogs.clicks.SynchronizeWarrningPositiveClick;

public final class SettingsSynchronizeActivity extends BaseActivity implements
		OnClickListener {

	private Button btnScynchronize;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settings_synchronize_activity);
		setTitleActionBar(getResources().getString(R.string.SYNC_TIT_LBL));
		btnScynchronize = (Button) findViewById(R.id.btnScynchronize);
		gesture = (GestureOverlayView) findViewById(R.id.gestureOverlayView1);
		onSwipeView();

		// The activity itself is the listener, so onClick must check which view fired.
		btnScynchronize.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v == btnScynchronize) {
			// A new dialog is built on every tap, and only confirming it reaches
			// SynchronizeWarrningPositiveClick; this method does nothing else.
			WarningDialog instance = WarningDialog.getInstance(getString(R.string.GENERIC_TIT_WARNING),getString(R.string.SYNC_WARNING_MSG));
			instance.setOnPositiveClick(new SynchronizeWarrningPositiveClick());
	        DialogControler.showDialog(this, instance);
		}

	}
}
