/*
 * Shows one of the user's devices and lets the user delete it. The device is picked by index from
 * a parcelable device list passed in the launching intent. onCreate compares that device's ID with
 * this device's client ID from FenveDexService and hides the delete button and its separator when
 * they match. Delete opens a confirmation dialog, and a RESULT_OK arriving in onActivityResult
 * sends a DEVICE_DELETE request through Connection. On any key press the device list is returned
 * to the caller with RESULT_UPDATE.
 */
package com.fenvedex.saaspass;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.gesture.GestureOverlayView;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.rennora.fenvedex.client.eventbased.FenveDexService;
import com.fenvedex.saaspass.controlers.Connection;
import com.fenvedex.saaspass.controlers.DialogControler;
import com.fenvedex.saaspass.controlers.Engine;
import com.fenvedex.saaspass.dialogs.WarningDialog;
import com.fenvedex.saaspass.dialogs.toasts.DeleteDeviceSuccClick;
import com.fenvedex.saaspass.enums.RequestType;
import com.fenvedex.saaspass.model.UserDevice;

import java.util.ArrayList;
import java.util.List;

/**
 * This class is representing "device details" activity.
 */
public final class SettingsDeviceDetaliedActivity extends BaseActivity {

	/**
	 * Result code used both for returning the list and for accepting an updated one. It differs
	 * from RESULT_OK (-1) and RESULT_CANCELED (0).
	 */
	public static int RESULT_UPDATE = 100;

	public static String TAG_ENABLED = "enabled";

	private View viewLine;

	/**
	 * Index into listUserDevices, taken from the "device_position" extra.
	 */
	private int devicePosition;

	private TextView device_name_os;

	private TextView device_state;

	private Button delete;

	private String devices_name;

	private String devices_os;

	/**
	 * ID of the shown device, sent with the delete request. It stays null when the list is missing
	 * or empty, and the comparison in onCreate then throws.
	 */
	private String current_token_id;

	private List<UserDevice> listUserDevices;

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);

		setContentView(R.layout.device_details);
		setTitleActionBar(getResources().getString(
				R.string.DEVICE_DETAILS_TIT_LBL));
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		viewLine = findViewById(R.id.viewLine);

		init();

		try {
			final byte[] bkey = Engine.getInstance().getBkey();
			// getClientid takes the key bytes from Engine. Its result becomes a String using the
			// platform default charset.
			final String currentDeviceId = new String(
					FenveDexService.getInstance(getApplicationContext())
							.getClientid(bkey));
			// Both branches show the same name, OS and status. Only the current device loses the
			// delete button and the line above it.
			if (current_token_id.equals(currentDeviceId)) {
				device_name_os.setText(devices_name + " /" + devices_os);
				device_state.setText(getString(R.string.STATUS_ACTIVE));
				// RGB (0, 174, 77) is the green used for the active status, here and in
				// onActivityResult.
				device_state.setTextColor(Color.rgb(0, 174, 77));
				delete.setVisibility(View.GONE);
				viewLine.setVisibility(View.GONE);
			} else if (!current_token_id.equals(currentDeviceId)) {

				device_name_os.setText(devices_name + " /" + devices_os);
				device_state.setText(getString(R.string.STATUS_ACTIVE));
				device_state.setTextColor(Color.rgb(0, 174, 77));

			}
		} catch (final Exception e) {
			// Any failure above, including a null current_token_id, sends the user to MainActivity
			// and returns before the delete listener is attached.
			BaseActivity.startNewMainActivity(this, MainActivity.class);
			return;
		}

		final Listener listener = new Listener();
		delete.setOnClickListener(listener);
	}

	public List<UserDevice> getListUserDevices() {
		return listUserDevices;
	}

	/**
	 * Removes an entry from the list that onKeyDown returns. The shown labels and devicePosition
	 * are left unchanged.
	 */
	public void removeDevice(final int index) {
		listUserDevices.remove(index);
	}

	public int getDevicePosition() {
		return devicePosition;
	}

	private void init() {
		delete = (Button) findViewById(R.id.btn_delete);
		device_name_os = (TextView) findViewById(R.id.device_name_os);
		device_state = (TextView) findViewById(R.id.device_enabled);
		gesture = (GestureOverlayView) findViewById(R.id.gestureOverlayView1);
		onSwipeView();
		initData();
	}

	private void initData() {
		listUserDevices = getIntent().getExtras().getParcelableArrayList(
				"userDevices");
		devicePosition = getIntent().getExtras().getInt("device_position");
		if (listUserDevices != null) {
			if (listUserDevices.size() > 0) {
				devices_name = listUserDevices.get(devicePosition)
						.getDeviceName();
				devices_os = listUserDevices.get(devicePosition).getDeviceOs();
				current_token_id = listUserDevices.get(devicePosition)
						.getDeviceID();
			}
		}

	}

	@Override
	public boolean onKeyDown(final int keyCode, final KeyEvent event) {
		// Runs for every key, not only back. Before default handling it puts the current list into
		// the result under RESULT_UPDATE, so the caller sees removals made through removeDevice.
		final Intent returnIntent = new Intent();
		returnIntent.putParcelableArrayListExtra("userDevices",
				(ArrayList<? extends Parcelable>) listUserDevices);

		setResult(RESULT_UPDATE, returnIntent);
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Perform action when the activity exits.
	 * 
	 * @param requestCode
	 *            the integer constant of the request code
	 * @param resultCode
	 *            the integer constant of the result code
	 * @param data
	 *            the intent with the data
	 */
	@Override
	protected void onActivityResult(final int requestCode,
			final int resultCode, final Intent data) {
		// The list is replaced from the returned intent, but the labels are redrawn from the
		// cached name and OS fields.
		if (resultCode == RESULT_UPDATE) {

			listUserDevices = data
					.getParcelableArrayListExtra("userDevices");
			device_name_os.setText(devices_name + " /" + devices_os);
			device_state.setText(getString(R.string.STATUS_ACTIVE));
			device_state.setTextColor(Color.rgb(0, 174, 77));

		}
		if (resultCode == RESULT_OK) {
			final Connection connection = new Connection(this);
			// The progress dialog is shown before the request starts. The request carries the
			// device ID and two empty strings.
			connection.showDialog(RequestType.DEVICE_DELETE);
			connection.execute(RequestType.DEVICE_DELETE.name(),
					current_token_id, "", "");
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	private class Listener implements View.OnClickListener {

		/* (non-Javadoc)
		 * @see android.view.View.OnClickListener#onClick(android.view.View)
		 */
		@Override
		public void onClick(final View view) {
			switch (view.getId()) {
			case R.id.btn_delete:
				// Deletion is not started here. The confirmation's positive click is handled by
				// DeleteDeviceSuccClick.
				final WarningDialog dialog = WarningDialog.getInstance(
						getString(R.string.GENERIC_BTN_DELETE),
						getString(R.string.CONFIRM_DELETE_DEVICE_TEXT));
				// listens for positive click
				dialog.setOnPositiveClick(new DeleteDeviceSuccClick());
				DialogControler
						.showDialog(SettingsDeviceDetaliedActivity.this, dialog);
				break;
			default:
				// Nothing
			}

		}
	}

}
