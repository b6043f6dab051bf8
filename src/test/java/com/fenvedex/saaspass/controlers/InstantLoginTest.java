/*
 * Scans two instant-login codes from the main menu and checks the backend request each produces. A
 * company account is first added in the backend and synced into the database. A code with the
 * backend web site's app key then sends a web login with the session as uuid. A code with the
 * company account's key sends a company login naming that session and account. DecodedBarcode
 * hands each decoded code to the open scanner.
 */
package com.fenvedex.saaspass.controlers;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.hardware.Camera;

import com.fenvedex.saaspass.AppHarness;
import com.fenvedex.saaspass.CaptureActivity;
import com.fenvedex.saaspass.MenuScreenActivity;
import com.fenvedex.saaspass.R;
import com.rennora.fenvedex.client.eventbased.FenveDexService;
import com.rennora.fenvedex.client.jsonmodel.ILBarcode;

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
 * Job 13: the user scans a web site's instant-login code from the main menu's scan button. A code for the
 * backend's own web site logs in with the user's ID (WEB_INSTANT_LOGIN); a code for a company application logs in
 * with the user's account of that application (COMPANY_ACCOUNTS_INSTANT_LOGGER). The codes themselves can't be
 * made here (see DecodedBarcode): the decoded code is handed to the scanner's processing.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class InstantLoginTest {

	private AppHarness harness;

	@After
	public void close() throws Exception {
		harness.close();
	}

	@Test
	public void scannedLoginCodeLogsInOnTheWebSite() throws Exception {
		// A back-facing camera is registered with the camera shadow before the harness starts, so
		// the scanner screen has a camera to open.
		Camera.CameraInfo info = new Camera.CameraInfo();
		info.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
		ShadowCamera.addCameraInfo(0, info);
		harness = new AppHarness();
		harness.firstRun();
		// the company's admin gives the user a VPN account; the app learns of it by a revision
		String saaspassId = new String(FenveDexService.getInstance(harness.app).getUsername());
		// The account is created with il set to true and with the app key the second scan uses;
		// accId is kept to match the request later.
		long accId = harness.backend.addAccount(saaspassId, "{\"appType\":\"Radius\",\"appKey\":\"vpn-key\",\"appName\":\"VPN\","
				+ "\"companyName\":\"Example\",\"username\":\"alice\",\"status\":\"ACTIVE\",\"il\":true,\"sso\":false}");
		// Camera permission only has to be granted before the scanner opens.
		shadowOf(harness.app).grantPermissions(Manifest.permission.CAMERA);
		harness.unlock();
		// the user pulls the menu down: the sync brings the new account
		((MenuScreenActivity) harness.top()).onRefresh();
		// Waits until the synced account is in the database, so the vpn-key scan can find it.
		DecodedBarcode.awaitAccount(harness.app, "vpn-key");
		harness.click(R.id.btnScanBarCode);
		CaptureActivity scanner = (CaptureActivity) harness.await(CaptureActivity.class);

		DecodedBarcode.scanned(scanner, login("saaspass-web", "web-session-1"));
		harness.awaitToast(harness.app.getString(R.string.INSTANT_LOGIN_SUCCESS));
		List<String> web = harness.backend.requests("webInstantLogger");
		assertEquals(1, web.size());
		// The web login sends the scanned session under the key uuid.
		assertEquals("web-session-1", new JSONObject(web.get(0)).getString("uuid"));

		// after a login the app returns to the menu; the user scans again
		harness.await(MenuScreenActivity.class);
		harness.click(R.id.btnScanBarCode);
		scanner = (CaptureActivity) harness.await(CaptureActivity.class);
		DecodedBarcode.scanned(scanner, login("vpn-key", "vpn-session-2"));
		harness.awaitToast(harness.app.getString(R.string.INSTANT_LOGIN_SUCCESS));
		List<String> company = harness.backend.requests("companyAccountsInstantLogger");
		assertEquals(1, company.size());
		JSONObject request = new JSONObject(company.get(0));
		// The company login sends the session as sessionId, together with the account id
		// addAccount returned.
		assertEquals("vpn-session-2", request.getString("sessionId"));
		assertEquals(accId, request.getLong("accountId"));
	}

	/**
	 * Only the app key and session are set; ip, domain and app type keep the model's defaults and
	 * are copied to the processor as they are.
	 */
	private static ILBarcode login(String appKey, String session) {
		ILBarcode barcode = new ILBarcode();
		barcode.setAppKey(appKey);
		barcode.setSessionId(session);
		return barcode;
	}
}
