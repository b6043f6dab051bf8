/*
 * Drives the whole app through AppHarness to check that opening a verification link returns it to
 * the mobile number screen, shows the success toast and leaves the number stored as verified.
 * After the harness's first run, the fake backend registers a number for this account and hands
 * out its code. A view intent then carries the number and code back into the app, and the stored
 * phones are searched for the verified number.
 */
package com.fenvedex.saaspass.controlers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;

import com.fenvedex.saaspass.AppHarness;
import com.fenvedex.saaspass.MobileNumberEditActivity;
import com.fenvedex.saaspass.R;
import com.fenvedex.saaspass.db.DBController;
import com.fenvedex.saaspass.model.Phone;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Verify a phone from an SMS link (job 33): the link http://127.0.0.1/x/<phone>/<code> of the backend's SMS opens
 * the app, which sends the number and code (PHONE_VERIFY_SMS); the number is then verified.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class SmsVerificationControllerTest {

	/**
	 * Assigned by the test itself; close() after the test releases whatever the harness started.
	 */
	private AppHarness harness;

	@After
	public void close() throws Exception {
		harness.close();
	}

	@Test
	public void smsLinkVerifiesThePhone() throws Exception {
		harness = new AppHarness();
		harness.firstRun();
		// Asks the fake backend for the account id it keeps for this installation's client id; the
		// number below is attached to that account.
		String saaspassId = harness.backend.saaspassId(CertificateSigner.getInstance().getClientID(harness.app));
		// a number the user added on another device; the backend sent it an SMS with the link
		harness.backend.fromOtherDevice(saaspassId, "phoneNumberCreator", "{\"phoneNo\":\"+4915123456789\"}");
		// The code is read from the backend's record for this exact number, and the link below is
		// built from the number followed by this code.
		String code = harness.backend.verificationCode("+4915123456789");

		// the app was left a moment ago, within its PIN timeout: the link opens it where it was
		harness.start(new Intent(Intent.ACTION_VIEW, Uri.parse("http://127.0.0.1/x/+4915123456789/" + code)));
		// Waiting for the screen gives the verification request time to be answered before the
		// toast is read.
		harness.await(MobileNumberEditActivity.class);
		assertEquals(harness.app.getString(R.string.MOBILE_NUMBER_VERIFICATION_SUCCEED_TEXT), harness.toastText());
		boolean verified = false;
		// Any stored phone with this number and the verified flag passes; the results are ORed, so
		// the order of phones and duplicates don't change the outcome.
		for (Phone phone : DBController.getAllPhones(harness.app)) {
			verified |= phone.getPhoneNumber().equals("+4915123456789") && phone.isVerified();
		}
		assertTrue(verified);
	}
}
