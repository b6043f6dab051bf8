package com.fenvedex.saaspass;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DialogFragment;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Camera;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import com.fenvedex.saaspass.adapters.menuscreen.viewholders.AuthenticatorItemViewHolder;
import com.fenvedex.saaspass.adapters.menuscreen.viewholders.AuthenticatorTitleViewHolder;
import com.fenvedex.saaspass.controlers.Engine;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowCamera;

/**
 * Job 17: the user taps the main menu's Authenticators header, scans an otpauth QR code, confirms the add
 * screen; the backend creates the authenticator, the app shows it, and back on the main menu its row shows
 * the TOTP code of the scanned secret.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class AddAuthenticatorScanTest {

	static final String SECRET = "JBSWY3DPEHPK3PXP";

	private AppHarness harness;

	@After
	public void close() throws Exception {
		harness.close();
	}

	@Test
	public void scannedAuthenticatorIsAddedAndShowsItsCode() throws Exception {
		harness = new AppHarness();
		harness.firstRun();
		openMenu(harness);

		addByScan(harness, "otpauth://totp/Example:alice@example.com?secret=" + SECRET + "&issuer=Example");

		View row = authenticatorRow(harness, "alice@example.com");
		assertEquals("Example", ((TextView) row.findViewById(R.id.text2)).getText().toString());
		assertTrue(Totp.recent(SECRET).contains(((TextView) row.findViewById(R.id.otpText)).getText().toString()));

		// the camera permission asked at the tap and granted: the scanner opens, and no photo camera
		ResolveInfo camera = new ResolveInfo();
		camera.activityInfo = new ActivityInfo();
		camera.activityInfo.packageName = "com.example.camera";
		camera.activityInfo.name = "Camera";
		shadowOf(harness.app.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
		shadowOf(harness.app).denyPermissions(Manifest.permission.CAMERA);
		harness.clickMenuRow(AuthenticatorTitleViewHolder.class, null);
		shadowOf(harness.app).grantPermissions(Manifest.permission.CAMERA);
		harness.top().onRequestPermissionsResult(1, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_GRANTED});
		harness.await(CaptureActivity.class);
		for (Intent outside : harness.outside) {
			assertFalse(outside.toString(), MediaStore.ACTION_IMAGE_CAPTURE.equals(outside.getAction()));
		}
	}

	/**
	 * From the main menu: the Authenticators header opens the scanner, the code is scanned, the add screen
	 * confirmed; the app opens the new authenticator, and back leads to the main menu.
	 */
	static void addByScan(AppHarness harness, String otpauth) throws Exception {
		Camera.CameraInfo info = new Camera.CameraInfo();
		info.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
		ShadowCamera.addCameraInfo(0, info);
		shadowOf(harness.app).grantPermissions(Manifest.permission.CAMERA);
		harness.clickMenuRow(AuthenticatorTitleViewHolder.class, null);
		CaptureActivity scanner = (CaptureActivity) harness.await(CaptureActivity.class);
		assertTrue(scanner.decodeBitmap(qr(otpauth)));
		harness.await(PublicServiceDetailsActivity.class);
		harness.click(R.id.pair_account);
		harness.await(AuthenticatorDetailedActivity.class).onBackPressed();
		harness.awaitReturnTo(MenuScreenActivity.class);
	}

	/** From the launcher through the PIN to the main menu, closing the walkthrough shown over it after the first run. */
	static Activity openMenu(AppHarness harness) throws Exception {
		Activity menu = harness.unlock();
		DialogFragment walkthrough = (DialogFragment) menu.getFragmentManager().findFragmentByTag("explanation_dialog");
		walkthrough.getDialog().findViewById(R.id.button_explanation).performClick();
		return menu;
	}

	/**
	 * The menu row of an authenticator. The walkthrough over the first menus leaves the Authenticators section
	 * collapsed (MenuScreenActivity.showExplanationDialog stores it), so the user opens it with its arrow first.
	 */
	static View authenticatorRow(AppHarness harness, String username) {
		if (Engine.getInstance().isCollapseAuth(harness.app)) {
			harness.menuRow(AuthenticatorTitleViewHolder.class, harness.app.getString(R.string.CAPSULE_AUTHENTICATOR_TIT))
					.findViewById(R.id.collapse).performClick();
		}
		return harness.menuRow(AuthenticatorItemViewHolder.class, username);
	}

	static Bitmap qr(String text) throws Exception {
		BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300);
		int[] pixels = new int[matrix.getWidth() * matrix.getHeight()];
		for (int y = 0; y < matrix.getHeight(); y++) {
			for (int x = 0; x < matrix.getWidth(); x++) {
				pixels[y * matrix.getWidth() + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
			}
		}
		Bitmap bitmap = Bitmap.createBitmap(matrix.getWidth(), matrix.getHeight(), Bitmap.Config.ARGB_8888);
		bitmap.setPixels(pixels, 0, matrix.getWidth(), 0, 0, matrix.getWidth(), matrix.getHeight());
		return bitmap;
	}
}
