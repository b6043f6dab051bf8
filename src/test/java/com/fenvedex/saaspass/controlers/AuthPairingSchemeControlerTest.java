/*
 * Starts the app cold with an otpauth view intent and follows it through the PIN screen, then the
 * add-authenticator screen filled from the link's query, then the details screen shown after
 * pairing. It finally reads the stored authenticators from the database to check that exactly one
 * entry was saved, named after the issuer, with the secret inside its key URI.
 */
package com.fenvedex.saaspass.controlers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.TextView;

import com.fenvedex.saaspass.AppHarness;
import com.fenvedex.saaspass.AuthenticatorDetailedActivity;
import com.fenvedex.saaspass.EnterPinActivity;
import com.fenvedex.saaspass.PublicServiceDetailsActivity;
import com.fenvedex.saaspass.R;
import com.fenvedex.saaspass.db.DBController;
import com.fenvedex.saaspass.model.Authenticator;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;
import java.util.List;

/**
 * Job 18: another app opens an otpauth:// link while the app is closed; the link waits behind the PIN, then
 * opens the add screen with its values, and confirming it adds the authenticator.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class AuthPairingSchemeControlerTest {

	private AppHarness harness;

	@After
	public void close() throws Exception {
		harness.close();
	}

	@Test
	public void otpauthLinkAddsAuthenticatorAfterThePin() throws Exception {
		harness = new AppHarness();
		harness.firstRun();
		// The secret and issuer come from the link's query parameters; the label path carries the
		// account shown later on the details screen.
		harness.start(new Intent(Intent.ACTION_VIEW,
				Uri.parse("otpauth://totp/Example:bob@example.com?secret=GEZDGNBVGY3TQOJQ&issuer=Example")));
		harness.await(EnterPinActivity.class);
		harness.typePin(AppHarness.PIN);
		// the main menu hands the link on 200 ms after it shows, and closes
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		Activity add = harness.await(PublicServiceDetailsActivity.class);
		assertEquals("GEZDGNBVGY3TQOJQ", ((TextView) add.findViewById(R.id.add_sekret_key)).getText().toString());
		harness.click(R.id.pair_account);

		Activity details = harness.await(AuthenticatorDetailedActivity.class);
		assertEquals("bob@example.com", ((TextView) details.findViewById(R.id.txtAuthEmail)).getText().toString());
		List<Authenticator> stored = DBController.getMenuScreenData(harness.app).getListAuth();
		// One entry in the fresh database shows that pairing saved the link exactly once.
		assertEquals(1, stored.size());
		assertEquals("Example", stored.get(0).getAppName());
		// getKey takes a Context and returns the stored URI, so the secret is checked as a
		// substring of it.
		assertTrue(stored.get(0).getKey(harness.app).contains("secret=GEZDGNBVGY3TQOJQ"));
	}
}
