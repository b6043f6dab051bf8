/*
 * Checks that a computer paired through the fake backend shows in Settings › Proximity › paired
 * computers. Once unpaired, it must be gone from both the local database and the on-screen list.
 * Robolectric's Bluetooth shadows are set up before the harness is built, so the app starts with
 * LE support and an enabled adapter. Results that arrive asynchronously from the backend are
 * awaited with poll.
 */
package com.fenvedex.saaspass;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.fenvedex.saaspass.controlers.CertificateSigner;
import com.fenvedex.saaspass.controlers.Engine;
import com.fenvedex.saaspass.db.DBController;
import com.fenvedex.saaspass.enums.BLEListType;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Job 40: a computer paired over Bluetooth shows in Settings › Proximity › paired computers, and the user unpairs it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class SettingsProximityActivityTest {

	private AppHarness harness;

	@After
	public void tearDown() throws Exception {
		harness.close();
	}

	@Test
	public void unpairComputer() throws Exception {
		Context app = org.robolectric.RuntimeEnvironment.getApplication();
		// The LE feature flag, the enabled state and multiple-advertisement support are separate
		// shadow switches, so each is set on its own.
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
		BluetoothAdapter adapter = ((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
		shadowOf(adapter).setEnabled(true);
		shadowOf(adapter).setIsMultipleAdvertisementSupported(true);

		harness = new AppHarness();
		harness.firstRun();
		// the desktop app paired with this phone through the backend; the phone learns of it by a revision
		harness.backend.pairComputer(CertificateSigner.getInstance().getClientID(app), 4660L, "Office PC");
		MenuScreenActivity menu = harness.unlock();
		// Waits until the revision has stored the computer in the white list; the list count of 1
		// asserted later depends on this stored entry.
		poll(() -> DBController.getBLEComputers(app, BLEListType.WHITE_LIST).size() == 1);

		menu.onProximityHeaderClick();
		harness.await(SettingsProximityActivity.class);
		// the Bluetooth switch is drawn off at first; one tap draws it on, and the setting is stored on with it
		harness.click(R.id.rlBluetooth);
		assertTrue("Bluetooth stored off with the switch drawn on", Engine.getInstance().getBluetooth(app));
		harness.click(R.id.rlUnpairDevice);
		BluetoothDeviceActivity list = (BluetoothDeviceActivity) harness.await(BluetoothDeviceActivity.class);
		ListView devices = list.findViewById(R.id.listDevices);
		assertEquals(1, devices.getAdapter().getCount());

		// Builds row 0's view from the adapter, so the item listener gets the same view and
		// position as from a real tap.
		devices.performItemClick(devices.getAdapter().getView(0, null, devices), 0, 0);
		// Idling lets the confirmation DialogFragment commit before it is looked up by its tag.
		shadowOf(Looper.getMainLooper()).idle();
		DialogFragment dialog = (DialogFragment) list.getSupportFragmentManager().findFragmentByTag("dialog");
		String question = ((TextView) dialog.getView().findViewById(R.id.textViewRecoveryWarning)).getText().toString();
		assertEquals(app.getString(R.string.PROX_CONFIRM_REMOVE_WHITEDEVICE_TEXT), question);
		dialog.getView().findViewById(R.id.button_yes).performClick();

		// the backend unpairs it: gone from the phone and from the list on screen
		poll(() -> DBController.getBLEComputers(app, BLEListType.WHITE_LIST).isEmpty() && devices.getAdapter().getCount() == 0);
	}

	/**
	 * Re-checks the condition after every half second of looper time plus 50 ms of real sleep.
	 * This lets both posted main-thread work and background threads move on. It fails with "timed
	 * out" once 20 s of wall clock have passed, and the deadline is checked only while the
	 * condition is still false.
	 */
	private static void poll(BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 20000;
		while (!condition.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
			Thread.sleep(50);
		}
	}
}
