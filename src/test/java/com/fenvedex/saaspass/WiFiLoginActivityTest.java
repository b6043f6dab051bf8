/*
 * Drives the Wi-Fi login settings screen from the unlocked main menu and checks that its switches
 * change the preferences read through WIFILoginController. The app-wide ask-PIN switch flips both
 * the stored value and the switch image, and the first device row opens that computer's screen,
 * whose login-automatically switch is read back by device ID.
 */
package com.fenvedex.saaspass;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ImageView;
import android.widget.ListView;

import com.fenvedex.saaspass.controlers.WIFILoginController;
import com.fenvedex.saaspass.model.UserDevice;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 41: Wi-Fi login settings, the app-wide switches and one computer's switches, kept in the preferences. */
@RunWith(RobolectricTestRunner.class)
public class WiFiLoginActivityTest {

	private AppHarness harness;

	@After
	public void tearDown() throws Exception {
		harness.close();
	}

	@Test
	public void wifiLoginSettings() throws Exception {
		harness = new AppHarness();
		harness.firstRun();
		MenuScreenActivity menu = harness.unlock();

		menu.onWifiLoginHeaderClick();
		WiFiLoginActivity settings = (WiFiLoginActivity) harness.await(WiFiLoginActivity.class);
		// Reads the stored settings through a separate controller, so the test checks what was
		// saved rather than what the screen shows.
		WIFILoginController prefs = new WIFILoginController(settings);
		assertTrue(prefs.askPinForLogin());
		harness.click(R.id.rlAskPinForPushLogin);
		assertFalse(prefs.askPinForLogin());
		ImageView askPin = settings.findViewById(R.id.imgAskPinForPushLogin);
		assertTrue(shadowOf(askPin.getDrawable()).getCreatedFromResId() == R.drawable.switch_off);

		// this phone is a device of the user: its row opens the computer's settings
		ListView devices = settings.findViewById(R.id.lvDevices);
		devices.performItemClick(devices.getAdapter().getView(0, null, devices), 0, 0);
		harness.await(WiFiLoginComputerActivity.class);
		// The tapped row's device ID is the argument the per-computer setting is read back with.
		String computer = ((UserDevice) devices.getAdapter().getItem(0)).getDeviceID();
		assertFalse(prefs.loginAutomatically(computer));
		harness.click(R.id.rlLoginAutomatically);
		// kept for the tapped computer alone
		assertTrue(prefs.loginAutomatically(computer));
		// A null device ID still reads false, showing the tap did not change a shared default.
		assertFalse(prefs.loginAutomatically(null));
	}
}
