/*
 * Scans an instant-registration code twice: once with no profile, and once after a profile has
 * been added through a backend request. The first scan must show the no-profile dialog on the
 * scanner. The profile request is then polled until the database holds the profile, and the app is
 * reopened from the menu. The second scan must register and send the profile's id with the scanned
 * session and the code's app key.
 */
package com.fenvedex.saaspass.controlers;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.hardware.Camera;
import android.os.Looper;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.fenvedex.saaspass.AppHarness;
import com.fenvedex.saaspass.CaptureActivity;
import com.fenvedex.saaspass.MenuScreenActivity;
import com.fenvedex.saaspass.NewProfileSaveProfileActivity;
import com.fenvedex.saaspass.R;
import com.fenvedex.saaspass.db.DBController;
import com.fenvedex.saaspass.enums.RequestType;
import com.fenvedex.saaspass.model.Profile;
import com.rennora.fenvedex.client.jsonmodel.IRBarcode;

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
 * Job 14: the user scans a site's instant-registration code (decoded code handed to the scanner, see
 * DecodedBarcode). With no profile the app asks to add one; with one, it registers on the site with it
 * (INSTANT_REGISTRATION).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class InstantRegistrationTest {

	private AppHarness harness;

	@After
	public void close() throws Exception {
		harness.close();
	}

	@Test
	public void scannedRegistrationCodeRegistersWithTheProfile() throws Exception {
		Camera.CameraInfo info = new Camera.CameraInfo();
		info.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
		ShadowCamera.addCameraInfo(0, info);
		harness = new AppHarness();
		harness.firstRun();
		shadowOf(harness.app).grantPermissions(Manifest.permission.CAMERA);
		MenuScreenActivity menu = harness.unlock();

		// no profile yet: the app offers to add one
		harness.click(R.id.btnScanBarCode);
		CaptureActivity scanner = (CaptureActivity) harness.await(CaptureActivity.class);
		// The database holds no profile yet, so the processor shows its dialog instead of
		// registering.
		DecodedBarcode.scanned(scanner, registration("shop-session-1"));
		// Idling lets the dialog fragment commit before it is looked up by its tag.
		shadowOf(Looper.getMainLooper()).idle();
		Fragment dialog = scanner.getSupportFragmentManager().findFragmentByTag("dialog");
		assertEquals(harness.app.getString(R.string.INSTANT_REG_NO_PROFILE_MSG),
				((TextView) dialog.getView().findViewById(R.id.textViewRecoveryWarning)).getText().toString());
		// Cancel closes the dialog and leads back to the menu.
		harness.clickDialogButton(R.id.button_cancel);
		menu = (MenuScreenActivity) harness.await(MenuScreenActivity.class);

		// a profile, as the new-profile screen sends it
		Connection connection = new Connection(menu);
		// Sends the profile request directly, with the same arguments the new-profile screen
		// passes after the request type.
		connection.execute(RequestType.PROFILE_ADD.name(), "Work", "0", "CUSTOM");
		// Polls for up to 30 s, idling the main looper, until the backend's answer has stored the
		// profile.
		long end = System.currentTimeMillis() + 30000;
		List<Profile> profiles;
		while ((profiles = DBController.getAllProfiles(harness.app)).isEmpty() && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		// If the wait ran out, this fails with zero profiles.
		assertEquals(1, profiles.size());
		// the app shows the new profile in place of the menu; the user closes it and opens the app again
		harness.await(NewProfileSaveProfileActivity.class);
		// Closing everything and unlocking again brings back the menu, which the new-profile
		// screen had replaced.
		harness.closeAll();
		harness.unlock();
		harness.click(R.id.btnScanBarCode);
		scanner = (CaptureActivity) harness.await(CaptureActivity.class);
		DecodedBarcode.scanned(scanner, registration("shop-session-2"));
		harness.awaitToast(harness.app.getString(R.string.INSTANT_REG_SUCCESS));
		List<String> sent = harness.backend.requests("instantRegistrator");
		assertEquals(1, sent.size());
		JSONObject request = new JSONObject(sent.get(0));
		assertEquals("shop-session-2", request.getString("uuid"));
		assertEquals("shop-key", request.getString("appKey"));
		// The profile id stored in the database must come back as registrationProfileId.
		assertEquals((long) profiles.get(0).getProfileId(), request.getLong("registrationProfileId"));
	}

	/**
	 * Both registration codes share the app key shop-key and differ only in session.
	 */
	private static IRBarcode registration(String session) {
		IRBarcode barcode = new IRBarcode();
		barcode.setAppKey("shop-key");
		barcode.setSessionId(session);
		return barcode;
	}
}
