/*
 * Drives the manual add of an authenticator through AppHarness: a first run, then the menu, the
 * add screen and the service catalog, reusing helpers of AddAuthenticatorScanTest and
 * PasswordManagerCreateTest. A too-short secret must leave the screen in place, turn the secret
 * label red and store nothing. A 16-character secret must open the new authenticator's details.
 */
package com.fenvedex.saaspass;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.graphics.Color;
import android.os.Looper;
import android.widget.TextView;

import com.fenvedex.saaspass.adapters.menuscreen.viewholders.AuthenticatorTitleViewHolder;
import com.fenvedex.saaspass.db.DBController;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Job 17 without a camera: the Authenticators header opens the add screen, the user picks the service from
 * the catalog and types user name and secret. A secret shorter than 8 characters is marked and nothing is
 * sent; a full one adds the authenticator.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class AddAuthenticatorManualTest {

	private AppHarness harness;

	@After
	public void close() throws Exception {
		harness.close();
	}

	@Test
	public void pickedServiceWithTypedSecretIsAddedOnlyWithAFullSecret() throws Exception {
		harness = new AppHarness();
		harness.firstRun();
		// Camera permission is granted, but unlike addByScan no camera is registered with
		// ShadowCamera, so the header leads to the add screen instead of the scanner.
		shadowOf(harness.app).grantPermissions(Manifest.permission.CAMERA);
		AddAuthenticatorScanTest.openMenu(harness);

		harness.clickMenuRow(AuthenticatorTitleViewHolder.class, null);
		harness.await(PublicServiceDetailsActivity.class);
		// a secret typed before the service is chosen stays in its field
		harness.type(R.id.add_sekret_key, "GEZDGNB");
		harness.click(R.id.rlChooseService);
		harness.await(AuthenticatorChooserActivity.class);
		PasswordManagerCreateTest.pickService(harness, "Example Mail");
		Activity add = harness.await(PublicServiceDetailsActivity.class);
		assertEquals("GEZDGNB", ((TextView) add.findViewById(R.id.add_sekret_key)).getText().toString());
		harness.type(R.id.add_username1, "carol@example.com");
		// Seven characters, one short of the 8 the check needs.
		harness.type(R.id.add_sekret_key, "GEZDGNB");
		harness.click(R.id.pair_account);
		// Sleeps, then runs the main looper, so any answer to the tap has arrived before the
		// checks that nothing moved.
		Thread.sleep(500);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(add, harness.top());
		assertEquals(Color.RED, ((TextView) add.findViewById(R.id.pub_sekret_key)).getCurrentTextColor());
		assertTrue(DBController.getMenuScreenData(harness.app).getListAuth().isEmpty());

		// Sixteen characters passes the length check.
		harness.type(R.id.add_sekret_key, "GEZDGNBVGY3TQOJQ");
		harness.click(R.id.pair_account);
		Activity details = harness.await(AuthenticatorDetailedActivity.class);
		assertEquals("Example Mail", ((TextView) details.findViewById(R.id.txtAuthServiceName)).getText().toString());
		assertEquals("carol@example.com", ((TextView) details.findViewById(R.id.txtAuthEmail)).getText().toString());
	}
}
