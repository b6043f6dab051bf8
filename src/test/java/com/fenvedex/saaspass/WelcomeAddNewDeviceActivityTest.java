/*
 * Runs two installs of one account on a single harness. The first install makes a clone code
 * through Settings › Clone; then its local data is wiped and its process ended. The second install
 * sets a PIN, joins the account with the backend's account ID and that code, and deletes the first
 * device from Settings › Device management. The backend keeps the account across the wipe, so both
 * client IDs must map to the same account ID, which is checked before devices are managed.
 */
package com.fenvedex.saaspass;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;
import android.widget.TextView;

import com.fenvedex.saaspass.controlers.CertificateSigner;
import com.fenvedex.saaspass.controlers.Engine;
import com.fenvedex.saaspass.model.UserDevice;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Jobs 47, 4 and 46: the first install makes a clone code (Settings › Clone, PIN), a second install adds
 * itself to the same account with the user ID and that code, then lists the account's devices and deletes
 * the first one.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class WelcomeAddNewDeviceActivityTest {

	private AppHarness harness;

	@After
	public void close() throws Exception {
		harness.close();
	}

	@Test
	public void secondInstallJoinsTheAccountWithACloneCodeAndDeletesTheFirstDevice() throws Exception {
		harness = new AppHarness();
		harness.firstRun();
		// Read before the wipe, because the second install's client ID is compared against it.
		String firstClient = CertificateSigner.getInstance().getClientID(harness.app);
		String saaspassId = harness.backend.saaspassId(firstClient);
		toMenu();

		// job 47: Settings › Clone, the PIN, and the code the backend made
		CloneSaasPassID cloneScreen = CloneSaasPassIDTest.openCloneScreen(harness);
		// The code is taken as shown on screen and typed unchanged into the second install.
		String cloneCode = ((TextView) cloneScreen.findViewById(R.id.clone_code)).getText().toString();

		// a second install: the app's local data wiped as the app wipes it, the backend keeps the account
		Engine.getInstance().clearApplicationData(harness.app);
		harness.endProcess();
		harness.launch();
		harness.await(EnterPinActivity.class);
		// The fresh install asks for a new PIN and its confirmation; reusing AppHarness.PIN keeps
		// it valid for the device deletion later.
		harness.typePin(AppHarness.PIN);
		harness.typePin(AppHarness.PIN);
		harness.await(WelcomeActivity.class);
		harness.click(R.id.alreadySPUser);
		harness.await(WelcomeAlreadySPUserActivity.class);
		harness.click(R.id.btnAddNewDevice);
		harness.await(WelcomeAddNewDeviceActivity.class);
		harness.type(R.id.add_existing_account_sasspassvalue, saaspassId);
		harness.type(R.id.add_existing_account_otp, cloneCode);
		harness.click(R.id.add_existing_account_submit);
		harness.await(MenuScreenActivity.class);
		String secondClient = CertificateSigner.getInstance().getClientID(harness.app);
		// The new install has its own client ID, and the backend must map it to the same account
		// ID.
		assertNotEquals(firstClient, secondClient);
		assertEquals(saaspassId, harness.backend.saaspassId(secondClient));

		// job 46: Settings › Device management lists both devices; the first one is deleted
		harness.click(R.id.imageView1);
		harness.await(SettingsActivity.class);
		harness.clickListRow(R.id.settings_list, harness.app.getString(R.string.SETTINGS_LIST_DEVICE_MANAGEMENT));
		SettingsDevicesActivity devices = (SettingsDevicesActivity) harness.await(SettingsDevicesActivity.class);
		ListView list = devices.findViewById(R.id.devicelistview);
		assertEquals(2, list.getAdapter().getCount());
		// tokenId identifies this device, and the other row is the first install; e.g. if row 0 is
		// this device, row 1 is tapped.
		int other = ((UserDevice) list.getAdapter().getItem(0)).getDeviceID().equals(SettingsDevicesActivity.tokenId) ? 1 : 0;
		list.performItemClick(list.getAdapter().getView(other, null, list), other, other);
		harness.await(SettingsDeviceDetaliedActivity.class);
		harness.click(R.id.btn_delete);
		harness.clickDialogButton(R.id.button_yes);
		// Deleting a device asks for the PIN after the yes.
		harness.await(EnterPinActivity.class);
		harness.typePin(AppHarness.PIN);
		harness.await(SettingsDevicesActivity.class);
		// Only one device is left, and it is the one matching tokenId, i.e. this install.
		assertEquals(1, ((ListView) harness.top().findViewById(R.id.devicelistview)).getAdapter().getCount());
		assertTrue(((UserDevice) ((ListView) harness.top().findViewById(R.id.devicelistview)).getAdapter().getItem(0))
				.getDeviceID().equals(SettingsDevicesActivity.tokenId));
	}

	private void toMenu() throws Exception {
		harness.unlock();
	}
}
