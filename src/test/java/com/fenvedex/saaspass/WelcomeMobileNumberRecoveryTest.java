/*
 * Drives the app end to end under Robolectric through account recovery on a fresh install. First
 * the test gives the backend account a verified recovery number and a security question, through
 * calls made as if from another device. It then wipes local data and restarts the process, so the
 * app must set a new PIN and recover. The shared recoverUpToTheQuestion helper walks the welcome
 * screens to the question screen: on the first pass it picks the country from the list, on the
 * second it types the prefix. The wrong-answer path runs first, because it ends on the welcome
 * screen where the second pass begins.
 */
package com.fenvedex.saaspass;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.widget.ListView;

import com.fenvedex.saaspass.adapters.CountryChooserAdapter;
import com.fenvedex.saaspass.controlers.CertificateSigner;
import com.fenvedex.saaspass.controlers.Engine;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Jobs 5 and 6: the account has a recovery number and a security question (set on another device); a new
 * install recovers it with the SMS code and the answer. A wrong answer (101504) leads back to the welcome
 * screen, and the recovery starts again.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class WelcomeMobileNumberRecoveryTest {

	/**
	 * The full international number the backend records. The screens enter it split into the +44
	 * prefix (or the United Kingdom row) and the remaining 7911123456, while the backend's
	 * verification codes are looked up by this whole string.
	 */
	private static final String NUMBER = "+447911123456";

	private AppHarness harness;

	@After
	public void close() throws Exception {
		harness.close();
	}

	@Test
	public void recoverAccountBySmsCodeAndSecurityQuestion() throws Exception {
		harness = new AppHarness();
		harness.firstRun();
		// The client id from the first install's certificate, kept to show that the recovered
		// install gets a different id while still mapping to the same account.
		String firstClient = CertificateSigner.getInstance().getClientID(harness.app);
		String saaspassId = harness.backend.saaspassId(firstClient);
		// the account's recovery number and security question, as the user's device sets them up (job 45)
		long phoneId = JsonParser.parseString(harness.backend.fromOtherDevice(saaspassId, "phoneNumberCreator",
				"{\"phoneNo\":\"" + NUMBER + "\"}")).getAsJsonObject().get("id").getAsLong();
		// Each verification step reads the code the backend issued for NUMBER, so these calls must
		// run in this order: create the phone, verify it, start recovery setup, verify that, then
		// set the question.
		harness.backend.fromOtherDevice(saaspassId, "phoneNumberVerificator",
				"{\"phoneId\":" + phoneId + ",\"verificationCode\":\"" + harness.backend.verificationCode(NUMBER) + "\"}");
		harness.backend.fromOtherDevice(saaspassId, "setupRecovery", "{\"phoneId\":" + phoneId + "}");
		harness.backend.fromOtherDevice(saaspassId, "setupRecoveryVerificator",
				"{\"phoneId\":" + phoneId + ",\"verificatonCode\":\"" + harness.backend.verificationCode(NUMBER) + "\"}");
		harness.backend.fromOtherDevice(saaspassId, "securityQuestionAndAnswerSetter",
				"{\"securityQuestion\":\"My first pet's name?\",\"securityQuestionAnswer\":\"Rex the dog\"}");

		// a new install: the app's local data wiped as the app wipes it, the backend keeps the account
		Engine.getInstance().clearApplicationData(harness.app);
		// Ending the process after the wipe means the next launch starts with nothing in memory
		// either, so the app asks for a new PIN instead of showing the menu.
		harness.endProcess();
		harness.launch();
		harness.await(EnterPinActivity.class);
		// The PIN is typed twice, once to choose it and once to confirm it.
		harness.typePin(AppHarness.PIN);
		harness.typePin(AppHarness.PIN);

		// job 6's error path: a wrong answer ends at the welcome screen
		harness.await(WelcomeActivity.class);
		recoverUpToTheQuestion(true);
		harness.type(R.id.editAnswer, "Tom the cat");
		harness.click(R.id.btn_continue);
		// The wrong answer brings up a dialog, and only after its yes button does the app return
		// to the welcome screen.
		harness.clickDialogButton(R.id.button_yes);
		harness.await(WelcomeActivity.class);

		// jobs 5 and 6: the SMS code, then the right answer, to the main menu of the recovered account
		recoverUpToTheQuestion(false);
		harness.type(R.id.editAnswer, "Rex the dog");
		harness.click(R.id.btn_continue);
		harness.await(MenuScreenActivity.class);
		String secondClient = CertificateSigner.getInstance().getClientID(harness.app);
		// Recovery gives the new install its own client certificate, so the client id changes, yet
		// the backend resolves it to the original account id.
		assertNotEquals(firstClient, secondClient);
		assertEquals(saaspassId, harness.backend.saaspassId(secondClient));
		// The success toast carries the recovered account id through the string resource's format
		// argument.
		assertEquals(harness.app.getString(R.string.SAASPASSRECOVERY_COMPLETED_TEXT, saaspassId), harness.toastText());
	}

	/** Welcome › Already a user › Recovery, the number (the country from the chooser the first time), the SMS code. */
	private void recoverUpToTheQuestion(boolean chooseCountry) throws Exception {
		harness.click(R.id.alreadySPUser);
		harness.await(WelcomeAlreadySPUserActivity.class);
		harness.click(R.id.btnSaasPassRecovery);
		// Confirms the dialog shown once recovery is chosen.
		harness.clickDialogButton(R.id.button_yes);
		harness.await(WelcomeMobileNumberRecovery.class);
		if (chooseCountry) {
			harness.click(R.id.rlCountryChooser);
			harness.await(WelcomeCountryChooserActivity.class);
			// The chooser is searched by name rather than a fixed position, so the test does not
			// depend on the country order; the loop stops at the first row named United Kingdom.
			ListView countries = harness.top().findViewById(R.id.listViewCountries);
			CountryChooserAdapter adapter = (CountryChooserAdapter) countries.getAdapter();
			int position = 0;
			while (!"United Kingdom".equals(adapter.getCountry(position).getName())) {
				position++;
			}
			// performItemClick needs a row view, so one is built from the adapter for that
			// position; the position is also passed as the row id.
			countries.performItemClick(adapter.getView(position, null, countries), position, position);
			harness.awaitReturnTo(WelcomeMobileNumberRecovery.class);
		} else {
			// On the second pass the prefix is typed directly, which skips the chooser screen.
			harness.type(R.id.editPrefix, "+44");
		}
		// The local digits without the prefix; joined with +44 they give NUMBER.
		harness.focusAndType(R.id.ed_add_mobile_number, "7911123456");
		harness.click(R.id.bt_add_mobile_number);
		harness.await(WelcomeMobileNumberRecoveryVerify.class);
		// The code is read from the backend by the same NUMBER the recovery screen was given.
		harness.type(R.id.txtVerificationCode, harness.backend.verificationCode(NUMBER));
		harness.click(R.id.btnVerify);
		harness.await(WelcomeRecoveryQuestionAnswerActivity.class);
	}
}
