/*
 * Follows a web-to-app login link from the view intent to the barcode processing. The link's
 * barcode is held by Engine while the PIN screen shows, reaches the main menu once the PIN is
 * typed, and is refused there as invalid. A login barcode then handed straight to
 * DecodedBarcode.scanned sends exactly one instant login request carrying its session id, and
 * afterwards no barcode is left pending.
 */
package com.fenvedex.saaspass.controlers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.fenvedex.saaspass.AppHarness;
import com.fenvedex.saaspass.EnterPinActivity;
import com.fenvedex.saaspass.MenuScreenActivity;
import com.fenvedex.saaspass.R;
import com.rennora.fenvedex.client.jsonmodel.ILBarcode;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;
import java.util.List;

/**
 * Job 16: a web page opens saaspass-wa://login?barcode=...; after the PIN the main menu hands the barcode to the
 * barcode processing (jobs 13/15). A code the backend did not encrypt is refused as invalid; a decoded login code
 * (see DecodedBarcode) logs in, and the app then steps back to the page that called it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class Web2AppControllerTest {

	private AppHarness harness;

	@After
	public void close() throws Exception {
		harness.close();
	}

	@Test
	public void loginLinkReachesTheBarcodeProcessing() throws Exception {
		harness = new AppHarness();
		harness.firstRun();
		// the shape of a login code (a 128-byte key block and the encrypted body), not encrypted by the backend
		String barcode = java.util.Base64.getEncoder().encodeToString(new byte[200]);
		harness.start(new Intent(Intent.ACTION_VIEW, Uri.parse("saaspass-wa://login?barcode=" + barcode)));
		harness.await(EnterPinActivity.class);
		// The barcode is held by Engine before the PIN is typed, so it survives the lock screen.
		assertEquals(barcode, Engine.getInstance().getBarcodeContent());
		harness.typePin(AppHarness.PIN);
		MenuScreenActivity menu = (MenuScreenActivity) harness.await(MenuScreenActivity.class);
		// Advances the main looper's clock by 300 ms so that work the menu posted for the held
		// barcode runs before the toast is awaited.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		harness.awaitToast(harness.app.getString(R.string.GEN_MSG_INVALID_CODE));

		ILBarcode login = new ILBarcode();
		login.setAppKey("saaspass-web");
		login.setSessionId("web-session-1");
		// Skips decoding and passes a ready login barcode, with the menu as its screen, to the
		// same step that a scanned code reaches.
		DecodedBarcode.scanned(menu, login);
		harness.awaitToast(harness.app.getString(R.string.INSTANT_LOGIN_SUCCESS));
		// Another 400 ms of looper time lets the login request go out before the backend's record
		// is read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
		List<String> sent = harness.backend.requests("webInstantLogger");
		// Exactly one request shows that the refused barcode sent none; the session id travels
		// under the key uuid.
		assertEquals(1, sent.size());
		assertEquals("web-session-1", new JSONObject(sent.get(0)).getString("uuid"));
		// After the login the held barcode is cleared, so a later unlock has nothing left to
		// process.
		assertNull(Engine.getInstance().getBarcodeContent());
	}
}
