/*
 * Tests Settings › Email user ID for one user in two states. With only an unverified address, the
 * tap leaves Settings on top and hands a SENDTO intent carrying the ID to another app, which
 * harness.outside records. After the backend verifies the address and the app picks that up, the
 * same row opens the in-app screen. There, the address's row triggers one backend send; row finds
 * that address row by its text1 label.
 */
package com.fenvedex.saaspass;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenvedex.saaspass.controlers.CertificateSigner;
import com.fenvedex.saaspass.db.DBController;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Email my user ID (job 50): Settings › Email user ID. With no verified address the app hands the ID to a mail
 * app; once an address is verified it opens its own screen, whose row for that address asks the backend to mail
 * the ID there (EMAIL_SEND_SAASPASS_ID).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class SettingsEmailMySaasPassIDActivityTest {

	private AppHarness harness;

	@After
	public void close() throws Exception {
		harness.close();
	}

	@Test
	public void emailUserIdToVerifiedAddressElseByMailApp() throws Exception {
		harness = new AppHarness();
		harness.firstRun();
		String saaspassId = harness.backend.saaspassId(CertificateSigner.getInstance().getClientID(harness.app));
		// an address the user added on another device, not verified yet
		harness.backend.fromOtherDevice(saaspassId, "emailCreator", "{\"email\":\"jane.doe@example.com\"}");
		harness.unlock();
		harness.click(R.id.imageView1);
		harness.await(SettingsActivity.class);

		harness.clickListRow(R.id.settings_list, harness.app.getString(R.string.SETTINGS_LIST_EMAIL_SAASPASSID));
		// Settings stays on top, since no screen of the app opens in this case.
		harness.await(SettingsActivity.class);
		// The last intent that left the app is the mail one.
		Intent mail = harness.outside.get(harness.outside.size() - 1);
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		// The body is the app's own template string filled with the ID.
		assertEquals(harness.app.getString(R.string.EMAIL_SAASPASS_ID_BODY, saaspassId), mail.getStringExtra(Intent.EXTRA_TEXT));

		// the user opens the link of the verification mail; the app learns of it from the backend
		harness.backend.verifyEmail(saaspassId, "jane.doe@example.com");
		// Polls until the backend change is in the local database; until then, the row would still
		// take the mail-app path.
		harness.awaitBackendChange(saaspassId, () -> !DBController.getAllVerifiedEmails(harness.app).isEmpty());
		harness.clickListRow(R.id.settings_list, harness.app.getString(R.string.SETTINGS_LIST_EMAIL_SAASPASSID));
		SettingsEmailMySaasPassIDActivity screen = (SettingsEmailMySaasPassIDActivity) harness.await(SettingsEmailMySaasPassIDActivity.class);
		row((ViewGroup) screen.findViewById(R.id.fragment), "jane.doe@example.com").performClick();
		harness.awaitToast(harness.app.getString(R.string.EMAIL_SAASPASS_ID_SUCCEED_TEXT));
		// Exactly one request reached the send endpoint, so a repeated send would fail here.
		assertEquals(1, harness.backend.requests("saasPassIdEmailSender").size());
	}

	private static View row(ViewGroup list, String text) {
		for (int i = 0; i < list.getChildCount(); i++) {
			TextView label = list.getChildAt(i).findViewById(R.id.text1);
			// Rows without a text1 view are skipped, and the first row whose label equals text is
			// returned.
			if (label != null && text.contentEquals(label.getText())) {
				return list.getChildAt(i);
			}
		}
		throw new AssertionError("no row " + text);
	}
}
