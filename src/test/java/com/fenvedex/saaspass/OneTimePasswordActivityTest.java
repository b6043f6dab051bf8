/*
 * Opens the menu through AddAuthenticatorScanTest.openMenu, reads the code on the
 * one-time-password row, then opens that row's screen. The screen must show the same 6- to 8-digit
 * code and the ID the backend gave this device's client id. Last, the generate button must bring a
 * different code once one second of the main looper has run.
 */
package com.fenvedex.saaspass;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.TextView;

import com.fenvedex.saaspass.adapters.menuscreen.viewholders.OneTimePasswordViewHolder;
import com.fenvedex.saaspass.controlers.CertificateSigner;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;

/**
 * Job 11: from the main menu's one-time-password row the user opens the app's one-time password, which shows
 * the code of the current period (the one the menu row shows) under the SAASPASS ID the backend gave, and a
 * new code when asked.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class OneTimePasswordActivityTest {

	private AppHarness harness;

	@After
	public void close() throws Exception {
		harness.close();
	}

	@Test
	public void menuRowOpensTheOneTimePassword() throws Exception {
		harness = new AppHarness();
		harness.firstRun();
		AddAuthenticatorScanTest.openMenu(harness);
		// The menu row's code is read before opening the screen, so the two can be compared.
		String menuCode = ((TextView) harness.menuRow(OneTimePasswordViewHolder.class,
				harness.app.getString(R.string.CAPSULE_OTP_TIT)).findViewById(R.id.txtRefreshOTP)).getText().toString();

		harness.clickMenuRow(OneTimePasswordViewHolder.class, null);
		Activity otp = harness.await(OneTimePasswordActivity.class);
		String code = ((TextView) otp.findViewById(R.id.one_time_password_code)).getText().toString();
		// The code itself is the message, so a failure shows what was displayed.
		assertTrue(code, code.matches("[0-9]{6,8}"));
		assertEquals(menuCode, code);
		assertEquals(harness.backend.saaspassId(CertificateSigner.getInstance().getClientID(harness.app)),
				((TextView) otp.findViewById(R.id.saasPassId)).getText().toString());

		// a new code on demand (the next counter value), shown when the fade-out ends
		harness.click(R.id.one_time_password_generate);
		// Running one second of the main looper lets the fade-out finish and the new code be set.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		String next = ((TextView) otp.findViewById(R.id.one_time_password_code)).getText().toString();
		assertTrue(next, next.matches("[0-9]{6,8}") && !next.equals(code));
	}
}
