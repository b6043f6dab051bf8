/*
 * Runs the app-lock settings screen: PIN or pattern lock, PIN length, lock timeout, scrambled
 * keyboard or pattern visibility, fingerprint unlock, and the ask-for-PIN switches for proximity,
 * push and Wi-Fi login. Values live in the "myCustomSharedPrefs" store through SPController, or in
 * Engine and WIFILoginController. Simple switches flip at once. Timeout, PIN length, lock type and
 * enabling fingerprint first send the user through EnterPinActivity with startActivityForResult,
 * and onActivityResult applies the change by request code. Fields minRez, itemRez and
 * lockTypeChecked carry the dialog choice across that round trip. setAppLock redraws the
 * lock-dependent rows on every resume and after every result.
 */
package com.fenvedex.saaspass;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.gesture.GestureOverlayView;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenvedex.saaspass.controlers.DialogControler;
import com.fenvedex.saaspass.controlers.Engine;
import com.fenvedex.saaspass.controlers.SPController;
import com.fenvedex.saaspass.controlers.WIFILoginController;
import com.fenvedex.saaspass.controlers.biometric.BiometricHelper;
import com.fenvedex.saaspass.dialogs.SuccessDialog;
import com.fenvedex.saaspass.dialogs.WarningDialog;
import com.fenvedex.saaspass.dialogs.clicks.TimeoutChangedWarningOnPositiveClick;
import com.fenvedex.saaspass.enums.LockType;
import com.fenvedex.saaspass.services.BLEController;
import com.fenvedex.saaspass.util.BleUtil;
import com.fenvedex.saaspass.util.Constant;

public final class SettingsPinActivity extends BaseActivity {
	/**
	 * Request codes matched in onActivityResult; they must stay distinct from each other and from
	 * requestPinLength (2) and from 0, which is used for the second step of a PIN length change.
	 */
	public static final int REQUEST_TIMEOUT = 6;
	public static final int REQUEST_LOCK_TYPE_CHANGE = 101;
	public static final int REQUEST_CONFIRM_LOCK_TYPE_CHANGE = 102;
	public static final int REQUEST_CHANGE_PATTERN = 103;
	public static final int REQUEST_ENABLE_FINGERPRINT_FEATURE = 104;

	/**
	 * Extra key set to true when EnterPinActivity is opened to confirm enabling fingerprint.
	 */
	public static final String EXTRA_IS_PIN_SETTINGS_ACTIVITY_FOR_RESULT = "ispinSettingsForResult";

	private BiometricHelper biometricHelper;

	private Button btnChangePin;
	private RelativeLayout timeoutSelector;
	private TextView txtSelectedTimeOutValue;
	private RelativeLayout pinLenghtSelector;
	private TextView txtSelectedPinLenght, txtSelectedAppLockValue;
	/**
	 * Labels indexed the same way as Constant.TIME_DIFFERENCE_VALUES; defaultValue points into
	 * both.
	 */
	private String[] minutes;
	/**
	 * Labels indexed the same way as Constant.PIN_DIGITS_VALUES; lengtValue points into both.
	 */
	private String[] items;
	private int defaultValue;
	private int lengtValue;
	/**
	 * Timeout index picked in the dialog, held until the REQUEST_TIMEOUT result commits it.
	 */
	private int minRez;
	/**
	 * PIN length index picked in the dialog, used by both steps of the length change.
	 */
	private int itemRez;
	private View view;
	private RelativeLayout scrambledKeywordSelector;
	private ImageView imageScrambledKeyboard;
	private TextView txtscrambledKeyword;
	private SPController spController;
	private RelativeLayout fingerprintSelector;
	private ImageView imageFingerprint;
	private RelativeLayout appLockSelector;
	private TextView txtHint;
	private View rowSeparator;
	private View askForPairedDevicesSelector;
	private TextView txtAskForPairedDevices;
	private ImageView imageaskForPairedDevicesSelector;
	private ImageView imgAskPinForPushLogin;
	private RelativeLayout rlAskPinForPushLogin;
	private WIFILoginController wifiLoginController;
	private RelativeLayout rlAskPinForWifiLogin;
	private TextView txtAskPinForWifiLogin;
	private ImageView imgAskPinForWifiLogin;
	private TextView txtAskPinForPushLogin;
	private WarningDialog warningDialog;
	/**
	 * 0 means PIN and 1 means pattern, matching the option order in showLockType; setAppLock
	 * resets it from the real lock type.
	 */
	private int lockTypeChecked = 0;

