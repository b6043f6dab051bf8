/*
 * Unlocks the app, closes the first-run walkthrough dialog, then adds an address through the
 * header row of the menu's Emails section. After the added toast, the harness waits for the menu
 * to come back and opens the new row. Its edit screen must show the pending status. Its resend
 * button must raise the sent toast and return to the menu.
 */
package com.fenvedex.saaspass;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.DialogFragment;
import android.widget.EditText;
import android.widget.TextView;

import com.fenvedex.saaspass.adapters.menuscreen.viewholders.EmailItemViewHolder;
import com.fenvedex.saaspass.adapters.menuscreen.viewholders.EmailTitleViewHolder;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * E-mail addresses (job 31): the menu's Emails header adds an address (EMAIL_ADD), which then shows in the menu
 * as pending; its row opens the address, whose button sends the verification link again (EMAIL_RESEND).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class EmailAddressTest {

	private AppHarness harness;

	@After
	public void close() throws Exception {
		harness.close();
	}

	@Test
	public void addEmailThenResendVerificationLink() throws Exception {
		harness = new AppHarness();
		harness.firstRun();
		Activity menu = harness.unlock();
		// the walkthrough over the first menus is closed first
		DialogFragment walkthrough = (DialogFragment) menu.getFragmentManager().findFragmentByTag("explanation_dialog");
		walkthrough.getDialog().findViewById(R.id.button_explanation).performClick();

		// The header row of the Emails section opens the add screen.
		harness.clickMenuRow(EmailTitleViewHolder.class, null);
		EmailAddressAddActivity add = (EmailAddressAddActivity) harness.await(EmailAddressAddActivity.class);
		((EditText) add.findViewById(R.id.email_address_add)).setText("jane.doe@example.com");
		harness.click(R.id.add_new_email_submit);
		harness.awaitToast(harness.app.getString(R.string.EMAIL_ADDED_TEXT));
		harness.awaitReturnTo(MenuScreenActivity.class);
		// The new row is found by the address just typed.
		harness.clickMenuRow(EmailItemViewHolder.class, "jane.doe@example.com");
		EmailAddressEditActivity edit = (EmailAddressEditActivity) harness.await(EmailAddressEditActivity.class);
		// A newly added address shows the pending status.
		assertEquals(harness.app.getString(R.string.STATUS_PENDING), ((TextView) edit.findViewById(R.id.txt_email_status)).getText().toString());
		harness.click(R.id.btn_email_resend_verification_link);
		harness.awaitToast(harness.app.getString(R.string.EMAIL_VERIFICATION_MAIL_SENT_TEXT));
		harness.awaitReturnTo(MenuScreenActivity.class);
	}
}
