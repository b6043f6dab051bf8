package com.fenvedex.saaspass.xmpp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.fenvedex.saaspass.AppHarness;
import com.fenvedex.saaspass.EnterPinActivity;
import com.fenvedex.saaspass.MenuScreenActivity;
import com.fenvedex.saaspass.adapters.menuscreen.viewholders.EmailItemViewHolder;
import com.fenvedex.saaspass.controlers.CertificateSigner;
import com.fenvedex.saaspass.controlers.RevisionController;
import com.fenvedex.saaspass.dialogs.DialogOptionalUpdate;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;

/**
 * The background XMPP session (job 54): a revision published to the user's pubsub node makes the app
 * synchronize by itself (DATA_SYNCHRONIZATION), so the main menu shows what another device added; an update
 * notice on the ANDROID node is kept as an optional update, which the next start offers.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class SubsciberClientListenerTest {

	private AppHarness harness;

	@After
	public void close() throws Exception {
		harness.close();
	}

	@Test
	public void revisionNoticeSynchronizesAndUpdateNoticeIsKept() throws Exception {
		harness = new AppHarness();
		harness.firstRun();
		String saaspassId = harness.backend.saaspassId(CertificateSigner.getInstance().getClientID(harness.app));
		harness.unlock();

		harness.backend.fromOtherDevice(saaspassId, "emailCreator", "{\"email\":\"tablet@example.com\"}");
		// The notice names the revision one above the app's current one, so 7 if the app holds 6;
		// the loop waits until the app's own revision is at least that.
		long revision = RevisionController.getCurrentRevision(harness.app) + 1;
		String notice = "<notification xmlns='http://www.saaspass.com/notifications'><clientId/><revision>" + revision
				+ "</revision><timestamp>" + System.currentTimeMillis() + "</timestamp></notification>";
		// 30 s of wall time in all; next = 0 makes the first turn publish at once.
		long end = System.currentTimeMillis() + 30000;
		long next = 0;
		while (RevisionController.getCurrentRevision(harness.app) < revision && System.currentTimeMillis() < end) {
			if (System.currentTimeMillis() > next) {
				// again until the app's session has subscribed to its node
				harness.backend.publish(saaspassId, notice);
				next = System.currentTimeMillis() + 3000;
			}
			// the app synchronizes 2 s after the notice
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(50);
		}
		// A last idle runs the work the sync posted, so the menu holds the new row before it is
		// looked up.
		shadowOf(Looper.getMainLooper()).idle();
		expandEmails();
		harness.menuRow(EmailItemViewHolder.class, "tablet@example.com");

		// Published to the fixed node ANDROID, not to the user's node; the content is a JSON array
		// holding one update.
		harness.backend.publish("ANDROID", "<notification xmlns='http://www.saaspass.com/generic-notifications'><content>"
				+ "[{\"newUpdateVersion\":\"99.0\",\"updateType\":\"OPTIONAL\",\"updateUrl\":\"market://details?id="
				+ harness.app.getPackageName() + "\",\"updateInfo\":\"Security 99.0 is out.\"}]</content></notification>");
		end = System.currentTimeMillis() + 10000;
		// Waits up to 10 s for the version to reach the xmlFile preferences; the type is checked
		// afterwards, in the same file.
		while (!"99.0".equals(prefs().getString("updateNewVersion", null)) && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		assertEquals("OPTIONAL", prefs().getString("updateType", null));

		// the next start offers the update on the PIN screen
		harness.closeAll();
		// After closeAll, launch starts the app afresh, so the PIN screen reads the update that
		// was kept.
		harness.launch();
		EnterPinActivity pin = (EnterPinActivity) harness.await(EnterPinActivity.class);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(pin.getSupportFragmentManager().findFragmentByTag("dialog") instanceof DialogOptionalUpdate);
	}

	private android.content.SharedPreferences prefs() {
		return harness.app.getSharedPreferences("xmlFile", Context.MODE_PRIVATE);
	}

	/** The user opens the e-mail section of the main menu when it is collapsed (its arrow on the section title). */
	private void expandEmails() {
		// after the first-run explanation the section is collapsed in memory only: the first tap on the arrow
		// collapses it for good, the second opens it
		for (int tap = 0; tap < 2 && com.fenvedex.saaspass.controlers.Engine.getInstance().isCollapsedMail(); tap++) {
			// Each tap finds the title row by its text and clicks its collapse view; the loop
			// condition stops as soon as the section is no longer collapsed, after two taps at
			// most.
			harness.menuRow(com.fenvedex.saaspass.adapters.menuscreen.viewholders.EmailTitleViewHolder.class,
					harness.app.getString(com.fenvedex.saaspass.R.string.CAPSULE_EMAIL_TIT)).findViewById(com.fenvedex.saaspass.R.id.collapse).performClick();
			// Runs the work the tap posted before the condition is read again.
			org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
		}
	}
}
