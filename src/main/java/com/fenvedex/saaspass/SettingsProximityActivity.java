/*
 * Runs the proximity settings screen: switches for Bluetooth advertising, unpaired devices and
 * asking for a PIN with paired devices, plus rows that open the pairing screen and the white and
 * black device lists. Switch state lives outside the activity, in the BLEController singleton, in
 * Engine and in the "myCustomSharedPrefs" shared preferences, so onResume redraws the switches
 * each time the screen returns. onClick dispatches every row tap by view id. The Bluetooth row
 * either asks for confirmation before turning the switch off or turns it on through
 * setBluetoothAdvertise. onPairingChanged redraws the unpaired-devices switch from a pairing
 * callback.
 */
package com.fenvedex.saaspass;

import android.content.Intent;
import android.gesture.GestureOverlayView;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.fenvedex.saaspass.controlers.DialogControler;
import com.fenvedex.saaspass.controlers.Engine;
import com.fenvedex.saaspass.controlers.SPController;
import com.fenvedex.saaspass.db.DBController;
import com.fenvedex.saaspass.dialogs.ErrorDialog;
import com.fenvedex.saaspass.dialogs.SuccessDialog;
import com.fenvedex.saaspass.dialogs.ToastDialog;
import com.fenvedex.saaspass.dialogs.WarningDialog;
import com.fenvedex.saaspass.dialogs.clicks.DisableBluetoothClick;
import com.fenvedex.saaspass.enums.BLEListType;
import com.fenvedex.saaspass.interfaces.PairingListener;
import com.fenvedex.saaspass.services.BLEController;
import com.fenvedex.saaspass.util.BleUtil;
import com.fenvedex.saaspass.xmpp.ChatCtrl;

/**
 * Settings <b>Proximity</b> activity
 * <p/>
 * Class is responsible for showing  user  BLE options
 */
