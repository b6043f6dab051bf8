/*
 * Marks the device's client id as invalid at harness.backend, then opens Device management so the
 * app calls the backend and shows its dialog. The dialog's yes button must start MainActivity.
 * endProcess and launch then act out a process restart, after which the service must report not
 * activated and the client id must be gone. Typing the PIN twice sets a new one and reaches the
 * welcome screen.
 */
package com.fenvedex.saaspass;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import com.fenvedex.saaspass.controlers.CertificateSigner;
import com.rennora.fenvedex.client.eventbased.FenveDexService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Job 55: once the backend no longer takes the device (101502), the app wipes its data, and its dialog
 * leads back to the start, where the device is set up anew.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class DeviceInvalidatedTest {

	private AppHarness harness;

	@After
	public void close() throws Exception {
		harness.close();
	}

	@Test
	public void invalidatedDeviceIsWipedAndStartsAgain() throws Exception {
		harness = new AppHarness();
		harness.firstRun();
		harness.unlock();
		// The client id is read before the wipe; after the wipe getClientID returns null.
		harness.backend.invalidateDevice(CertificateSigner.getInstance().getClientID(harness.app));

		harness.click(R.id.imageView1);
		harness.await(SettingsActivity.class);
		harness.clickListRow(R.id.settings_list, harness.app.getString(R.string.SETTINGS_LIST_DEVICE_MANAGEMENT));
		// The dialog appears because the settings call is refused for the invalidated device.
		harness.clickDialogButton(R.id.button_yes);
		// the dialog's button restarts the app at MainActivity, after `pm clear`, which ends the process on a device
		assertEquals(MainActivity.class.getName(), shadowOf(harness.app).peekNextStartedActivity().getComponent().getClassName());
		harness.endProcess();
		harness.launch();
		harness.await(EnterPinActivity.class);
		assertFalse(FenveDexService.getInstance(harness.app).isActivated());
		assertNull(CertificateSigner.getInstance().getClientID(harness.app));
		// the first-run path again: a new PIN, then the welcome screen
		harness.typePin(AppHarness.PIN);
		harness.typePin(AppHarness.PIN);
		harness.await(WelcomeActivity.class);
	}
}
