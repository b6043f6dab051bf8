/*
 * Lets the user choose which screen the app opens at launch, the scanner or the menu. Each option
 * shows as a radio image paired with a clickable row. A tap flips the two images and stores the
 * chosen activity's class name under "DEFAULT" in the "myCustomSharedPrefs" preferences. onResume
 * redraws the images from BaseActivity's isMenuScreenDefault and isScannerDefault checks.
 */
package com.fenvedex.saaspass;

import android.content.pm.ActivityInfo;
import android.gesture.GestureOverlayView;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.fenvedex.saaspass.controlers.SPController;

/**
 * 
 * This class is Default Launch Screen Class
 * 
 * */
public final class SettingsDefaultLaunchActivity extends BaseActivity implements
		View.OnClickListener {
	private ImageView rbtnScanDefault;
	private ImageView rbtnMenuDefault;
	private RelativeLayout layoutScanDefault;
	private RelativeLayout layoutMenuDefault;
	/**
	 * Writer for "myCustomSharedPrefs". It is created in onCreate, before any click can reach
	 * onClick.
	 */
	private SPController spController;

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.fenvedex.saaspass.BaseActivity#onCreate(android.os.Bundle)
	 */
	@Override
	protected final void onCreate(final Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.default_screen_layout);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		spController = new SPController(getApplicationContext(),
				"myCustomSharedPrefs");
		setTitleActionBar(getResources().getString(R.string.DEFAULT_LAUNCH_TIT));
		rbtnScanDefault = (ImageView) findViewById(R.id.rbtn_scan_default);
		rbtnMenuDefault = (ImageView) findViewById(R.id.rbtn_menu_default);

		layoutScanDefault = (RelativeLayout) findViewById(R.id.layout_scan_default);
		layoutMenuDefault = (RelativeLayout) findViewById(R.id.layout_menu_default);
		gesture = (GestureOverlayView) findViewById(R.id.gestureOverlayView1);
		onSwipeView();
		rbtnScanDefault.setOnClickListener(this);
		rbtnMenuDefault.setOnClickListener(this);
		layoutScanDefault.setOnClickListener(this);
		layoutMenuDefault.setOnClickListener(this);

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onResume()
	 */
	@Override
	public final void onResume() {
		super.onResume();
		// The menu is checked first, so it wins if both checks report true. If neither does, the
		// images keep the state they already have.
		if (isMenuScreenDefault()) {
			rbtnMenuDefault.setImageResource(R.drawable.radio_btn_on);
			rbtnScanDefault.setImageResource(R.drawable.radio_btn_off);
		} else if (isScannerDefault()) {
			rbtnScanDefault.setImageResource(R.drawable.radio_btn_on);
			rbtnMenuDefault.setImageResource(R.drawable.radio_btn_off);
		}
	}

	/**
	 * This method is when click on one of the launch screen options.
	 * 
	 * @param view
	 *            is View
	 * */
	@Override
	public final void onClick(final View view) {
		// The image and its row select the same option, so the whole row is a tap target. The
		// stored value is a fully qualified class name from getName().
		if (view == rbtnScanDefault || view == layoutScanDefault) {
			rbtnScanDefault.setImageResource(R.drawable.radio_btn_on);
			rbtnMenuDefault.setImageResource(R.drawable.radio_btn_off);
			spController.save("DEFAULT",
					CaptureActivity.class.getName());
		} else if (view == rbtnMenuDefault || view == layoutMenuDefault) {
			rbtnScanDefault.setImageResource(R.drawable.radio_btn_off);
			rbtnMenuDefault.setImageResource(R.drawable.radio_btn_on);
			spController.save("DEFAULT",
					MenuScreenActivity.class.getName());
		}
	}
}