	/**
	 * Request code for the first, verify-current-PIN step of a PIN length change.
	 */
	private final int requestPinLength = 2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout must be set before init looks up views, and both controllers must exist first
		// because init reads biometric support and the Wi-Fi switch state.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pin_settings);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setTitleActionBar(getResources().getString(R.string.PIN_SETTINGS_TITLE));

		wifiLoginController = new WIFILoginController(this);
		biometricHelper = new BiometricHelper(this);

		init();

	}

	@Override
	public void onResume() {
		// Lock type and fingerprint state are re-read on every return to the screen, so changes
		// made in child screens show up here.
		super.onResume();
		setAppLock();
		initFingerPrint();
	}

	public void initFingerPrint() {
		// A fresh controller on the same store; a missing "fingerprint" flag reads as false and
		// shows the switch off.
		SPController spController = new SPController(this, "myCustomSharedPrefs");

		boolean visibilityConfig = spController.getValue("fingerprint", false);
		if (visibilityConfig) {
			imageFingerprint.setImageResource(R.drawable.switch_on);
		} else {
			imageFingerprint.setImageResource(R.drawable.switch_off);
		}
	}

	/**
	 * Only redraws the switch; callers save the flag themselves.
	 */
	public void setFingerprintUI(boolean status) {
		if (status) {
			imageFingerprint.setImageResource(R.drawable.switch_on);
		} else {
			imageFingerprint.setImageResource(R.drawable.switch_off);
		}
	}

	/**
	 * Binds views, restores the saved selections into the labels and wires every row listener;
	 * called once from onCreate.
	 */
	private void init() {
		minutes = getResources().getStringArray(R.array.PIN_TIMEOUTS);
		items = getResources().getStringArray(R.array.PIN_DIGITS);

		btnChangePin = (Button) findViewById(R.id.change_pin_button);
		timeoutSelector = (RelativeLayout) findViewById(R.id.timeoutSelector);
		txtSelectedTimeOutValue = (TextView) findViewById(R.id.txtSelectedTimeOutValue);
		pinLenghtSelector = (RelativeLayout) findViewById(R.id.pinLenghtSelector);
		txtSelectedAppLockValue = (TextView) findViewById(R.id.txtSelectedAppLockValue);
		view = (View) findViewById(R.id.view);
		txtscrambledKeyword = (TextView) findViewById(R.id.txtscrambledKeywordSelector);
		txtSelectedPinLenght = (TextView) findViewById(R.id.txtSelectedPinLenght);
		scrambledKeywordSelector = (RelativeLayout) findViewById(R.id.scrambledKeywordSelector);
		imageScrambledKeyboard = (ImageView) findViewById(R.id.imgscrambledKeywordSelector);
		appLockSelector = (RelativeLayout) findViewById(R.id.appLockSelector);
		txtHint = (TextView) findViewById(R.id.txtHint);
		fingerprintSelector = (RelativeLayout) findViewById(R.id.fingerprintSelector);
		imageFingerprint = (ImageView) findViewById(R.id.imgfingerprintSelector);
		rowSeparator = (View) findViewById(R.id.rowSeparator);

		txtAskForPairedDevices = (TextView) findViewById(R.id.txtAskForPairedDevices);
		askForPairedDevicesSelector = (View) findViewById(R.id.askForPairedDevicesSelector);
		imageaskForPairedDevicesSelector = (ImageView) findViewById(R.id.imgaskForPairedDevicesSelector);

		rlAskPinForPushLogin = (RelativeLayout) findViewById(R.id.rlAskPinForPushLogin);
		imgAskPinForPushLogin = (ImageView) findViewById(R.id.imgAskPinForPushLogin);
		txtAskPinForPushLogin = (TextView) findViewById(R.id.txtAskPinForPushLogin);

		rlAskPinForWifiLogin = (RelativeLayout) findViewById(R.id.rlAskPinForWifiLogin);
		imgAskPinForWifiLogin = (ImageView) findViewById(R.id.imgAskPinForWifiLogin);
		txtAskPinForWifiLogin = (TextView) findViewById(R.id.txtAskPinForWifiLogin);

		gesture = (GestureOverlayView) findViewById(R.id.gestureOverlayView1);
		onSwipeView();

		spController = new SPController(this, "myCustomSharedPrefs");
		// Maps the saved timeout back to its position in TIME_DIFFERENCE_VALUES; a value matching
		// none leaves index 0. For example, a saved value equal to VALUES[3] gives defaultValue 3,
		// and minutes[3] is shown.
		long timeValue = spController.getValue("timeDifference", Constant.TIME_DIFFERENCE);
		defaultValue = 0;
		if (timeValue == Constant.TIME_DIFFERENCE_VALUES[0]) {
			defaultValue = 0;
		} else if (timeValue == Constant.TIME_DIFFERENCE_VALUES[1]) {
			defaultValue = 1;
		} else if (timeValue == Constant.TIME_DIFFERENCE_VALUES[2]) {
			defaultValue = 2;
		} else if (timeValue == Constant.TIME_DIFFERENCE_VALUES[3]) {
			defaultValue = 3;
		} else if (timeValue == Constant.TIME_DIFFERENCE_VALUES[4]) {
			defaultValue = 4;
		}

		txtAskForPairedDevices.setText(getString(R.string.PROXIMITY_TIT) + "\n" + getString(R.string.PROXIMITY_PIN_SWITCH_TitleCase));
		txtAskPinForPushLogin.setText(getString(R.string.PUSH_LOGIN_TIT) + "\n" + getString(R.string.PUSH_LOGIN_PIN_SWITCH_TitleCase));
		txtAskPinForWifiLogin.setText(getString(R.string.WIFI_LOGIN_TIT) + "\n" + getString(R.string.WIFI_LOGIN_PIN_SWITCH_TitleCase));

		spController = new SPController(this, "myCustomSharedPrefs");
		// Same mapping for PIN length, over two positions only; any other stored value falls back
		// to index 0.
		long lenghtValue = spController.getValue("pinlenght", Constant.PIN_DIGITS);
		lengtValue = 0;
		if (lenghtValue == Constant.PIN_DIGITS_VALUES[0]) {
			lengtValue = 0;
		} else if (lenghtValue == Constant.PIN_DIGITS_VALUES[1]) {
			lengtValue = 1;
		}
		// defaultValue can reach 4, so the PIN_TIMEOUTS array needs five entries lined up with
		// TIME_DIFFERENCE_VALUES.
		txtSelectedTimeOutValue.setText(minutes[defaultValue]);
		txtSelectedPinLenght.setText(items[lengtValue]);

		// Shows the fingerprint row and wires its listener only when biometrics are available.
		isFingerprintSupported();

		// One listener serves three rows and picks the dialog by view id.
		SettingsPinActivity.Listener listener = new SettingsPinActivity.Listener();
		pinLenghtSelector.setOnClickListener(listener);
		timeoutSelector.setOnClickListener(listener);
		appLockSelector.setOnClickListener(listener);

		btnChangePin.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Opens PIN entry in compare mode with isChangePin set; the REQUEST_CHANGE_PATTERN
				// result shows a success dialog only when the lock is a pattern.
				final Intent intent = new Intent(getApplicationContext(), EnterPinActivity.class);
				intent.putExtra("isChangePin", true);
				intent.putExtra("DialogPinMissmatch", false);
				intent.putExtra("EXTRA_IS_ALLOW_RESTART", true);
				intent.setAction(EnterPinActivity.ACTION_COMPARE_PATTERN);
				startActivityForResult(intent, REQUEST_CHANGE_PATTERN);
				overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			}
		});

		scrambledKeywordSelector.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// This row holds two settings, chosen by the lock type read at click time: the
				// scrambled keyboard flag for PIN, and pattern visibility otherwise.
				LockType currentLockType = Engine.getInstance().getCurrentLockType(getApplicationContext());
				if (currentLockType == LockType.PIN) {
					// Unset means off, matching the default setAppLock reads.
					boolean visibilityConfig = spController.getValue("scrambledKeyboard", false);
					if (visibilityConfig) {
						spController.save("scrambledKeyboard", false);
						imageScrambledKeyboard.setImageResource(R.drawable.switch_off);
					} else {
						spController.save("scrambledKeyboard", true);
						imageScrambledKeyboard.setImageResource(R.drawable.switch_on);
					}
				} else {
					// Unset means visible, the same default setAppLock uses and the value saved
					// when switching to pattern.
					boolean visibilityConfig = spController.getValue("KEY_VALUE_PATTERN_VISIBILITY", true);
					spController.save("KEY_VALUE_PATTERN_VISIBILITY", !visibilityConfig);
					// The image follows the inverse of the old value: visible before means the
					// switch is now drawn off.
					if (visibilityConfig) {
						imageScrambledKeyboard.setImageResource(R.drawable.switch_off);
					} else {
						imageScrambledKeyboard.setImageResource(R.drawable.switch_on);
					}
				}
			}
		});

		BLEController proximityController = BLEController.getInstance();

		// The proximity row appears only when a BLEController instance exists and the device
		// supports proximity; otherwise it is hidden and gets no listener.
		if (proximityController != null && BleUtil.isProximitySupported(this)) {
			askForPairedDevicesSelector.setVisibility(View.VISIBLE);
			askForPairedDevicesSelector.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					SPController controller = new SPController(SettingsPinActivity.this, "myCustomSharedPrefs");
					boolean askForPairedDevicesValue = controller.getValue("KEY_VALUE_ASK_FOR_PAIRED_DEVICES",
					        false);
					// Flips the stored flag, then the switch is redrawn from
					// Engine.isAskForPairedDevices rather than from the local value.
					controller.save("KEY_VALUE_ASK_FOR_PAIRED_DEVICES", !askForPairedDevicesValue);

					setAskForPairedDevicesSelector();
				}
			});
			// Initial draw of the proximity switch.
			setAskForPairedDevicesSelector();
		}else {
			askForPairedDevicesSelector.setVisibility(View.GONE);
		}

		rlAskPinForPushLogin.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				SPController controller = new SPController(SettingsPinActivity.this, "myCustomSharedPrefs");

				// Unset counts as true, so asking for a PIN on push login starts on; the switch is
				// then redrawn through Engine.
				boolean askPinForPushLoginValue = controller.getValue("KEY_VALUE_ASK_PIN_PUSH_LOGIN", true);
				controller.save("KEY_VALUE_ASK_PIN_PUSH_LOGIN", !askPinForPushLoginValue);
				setImgAskPinForPushLogin();
			}
		});

		rlAskPinForWifiLogin.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Wi-Fi state is owned by WIFILoginController; the image is set from the new value
				// directly instead of being read back.
				boolean askPinForLogin = wifiLoginController.askPinForLogin();
				wifiLoginController.setAskPinForLogin(!askPinForLogin);
				imgAskPinForWifiLogin.setImageResource(!askPinForLogin ? R.drawable.switch_on : R.drawable.switch_off);
			}
		});

		setImgAskPinForPushLogin();
		// Initial draw of the push and Wi-Fi switches.
		imgAskPinForWifiLogin.setImageResource(wifiLoginController.askPinForLogin() ? R.drawable.switch_on : R.drawable.switch_off);
	}

	// Updates the screen for the current lock type (PIN or pattern)
	private void setAppLock() {
		LockType currentLockType = Engine.getInstance().getCurrentLockType(getApplicationContext());
		// Pattern sets index 1 so the lock dialog preselects it, and the PIN length row and its
		// separator are hidden.
		if (currentLockType.equals(LockType.PATTERN)) {
			this.lockTypeChecked = 1;
			pinLenghtSelector.setVisibility(View.GONE);
			view.setVisibility(View.GONE);
			txtscrambledKeyword.setText(R.string.VISIBLE_PATTERN_SWITCH);

			txtSelectedAppLockValue.setText(R.string.APP_LOCK_VALUE_PATTERN);

			btnChangePin.setText(getString(R.string.CHANGE_PATTERN_BUTTON));
			// Same default of true as the click handler in init.
			boolean visibilityConfig = spController.getValue("KEY_VALUE_PATTERN_VISIBILITY", true);
			if (visibilityConfig) {
				imageScrambledKeyboard.setImageResource(R.drawable.switch_on);
			} else {
				imageScrambledKeyboard.setImageResource(R.drawable.switch_off);
			}
		} else {
			// Any lock type other than PATTERN is shown as PIN.
			this.lockTypeChecked = 0;
			pinLenghtSelector.setVisibility(View.VISIBLE);
			view.setVisibility(View.VISIBLE);

			txtscrambledKeyword.setText(R.string.PHONE_SCRAMBLED_KEYBOARD_SWITCH);

			txtSelectedAppLockValue.setText(R.string.APP_LOCK_VALUE_PIN);

			btnChangePin.setText(getString(R.string.CHANGE_PIN_BUTTON));
			boolean enabled = spController.getValue("scrambledKeyboard", false);
			if (enabled) {
				imageScrambledKeyboard.setImageResource(R.drawable.switch_on);
			} else {
				imageScrambledKeyboard.setImageResource(R.drawable.switch_off);
			}
		}
	}

	private void setAskForPairedDevicesSelector() {
		// Draws the switch from Engine's answer, not from the value just saved.
		boolean isAskForPairedDevices = Engine.getInstance().isAskForPairedDevices(this);
		imageaskForPairedDevicesSelector.setImageResource(isAskForPairedDevices ? R.drawable.switch_on : R.drawable.switch_off);
	}

	private void setImgAskPinForPushLogin() {
		boolean askPinForPushLogin = Engine.getInstance().isAskPinForPushLogin(getApplicationContext());
		imgAskPinForPushLogin.setImageResource(askPinForPushLogin ? R.drawable.switch_on : R.drawable.switch_off);
	}

	/**
	 * The choice goes to minRez and is applied only after a REQUEST_TIMEOUT result. Index 4 shows
	 * the disable warning, a higher index than the current one shows the changed-duration warning,
	 * and a lower or equal index goes straight to PIN entry. For example, current 1 with choice 3
	 * warns, and choice 0 opens EnterPinActivity.
	 */
	private void showTimeOutDialog() {
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
		alertDialogBuilder.setTitle(getResources().getString(R.string.TIMEOUT_DURATION_LBL));
		alertDialogBuilder.setSingleChoiceItems(minutes, defaultValue, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				minRez = which;
				dialog.cancel();
				dialog.dismiss();
				if (which == 4) {
					// Disabled timeout
					warningDialog = WarningDialog.getInstance(getString(R.string.GENERIC_TIT_WARNING), getString(R.string.TIMEOUT_DISABLED_WARNING),
					        getString(R.string.GENERIC_BTN_YES), getString(R.string.GENERIC_BTN_CANCEL));
					warningDialog.setOnPositiveClick(new TimeoutChangedWarningOnPositiveClick());
					DialogControler.showDialog(SettingsPinActivity.this, warningDialog);
				} else if (which > defaultValue) {
					warningDialog = WarningDialog.getInstance(getString(R.string.GENERIC_TIT_WARNING), getString(R.string.TIMEOUT_DURATION_CHANGED_WARNING),
					        getString(R.string.GENERIC_BTN_YES), getString(R.string.GENERIC_BTN_CANCEL));
					warningDialog.setOnPositiveClick(new TimeoutChangedWarningOnPositiveClick());
					DialogControler.showDialog(SettingsPinActivity.this, warningDialog);
				} else {
					resetDisconnectTimer();
					Intent intent = new Intent(SettingsPinActivity.this, EnterPinActivity.class);
					intent.putExtra("isActivityForResult", true);
					intent.putExtra("isChangePin", false);
					intent.putExtra("isChangePinLength", true);
					startActivityForResult(intent, REQUEST_TIMEOUT);
					overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
				}
			}
		});
		AlertDialog alertDialog = alertDialogBuilder.create();
		alertDialog.show();
	}

	/**
	 * Stores the pick in itemRez; picking the current length only closes the dialog, and any other
	 * pick first verifies the current PIN under requestPinLength.
	 */
	private void showPinLenghtDialog() {
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
		alertDialogBuilder.setTitle(getResources().getString(R.string.PIN_LENGTH_LBL));
		alertDialogBuilder.setSingleChoiceItems(items, lengtValue, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				itemRez = which;
				dialog.cancel();
				dialog.dismiss();
				if (which != lengtValue) {
					Intent intent = new Intent(getApplicationContext(), EnterPinActivity.class);
					intent.putExtra("isActivityForResult", true);
					intent.putExtra("isChangePin", false);
					intent.setAction(EnterPinActivity.ACTION_COMPARE_PATTERN);
					startActivityForResult(intent, requestPinLength);
					overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
				}
			}
		});
		AlertDialog alertDialog = alertDialogBuilder.create();
		alertDialog.show();
	}

	private void showLockType() {
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
		alertDialogBuilder.setTitle(getResources().getString(R.string.APP_LOCK_LBL));

		// Option order must match lockTypeChecked: 0 is PIN and 1 is pattern.
		String[] lockTypes = new String[] { getString(R.string.APP_LOCK_VALUE_PIN), getString(R.string.APP_LOCK_VALUE_PATTERN) };

		alertDialogBuilder.setSingleChoiceItems(lockTypes, lockTypeChecked, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
				dialog.dismiss();

				// Reselecting the current lock type does nothing.
				if (which == lockTypeChecked) {
					return;
				}

				// The source type is taken from the old value before it is overwritten below.
				LockType lockFrom = LockType.PIN;
				if (lockTypeChecked == 1) {
					lockFrom = LockType.PATTERN;
				}

				// Updated before verification because onActivityResult reads it as the target
				// type; if the child does not return RESULT_OK, setAppLock there resets it from
				// the real lock type.
				SettingsPinActivity.this.lockTypeChecked = which;

				Intent intent = new Intent(getApplicationContext(), EnterPinActivity.class);
				intent.putExtra("isActivityForResult", true);
				intent.putExtra("isChangePin", false);
				intent.putExtra("EXTRA_CHANGE_LOCK_TYPE_FROM", lockFrom.name());
				intent.setAction(EnterPinActivity.ACTION_COMPARE_PATTERN);
				startActivityForResult(intent, REQUEST_LOCK_TYPE_CHANGE);
				overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			}
		});
		AlertDialog alertDialog = alertDialogBuilder.create();
		alertDialog.show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Read after the child screen returns, so it reflects any lock type change that screen
		// made.
		LockType currentLockType = Engine.getInstance().getCurrentLockType(getApplicationContext());
		spController.getValue("fingerprint", false);
		if (resultCode == RESULT_OK) {
			// Commits the pending timeout to the shown label, the static Constant.TIME_DIFFERENCE
			// and the store.
			if (requestCode == REQUEST_TIMEOUT) {
				resetDisconnectTimer();
				defaultValue = minRez;
				txtSelectedTimeOutValue.setText(minutes[minRez]);
				Constant.TIME_DIFFERENCE = Constant.TIME_DIFFERENCE_VALUES[minRez];
				spController.save("timeDifference", Constant.TIME_DIFFERENCE_VALUES[minRez]);
			} else if (requestCode == requestPinLength) {
				lengtValue = itemRez;

				Intent intent = new Intent(getApplicationContext(), EnterPinActivity.class);
				intent.putExtra("cancelFingerprint", true);
				intent.putExtra("isChangePin", true);
				intent.putExtra("isChangePinLength", true);
				intent.putExtra("DialogPinMissmatch", true);
				intent.putExtra("EXTRA_PIN_LENGTH_PIN_ENTERING", Constant.PIN_DIGITS_VALUES[itemRez]);
				startActivityForResult(intent, 0);
				overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			} else if (requestCode == 0) {
				txtSelectedPinLenght.setText(items[itemRez]);
				Constant.PIN_DIGITS = spController.getValue("pinlenght", Constant.PIN_DIGITS_VALUES[0]);
				if (Constant.PIN_DIGITS == Constant.PIN_DIGITS_VALUES[0]) {
					lengtValue = 0;
				} else if (Constant.PIN_DIGITS == Constant.PIN_DIGITS_VALUES[1]) {
					lengtValue = 1;
				}
			} else if (requestCode == REQUEST_LOCK_TYPE_CHANGE) {
				// Verification passed; opens the create flow for the target type taken from
				// lockTypeChecked. isChangePin is true only when the target is PIN.
				LockType lockTo = LockType.PIN;
				if (lockTypeChecked == 1) {
					lockTo = LockType.PATTERN;
				}

				final Intent intent = new Intent(getApplicationContext(), EnterPinActivity.class);
				intent.putExtra("isActivityForResult", false);
				intent.putExtra("EXTRA_CHANGE_LOCK_TYPE_TO", lockTo.name());

				if (lockTo.equals(LockType.PIN)) {
					intent.putExtra("isChangePin", true);
				} else {
					// Pattern is visible by default
					spController.save("KEY_VALUE_PATTERN_VISIBILITY", true);

					intent.putExtra("isChangePin", false);
				}
				intent.putExtra("DialogPinMissmatch", false);
				intent.putExtra("cancelFingerprint", true);
				intent.putExtra("EXTRA_IS_ALLOW_RESTART", true);
				intent.setAction(EnterPinActivity.ACTION_CREATE_PATTERN);

				startActivityForResult(intent, REQUEST_CONFIRM_LOCK_TYPE_CHANGE);
				overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			} else if (requestCode == REQUEST_CHANGE_PATTERN) {
				// The success dialog appears only when the lock is a pattern.
				if (currentLockType == LockType.PATTERN) {
					SuccessDialog.getInstance(this, getString(R.string.PATTERN_CHANGED));
				}

			} else if (requestCode == REQUEST_CONFIRM_LOCK_TYPE_CHANGE) {
				// Shown only when the new lock type is pattern.
				if (currentLockType == LockType.PATTERN) {
					SuccessDialog.getInstance(this, getString(R.string.PIN_PATTERN_PROTECTION_SWITCHED));
				}
			} else if (requestCode == REQUEST_ENABLE_FINGERPRINT_FEATURE) {
				// After the PIN is verified, availability is checked again; the flag and switch
				// turn on only if the biometric prompt succeeds, and an unavailable sensor stores
				// false.
				int error = biometricHelper.canAuthenticateBiometrics(true);
				// 0 means biometric authentication is available
				if (error == 0) {
					biometricHelper.authenticate(new BiometricHelper.BiometricAuthenticationListener() {
						@Override
						public void onBiometricAuthenticationFinished(boolean isSuccess) {
							if (isSuccess) {
								spController.save("fingerprint", true);
								imageFingerprint.setImageResource(R.drawable.switch_on);
							}
						}
					});
				}else {
					spController.save("fingerprint", false);
				}
			}
		}

		// Always runs. It re-reads the stored length, defaulting to VALUES[0]; a value matching
		// neither entry leaves lengtValue and the label as they were.
		Constant.PIN_DIGITS = spController.getValue("pinlenght", Constant.PIN_DIGITS_VALUES[0]);
		if (Constant.PIN_DIGITS == Constant.PIN_DIGITS_VALUES[0]) {
			lengtValue = 0;
			txtSelectedPinLenght.setText(items[0]);
		} else if (Constant.PIN_DIGITS == Constant.PIN_DIGITS_VALUES[1]) {
			lengtValue = 1;
			txtSelectedPinLenght.setText(items[1]);
		}

		// Redraws the lock rows and resyncs lockTypeChecked with the real lock type, undoing a
		// dialog choice whose verification was cancelled.
		setAppLock();

	}

	/**
	 * Configures the fingerprint row instead of returning a result. Turning the switch off is
	 * immediate, but turning it on needs PIN verification through
	 * REQUEST_ENABLE_FINGERPRINT_FEATURE. Without biometrics the row and its separator are hidden.
	 */
	private void isFingerprintSupported() {
		int error = biometricHelper.canAuthenticateBiometrics(false);
		// 0 means biometric authentication is available
		if (error == 0) {
			fingerprintSelector.setVisibility(View.VISIBLE);
			rowSeparator.setVisibility(View.VISIBLE);
			txtHint.setText(getString(R.string.ANDROID_UNLOCK_APP_HELP_INFO_WITHFINGERPRINT));

			fingerprintSelector.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					if (spController.getValue("fingerprint", false)) {
						spController.save("fingerprint", false);
						setFingerprintUI(false);
						return;
					}
					Intent intent = new Intent(getApplicationContext(), EnterPinActivity.class);
					intent.putExtra("isActivityForResult", true);
					intent.putExtra(EXTRA_IS_PIN_SETTINGS_ACTIVITY_FOR_RESULT, true);
					startActivityForResult(intent, REQUEST_ENABLE_FINGERPRINT_FEATURE);
					overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
				}
			});
		} else {
			fingerprintSelector.setVisibility(View.GONE);
			rowSeparator.setVisibility(View.GONE);
		}
	}

	/**
	 * Shared click handler for the PIN length, timeout and app lock rows, chosen by view id.
	 */
	private class Listener implements View.OnClickListener {
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.pinLenghtSelector:
				showPinLenghtDialog();
				break;
			case R.id.timeoutSelector:
				showTimeOutDialog();
				break;
			case R.id.appLockSelector:
				showLockType();
			default:
				break;
			}
		}
	}
}
