/*
 * Checks that a full resync from Settings › Synchronize pulls in an e-mail address that another
 * device added on the backend. The address is added only once the synchronize screen is open, so
 * the syncs during setup can't have delivered it. Afterwards it must be in the database and shown
 * as a row in the main menu's e-mail section.
 */
package com.fenvedex.saaspass;

import static org.junit.Assert.assertNotNull;

import com.fenvedex.saaspass.adapters.menuscreen.viewholders.EmailItemViewHolder;
import com.fenvedex.saaspass.controlers.CertificateSigner;
import com.fenvedex.saaspass.db.DBController;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Full data resync (job 48): Settings › Synchronize, confirm the warning; the app fetches all the user's data
 * (FULL_DATA_SYNCHRONIZATION) and so gets what another device of the user added meanwhile.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class SettingsSynchronizeActivityTest {

	private AppHarness harness;

	@After
	public void close() throws Exception {
		harness.close();
	}

	@Test
	public void fullSynchronizationBringsWhatAnotherDeviceAdded() throws Exception {
		harness = new AppHarness();
		harness.firstRun();
		// The backend maps this install's client ID to the account ID, and fromOtherDevice adds
		// the address to that account.
		String saaspassId = harness.backend.saaspassId(CertificateSigner.getInstance().getClientID(harness.app));
		harness.unlock();
		harness.click(R.id.imageView1);
		harness.await(SettingsActivity.class);
		harness.clickListRow(R.id.settings_list, harness.app.getString(R.string.SETTINGS_LIST_SYNC));
		harness.await(SettingsSynchronizeActivity.class);
		// every answer of the backend brings what the app does not know yet: the other device adds now
		harness.backend.fromOtherDevice(saaspassId, "emailCreator", "{\"email\":\"tablet@example.com\"}");
		harness.click(R.id.btnScynchronize);
		// The first yes confirms the warning and starts the full sync.
		harness.clickDialogButton(R.id.button_yes);
		// the success dialog's button leads back to the main menu
		harness.clickDialogButton(R.id.button_yes);
		harness.awaitReturnTo(MenuScreenActivity.class);
		assertNotNull(DBController.getEmailByAddress(harness.app, "tablet@example.com"));
		expandEmails();
		// menuRow is called for its check: it fails the test with an AssertionError if no row for
		// the address is shown.
		harness.menuRow(EmailItemViewHolder.class, "tablet@example.com");
	}

	/** The user opens the e-mail section of the main menu when it is collapsed (its arrow on the section title). */
	private void expandEmails() {
		// after the first-run explanation the section is collapsed in memory only: the first tap on the arrow
		// collapses it for good, the second opens it
		for (int tap = 0; tap < 2 && com.fenvedex.saaspass.controlers.Engine.getInstance().isCollapsedMail(); tap++) {
			// The loop stops as soon as isCollapsedMail is false, so it taps at most twice, and
			// never when the section is already open.
			harness.menuRow(com.fenvedex.saaspass.adapters.menuscreen.viewholders.EmailTitleViewHolder.class,
					harness.app.getString(com.fenvedex.saaspass.R.string.CAPSULE_EMAIL_TIT)).findViewById(com.fenvedex.saaspass.R.id.collapse).performClick();
			// Idling lets the tap's posted work run before the collapsed state is read again.
			org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
		}
	}
}
