/*
 * Opens Settings › Enter and inspects the intent Robolectric recorded in place of starting a
 * browser. The intent must be a VIEW intent whose address is the portal URL from resources, then
 * the SSO path, then the token.
 */
package com.fenvedex.saaspass;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Open the web portal signed in (job 51): Settings › Enter opens the browser at the portal's single sign-on page
 * with the device's token (client id and device name, encrypted for the server) in the address.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class SettingsEnterWebTest {

	private AppHarness harness;

	@After
	public void close() throws Exception {
		harness.close();
	}

	@Test
	public void enterWebPortal() throws Exception {
		harness = new AppHarness();
		harness.firstRun();
		harness.unlock();
		harness.click(R.id.imageView1);
		harness.await(SettingsActivity.class);

		harness.clickListRow(R.id.settings_list, harness.app.getString(R.string.SETTINGS_LIST_ENTER_SAASPASS));
		// getNextStartedActivity returns the intent the app asked to start, which here points
		// outside the app.
		Intent browser = shadowOf(harness.app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		// Built from the app's own resource, so the test follows the configured portal address.
		String prefix = harness.app.getString(R.string.saaspassWebURL) + "#/ssosaaspass/";
		String url = browser.getDataString();
		assertTrue(url, url.startsWith(prefix));
		// the token is RSA-encrypted to the server's 2048-bit key: 256 bytes, lower-case Base32
		assertTrue(url, url.substring(prefix.length()).matches("[a-z2-7]{410}=*"));
	}
}
