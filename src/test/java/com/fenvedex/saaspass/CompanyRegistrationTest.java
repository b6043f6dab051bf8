/*
 * Unlocks the app, reaches the registration form through Settings, fills in a company name and
 * e-mail address, and submits. The backend's answer must raise the verification-required toast.
 * Two seconds of main-looper time then let the form's delayed close run. After that, Settings is
 * on top and the form is finishing.
 */
package com.fenvedex.saaspass;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;

/**
 * Company sign-up (job 34): Settings › Company registration opens the form; a name and an e-mail address the device does
 * not hold send COMPANY_MANUAL_REGISTRATION, and the answer tells the user to verify the address, then the form
 * closes.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class CompanyRegistrationTest {

	private AppHarness harness;

	@After
	public void close() throws Exception {
		harness.close();
	}

	@Test
	public void registerCompany() throws Exception {
		harness = new AppHarness();
		harness.firstRun();
		harness.unlock();

		// the menu's company row is hidden until the user shows it; Settings has it too
		harness.click(R.id.imageView1);
		harness.await(SettingsActivity.class);
		// Rows are found by their displayed text, so the string resource must match the list entry
		// exactly.
		harness.clickListRow(R.id.settings_list, harness.app.getString(R.string.SETTINGS_LIST_COMPANY_REGISTRATION));
		Activity form = harness.await(CompanyRegistrationActivity.class);
		harness.type(R.id.etCompanyName, "Acme Tools");
		harness.type(R.id.etTypeCompanyEmail, "it@acme-tools.example");
		harness.click(R.id.btnRegister);
		harness.awaitToast(harness.app.getString(R.string.COMPANY_REGISTRATION_SUCCEED_VERIFICATION_REQUIRED));
		// the form closes 2 s after the answer
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		harness.await(SettingsActivity.class);
		// The form instance kept from await is checked after it is no longer on top.
		assertTrue(form.isFinishing());
	}
}
