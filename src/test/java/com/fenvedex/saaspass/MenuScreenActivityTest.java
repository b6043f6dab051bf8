/*
 * Drives the main menu through AppHarness. E-mail addresses are added through the backend as if
 * from another device, then pulled in by onRefresh and found as menu rows once the collapsed
 * e-mail section is opened. A search query narrows the rows; an address added during the search
 * must appear, and all remain when the query is cleared. Last, tapping the ID row copies the ID to
 * the clipboard and shows a toast. shows turns menuRow's failed assertion into false.
 */
package com.fenvedex.saaspass;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ClipboardManager;
import android.content.Context;

import androidx.appcompat.widget.SearchView;

import com.fenvedex.saaspass.adapters.menuscreen.viewholders.EmailItemViewHolder;
import com.fenvedex.saaspass.adapters.menuscreen.viewholders.ScanOtpViewHolder;
import com.fenvedex.saaspass.controlers.CertificateSigner;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The main menu (job 10): pull to refresh brings what another device of the user added (PULL_DOWN_SYNCHRONIZATION),
 * the search keeps only the matching rows, and a tap on the SAASPASS ID copies it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class MenuScreenActivityTest {

	private AppHarness harness;

	@After
	public void close() throws Exception {
		harness.close();
	}

	@Test
	public void pullToRefreshSearchAndCopyTheId() throws Exception {
		harness = new AppHarness();
		harness.firstRun();
		// The ID is read before unlocking, from this device's client id.
		String saaspassId = harness.backend.saaspassId(CertificateSigner.getInstance().getClientID(harness.app));
		MenuScreenActivity menu = harness.unlock();

		harness.backend.fromOtherDevice(saaspassId, "emailCreator", "{\"email\":\"work@example.com\"}");
		harness.backend.fromOtherDevice(saaspassId, "emailCreator", "{\"email\":\"home@example.com\"}");
		// what the list's SwipeRefreshLayout calls when the user pulls it down
		menu.onRefresh();
		// The success toast means the sync has finished before rows are looked for.
		harness.awaitToast(harness.app.getString(R.string.PULL_TOREFRESH_SUCCESSFUL));
		// The new rows sit in the e-mail section, so it is opened before they are looked for.
		expandEmails();
		harness.menuRow(EmailItemViewHolder.class, "work@example.com");
		harness.menuRow(EmailItemViewHolder.class, "home@example.com");

		SearchView search = menu.findViewById(R.id.action_search);
		// submit false filters the rows without submitting the query.
		search.setQuery("work", false);
		harness.menuRow(EmailItemViewHolder.class, "work@example.com");
		assertFalse(shows(EmailItemViewHolder.class, "home@example.com"));
		// an address added on another device reaches the menu during the search, and stays once the search is cleared
		harness.backend.fromOtherDevice(saaspassId, "emailCreator", "{\"email\":\"new@example.com\"}");
		harness.awaitBackendChange(saaspassId, () -> shows(EmailItemViewHolder.class, "new@example.com"));
		search.setQuery("", false);
		// the menu's filter runs on a thread of its own, then refills the menu from the main looper
		Thread.sleep(500);
		assertTrue(shows(EmailItemViewHolder.class, "home@example.com"));
		harness.menuRow(EmailItemViewHolder.class, "new@example.com");

		// The row text is the subject string, ": " and the ID.
		String idText = harness.app.getString(R.string.EMAIL_SAASPASS_ID_SUBJECT) + ": " + saaspassId;
		harness.menuRow(ScanOtpViewHolder.class, idText).findViewById(R.id.txtSaasPassID).performClick();
		// The clipboard holds the bare ID, not the row's label.
		assertEquals(saaspassId, ((ClipboardManager) harness.app.getSystemService(Context.CLIPBOARD_SERVICE)).getText().toString());
		assertEquals(harness.app.getString(R.string.COPIED_TO_CLIPBOARD_MSG), harness.toastText());
	}

	private boolean shows(Class<?> holderType, String text) {
		try {
			harness.menuRow(holderType, text);
			return true;
		} catch (AssertionError notShown) {
			return false;
		}
	}

	/** The user opens the e-mail section of the main menu when it is collapsed (its arrow on the section title). */
	private void expandEmails() {
		// after the first-run explanation the section is collapsed in memory only: the first tap on the arrow
		// collapses it for good, the second opens it
		for (int tap = 0; tap < 2 && com.fenvedex.saaspass.controlers.Engine.getInstance().isCollapsedMail(); tap++) {
			harness.menuRow(com.fenvedex.saaspass.adapters.menuscreen.viewholders.EmailTitleViewHolder.class,
					harness.app.getString(com.fenvedex.saaspass.R.string.CAPSULE_EMAIL_TIT)).findViewById(com.fenvedex.saaspass.R.id.collapse).performClick();
			org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
		}
	}
}
