/*
 * Scans two computer login codes from the main menu and checks the backend requests each produces.
 * First the backend gets a company computer account and the menu sync pulls it into the database.
 * A code with the desktop connector's app key then logs in straight away. A code for the company
 * account first goes through the password screen, and the next scan on the returned scanner logs
 * in with that password. DecodedBarcode stands in for the camera, and the computer helper builds
 * the code models.
 */
package com.fenvedex.saaspass.controlers;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.hardware.Camera;

import com.fenvedex.saaspass.AppHarness;
import com.fenvedex.saaspass.CaptureActivity;
import com.fenvedex.saaspass.ComputerDomainActivity;
import com.fenvedex.saaspass.MenuScreenActivity;
import com.fenvedex.saaspass.R;
import com.fenvedex.saaspass.util.Constant;
import com.rennora.fenvedex.client.eventbased.FenveDexService;
import com.rennora.fenvedex.client.jsonmodel.WLBarcode;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowCamera;

import java.util.List;

/**
 * Job 15: the user scans a computer's login code (decoded code handed to the scanner, see DecodedBarcode). The
 * desktop connector's code logs in at once (COMPUTER_DESKTOP_INSTANT_LOGIN); the code of a company computer login
 * first asks for its password (ComputerDomainActivity, job 27), then logs in with it (COMPUTER_ACCOUNT_INSTANT_LOGIN).
 * The computer login is made by the company's admin in the backend (Backend.addAccount).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class ComputerLoginScanTest {

	private AppHarness harness;

	@After
	public void close() throws Exception {
		harness.close();
	}

	@Test
	public void scannedComputerCodeLogsInToTheComputer() throws Exception {
		// A back-facing camera is registered with the camera shadow before the harness starts,
		// giving the scanner screen a camera to open.
		Camera.CameraInfo info = new Camera.CameraInfo();
		info.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
		ShadowCamera.addCameraInfo(0, info);
		harness = new AppHarness();
		harness.firstRun();
		// The user's id is taken from the client service's username bytes; addAccount files the
		// account under it.
		String saaspassId = new String(FenveDexService.getInstance(harness.app).getUsername());
		// Neither auto-login nor a server-stored password is enabled for this account.
		long accId = harness.backend.addAccount(saaspassId, "{\"appType\":\"Computer Protection without AD\",\"appKey\":\"pc-key\","
				+ "\"appName\":\"Office PC\",\"computerName\":\"DESK-1\",\"companyName\":\"Example\",\"username\":\"alice\","
				+ "\"status\":\"ACTIVE\",\"il\":false,\"sso\":false,\"allowAutoLogin\":false,\"storePasswordOnServer\":false}");
		harness.unlock();
		// the user pulls the menu down: the sync brings the new account
		((MenuScreenActivity) harness.top()).onRefresh();
		// Waits until the synced account is in the database, because the pc-key scans below look
		// it up there.
		DecodedBarcode.awaitAccount(harness.app, "pc-key");
		shadowOf(harness.app).grantPermissions(Manifest.permission.CAMERA);

		harness.click(R.id.btnScanBarCode);
		// The connector's fixed app key selects the desktop path, which asks for no password.
		DecodedBarcode.scanned(harness.await(CaptureActivity.class), computer(Constant.AppKeyComputerLoginConnector, "desk-session-1"));
		harness.awaitToast(harness.app.getString(R.string.COMPUTERCONNECTOR_INSTANTLOGIN_SUCCEED_TEXT));
		List<String> desktop = harness.backend.requests("computerDesktopInstantLogger");
		assertEquals(1, desktop.size());

		// no password kept for the company computer yet: the app asks for it
		harness.await(MenuScreenActivity.class);
		harness.click(R.id.btnScanBarCode);
		DecodedBarcode.scanned(harness.await(CaptureActivity.class), computer("pc-key", "pc-session-2"));
		// Confirms the dialog that asks for the computer's password.
		harness.clickDialogButton(R.id.button_yes);
		harness.await(ComputerDomainActivity.class);
		harness.type(R.id.txtPassword, "pw-1");
		// Saving returns to the scanner, which is why the next scan awaits CaptureActivity rather
		// than the menu.
		harness.click(R.id.btnSave);
		harness.awaitToast(harness.app.getString(R.string.COMPUTER_LOGIN_PASSWORD_SAVED));

		// back on the scanner, the same code again
		DecodedBarcode.scanned(harness.await(CaptureActivity.class), computer("pc-key", "pc-session-3"));
		// The success toast is formatted with the username the account was created with.
		harness.awaitToast(harness.app.getString(R.string.COMPUTER_LOGIN_SUCCESS, "alice"));
		List<String> account = harness.backend.requests("computerAccountInstantLogger");
		assertEquals(1, account.size());
		// The request must carry the third scan's session, the id addAccount returned and the
		// password just saved.
		JSONObject request = new JSONObject(account.get(0));
		assertEquals("pc-session-3", request.getString("sessionId"));
		assertEquals(accId, request.getLong("accountId"));
		assertEquals("pw-1", request.getString("password"));
	}

	/**
	 * Builds a decoded computer login code with a fixed computer id of 77 and flag '0', which
	 * DecodedBarcode parses as the integer 0.
	 */
	private static WLBarcode computer(String appKey, String session) {
		WLBarcode barcode = new WLBarcode();
		barcode.setAppKey(appKey);
		barcode.setSessionId(session);
		barcode.setComputerId(77);
		barcode.setFlags('0');
		return barcode;
	}
}