public final class SettingsProximityActivity extends BaseActivity implements View.OnClickListener,
		PairingListener {

	private Button btnPairDevice;
	private View rlUnpairedDevices;
	private View rlUnpairDevice;
	private View rlBlacklist;
	private View rlBluetooth;
	private ImageView imgBluetooth;
	private ImageView imgUnpairedDevices;
	private View rlAskPinForPairedDevices;
	private ImageView imgAskPinForPairedDevices;

	@Override
	protected final void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settings_proximity_activity);
		setTitleActionBar(getString(R.string.PROXIMITY_TIT));
		ChatCtrl.setContext(this);
		init();
	}

	@Override
	public void onResume() {
		super.onResume();

		// Enable the Bluetooth row and refresh the switch images
		setBluetoothAdvertiseImage();
		setUnpairedDevicesImage();// Switch state is using from BLEController

		// Ask for paired devices
		setAskForPairedDevicesSelector();
	}


	/**
	 * Initialize
	 */
	private void init() {
		btnPairDevice = (Button) findViewById(R.id.btnPairDevice);

		rlUnpairedDevices = findViewById(R.id.rlUnpairedDevices);
		rlUnpairDevice = findViewById(R.id.rlUnpairDevice);
		rlBlacklist = findViewById(R.id.rlBlacklist);
		rlBluetooth = findViewById(R.id.rlBluetooth);

		imgBluetooth = (ImageView) findViewById(R.id.imgBluetooth);

		imgUnpairedDevices = (ImageView) findViewById(R.id.imgUnpairedDevices);
		rlAskPinForPairedDevices = findViewById(R.id.rlAskPinForPairedDevices);
		imgAskPinForPairedDevices = (ImageView) findViewById(R.id.imgAskPinForPairedDevices);
		gesture = (GestureOverlayView) findViewById(R.id.gestureOverlayView1);
		onSwipeView();
		btnPairDevice.setOnClickListener(this);
		rlUnpairDevice.setOnClickListener(this);
		rlBlacklist.setOnClickListener(this);
		rlAskPinForPairedDevices.setOnClickListener(this);
	}

	/**
	 * Register the click listener for the Bluetooth row
	 */
	private void setBluetoothAdvertiseImage() {
		rlBluetooth.setOnClickListener(this);
		}


	/**
	 * Copies Engine's Bluetooth setting into BLEController's advertise flag, then acts on
	 * BLEController's enabled check. When advertising is enabled and a BLE object exists, it
	 * reinitialises against the current activity. If the object still exists afterwards but is not
	 * advertising, it clears the flag, draws the switch off and shows an error saying advertising
	 * is unsupported. When advertising is disabled, it stops advertising if Bluetooth is on;
	 * otherwise it shows an info toast warning that Bluetooth is off.
	 */
	public void setBluetoothAdvertise() {
		if (Engine.getInstance().getBluetooth(getApplicationContext())) {
				BLEController.getInstance().setAdvertise(true);
			} else {
				BLEController.getInstance().setAdvertise(false);
			}

		if (BLEController.getInstance().isAdvertiseEnabled(this)) {
			if (BLEController.getInstance().getBle() != null) {

					BLEController.getInstance().reinit(currentActivity);
				if (BLEController.getInstance().getBle() != null
						&& !BLEController.getInstance().getBle().getAdvertising()) {
					BLEController.getInstance().setAdvertise(false);
					imgBluetooth.setImageResource(R.drawable.switch_off);
					ErrorDialog.getInstance(currentActivity, getString(R.string.ANDROID_BLE_ADVERTISE_NOTSUPPORTED_TEXT));

				}
				}
		}else {
			if (BleUtil.isBluetootTurnedOn(this)) {
				if (BLEController.getInstance().getBle() != null) {
					BLEController.getInstance().getBle().stopAdvertise();
				}
			} else {
				SuccessDialog.getInstance(this, getString(R.string.PROXIMITY_BLUETOOTH_OFF_WARNING_MSG), ToastDialog.ToastType.INFO);
			}
		}
	}

	/**
	 * Clears the advertise flag first, and skips the stop call when no BLE object exists.
	 */
	public void setBluetoothNotAdvertise() {
		BLEController.getInstance().setAdvertise(false);
		if (BLEController.getInstance().getBle() != null) {
			BLEController.getInstance().getBle().stopAdvertise();
		}
	}

	/**
	 * Set {@link #imgUnpairedDevices} state ON or OFF
	 */
	public void setUnpairedDevicesImage() {
		// An empty white list shows the switch as disabled and forces the unpaired-devices setting
		// on. The row's click listener is only registered once the list has entries, but it stays
		// registered if the list later empties, which is why onClick repeats this check.
		if (DBController.getBLEComputers(this, BLEListType.WHITE_LIST).size() == 0) {
			imgUnpairedDevices.setImageResource(R.drawable.switch_disabled);
			 BLEController.getInstance().setUnpairedDevices(true);
		}else{
			rlUnpairedDevices.setOnClickListener(this);
			if (BLEController.getInstance().isUnpairedDevicesEnabled(this)) {
				imgUnpairedDevices.setImageResource(R.drawable.switch_on);
			} else {
				imgUnpairedDevices.setImageResource(R.drawable.switch_off);
			}
		}
	}

	/**
	 * Set {@link #imgAskPinForPairedDevices} state ON or OFF
	 */
	private void setAskForPairedDevicesSelector() {
		boolean switchOn = Engine.getInstance().isAskForPairedDevices(this);
		imgAskPinForPairedDevices.setImageResource(switchOn ? R.drawable.switch_on : R.drawable.switch_off);
	}

	@Override
	public void onClick(final View v) {
		switch (v.getId()) {
			case R.id.btnPairDevice:
				startActivity(new Intent(getApplicationContext(), BluetoothPairDeviceActivity.class));
				overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
				break;

			case R.id.rlAskPinForPairedDevices:
				// Flips the stored flag, treating a value that was never saved as false, then
				// redraws the switch from Engine's reading of the setting.
				SPController sp = new SPController(this, "myCustomSharedPrefs");
				sp.save("KEY_VALUE_ASK_FOR_PAIRED_DEVICES", !sp.getValue("KEY_VALUE_ASK_FOR_PAIRED_DEVICES", false));
				setAskForPairedDevicesSelector();
				break;

			case R.id.rlBlacklist:
				final Intent blackIntent = new Intent(this, BluetoothDeviceActivity.class);
				blackIntent.putExtra("EXTRA_LIST_TYPE", BLEListType.BLACK_LIST.getTypeID());
				startActivity(blackIntent);
				overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
				break;

			case R.id.rlBluetooth:
				// Drawables loaded from the same resource share one ConstantState, so equal states
				// mean the switch currently shows switch_off. Any other image counts as on.
				boolean isBluetoothOff = imgBluetooth.getDrawable().getConstantState() == getResources()
						.getDrawable(R.drawable.switch_off).getConstantState();

				SPController sp2 = new SPController(this, "myCustomSharedPrefs");
				// Defaults to true when the flag has never been saved.
				boolean isChecked = sp2.getValue("KEY_VALUE_BLUETOOTH_SWITCH", true);

				// Only a switch that is both stored and shown as on gets the confirmation dialog.
				// Its OK button is handled by DisableBluetoothClick, which receives the switch
				// image and the current flag.
				if (isChecked && !isBluetoothOff) {
					// show dialog
					WarningDialog dialog = WarningDialog.getInstance(getString(R.string.REMOVE_DATA_WARNING_TIT),
							getString(R.string.PROXIMITY_WARNING_MSG), getString(R.string.GENERIC_BTN_OK),
							getString(R.string.GENERIC_BTN_CANCEL));

					dialog.setButtonText(getString(R.string.GENERIC_BTN_OK));
					dialog.setButtonColor(R.color.gray_normal);
					dialog.setTitleColor(R.color.dialog_yellow);
					dialog.setOnPositiveClick(new DisableBluetoothClick(imgBluetooth, isChecked));

					DialogControler.showDialog(this, dialog);

				} else {

					// Otherwise the switch is shown on at once, and the stored flag is set on
					// to match it.
					imgBluetooth.setImageResource(R.drawable.switch_on);

					sp2.save("KEY_VALUE_BLUETOOTH_SWITCH", true);


					// The info toast appears only when Bluetooth is off and advertising is
					// disabled. With Bluetooth off but advertising enabled, setBluetoothAdvertise
					// still runs.
					if (!BleUtil.isBluetootTurnedOn(this) && !BLEController.getInstance().isAdvertiseEnabled(this)) { // If Bluetooth not Turn on/Bluetooth-Advertise disabled//
						SuccessDialog.getInstance(this, getString(R.string.PROXIMITY_BLUETOOTH_OFF_WARNING_MSG), ToastDialog.ToastType.INFO);
					} else {
						setBluetoothAdvertise();
					}
				}
				break;

			case R.id.rlUnpairDevice:
				final Intent unPairIntet = new Intent(this, BluetoothDeviceActivity.class);
				unPairIntet.putExtra("EXTRA_LIST_TYPE", BLEListType.WHITE_LIST.getTypeID());
				startActivity(unPairIntet);
				overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
				break;

			case R.id.rlUnpairedDevices:
				// Ignores taps while the white list is empty, leaving the forced-on setting
				// untouched.
				if (DBController.getBLEComputers(this, BLEListType.WHITE_LIST).size() == 0) return;
				BLEController.getInstance().setUnpairedDevices(!BLEController.getInstance().isUnpairedDevicesEnabled(this));
				setUnpairedDevicesImage();
				break;

			default:
				break;
		}
	}

	@Override
	public void onPairingChanged() {
		// The redraw is posted with runOnUiThread because views may only be changed on the main
		// thread, and this callback gives no thread guarantee.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				setUnpairedDevicesImage();
				imgUnpairedDevices.invalidate();
			}
		});
	}
}
