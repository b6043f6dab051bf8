/*
 * Walks through recovery setup on a fresh account. It adds and verifies a mobile number with the
 * code the fake backend reports, starts recovery on that number with the PIN, and opens the
 * confirmation link as an ACTION_VIEW intent. It then checks that Settings › Recovery shows the
 * number and that saving a security question reaches the backend. Each screen change is awaited
 * through AppHarness before the next click, because every step acts on the activity the previous
 * one opened.
 */
package com.fenvedex.saaspass;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.fenvedex.saaspass.adapters.menuscreen.viewholders.MobileTitleViewHolder;
import com.fenvedex.saaspass.db.DBController;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Job 45: a verified mobile number becomes the recovery number (PIN, SETUP_RECOVERY), confirmed by the link
 * the backend sends by SMS (PHONE_VERIFY_SMS); Settings › Recovery then shows it as the recovery number and
 * saves a security question (SECURITY_QUESTION_AND_ANSWER_SETTER).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class SettingsRecoveryTest {

	private static final String NUMBER = "+447911123456";

	private AppHarness harness;

	@After
	public void close() throws Exception {
		harness.close();
	}

	@Test
	public void setUpRecoveryNumberConfirmedBySmsLinkAndSecurityQuestion() throws Exception {
		harness = new AppHarness();
		harness.firstRun();
		Activity menu = harness.unlock();
		// The first unlock may leave an explanation dialog over the menu; when present, it is
		// dismissed so the menu row below can be clicked.
		DialogFragment walkthrough = (DialogFragment) menu.getFragmentManager().findFragmentByTag("explanation_dialog");
		if (walkthrough != null) {
			walkthrough.getDialog().findViewById(R.id.button_explanation).performClick();
		}

		// a verified mobile number
		harness.clickMenuRow(MobileTitleViewHolder.class, null);
		harness.await(MobileNumberAddActivity.class);
		// Prefix and local number are typed separately; "+44" followed by the ten digits makes up
		// NUMBER, which the later assertions compare with.
		harness.type(R.id.editPrefix, "+44");
		harness.focusAndType(R.id.ed_add_mobile_number, "7911123456");
		harness.click(R.id.bt_add_mobile_number);
		harness.awaitToast(harness.app.getString(R.string.MOBILE_NUMBER_ADDED_TEXT));
		harness.await(MobileNumberEditActivity.class);
		// The fake backend hands over the code it would have texted for NUMBER, so no SMS is
		// needed.
		harness.type(R.id.txtVerificationCode, harness.backend.verificationCode(NUMBER));
		harness.click(R.id.btnVerify);
		harness.awaitToast(harness.app.getString(R.string.MOBILE_NUMBER_VERIFICATION_SUCCEED_TEXT));

		// set up recovery on it: the PIN, then the backend sends a confirmation link by SMS
		harness.await(MobileNumberEditActivity.class);
		harness.click(R.id.btnSetupRecovery);
		harness.await(EnterPinActivity.class);
		harness.typePin(AppHarness.PIN);
		harness.await(MobileNumberEditActivity.class);
		harness.awaitToast(harness.app.getString(R.string.RECOVERY_SETUPRECOVERY_CONFIRMATIONCODE_SENT));
		harness.await(SettingsRecoveryActivity.class);

		// the user opens the link of the SMS
		harness.start(new Intent(Intent.ACTION_VIEW, Uri.parse("http://127.0.0.1/x/" + NUMBER + "/"
				+ harness.backend.verificationCode(NUMBER))));
		// The link carries NUMBER and the same verification code; handling it returns to
		// MobileNumberEditActivity, with the success toast as the latest toast.
		harness.await(MobileNumberEditActivity.class);
		assertEquals(harness.app.getString(R.string.MOBILE_NUMBER_VERIFICATION_SUCCEED_TEXT), harness.toastText());

		// Settings › Recovery (PIN) shows it as the recovery number
		harness.closeAll();
		harness.unlock();
		harness.click(R.id.imageView1);
		harness.await(SettingsActivity.class);
		harness.clickListRow(R.id.settings_list, harness.app.getString(R.string.SETTINGS_LIST_RECOVERY));
		harness.await(EnterPinActivity.class);
		harness.typePin(AppHarness.PIN);
		SettingsRecoveryActivity recovery = (SettingsRecoveryActivity) harness.await(SettingsRecoveryActivity.class);
		assertEquals(NUMBER, recovery.txtMobileNumber.getText().toString());
		// as active: a pending number hides the hint
		assertEquals(View.VISIBLE, recovery.findViewById(R.id.txtRecoveryNumberHint).getVisibility());
		// The database agrees with the screen, so the number was stored as the recovery phone and
		// not only shown.
		assertEquals(NUMBER, DBController.getRecoveryPhone(harness.app).getPhoneNumber());

		// and saves a security question
		harness.click(R.id.llrecoveryQuestion);
		harness.type(R.id.editQuestion, "My first pet's name?");
		harness.type(R.id.editAnswer, "Rex the dog");
		harness.click(R.id.btnSave);
		harness.awaitToast(harness.app.getString(R.string.OPERATION_SUCCEED_TEXT_1));
		// The first recorded securityQuestionAndAnswerSetter request must carry the typed answer,
		// which shows the save reached the backend.
		assertTrue(harness.backend.requests("securityQuestionAndAnswerSetter").get(0).contains("Rex the dog"));
	}
}
