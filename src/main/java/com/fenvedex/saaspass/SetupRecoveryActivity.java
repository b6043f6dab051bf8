/*
 * Displays the setup-recovery screen from its layout, locked to portrait with no title bar, and
 * wires the inherited swipe handling.
 */
package com.fenvedex.saaspass;

import android.content.pm.ActivityInfo;
import android.gesture.GestureOverlayView;
import android.os.Bundle;
import android.view.Window;

public final class SetupRecoveryActivity extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setup_recovery);
		setTitleActionBar(getResources().getString(R.string.SETUPRECOVERY_TIT));
		// Looked up after setContentView and assigned before onSwipeView is called.
		gesture = (GestureOverlayView) findViewById(R.id.gestureOverlayView1);
		onSwipeView();
	}
}
