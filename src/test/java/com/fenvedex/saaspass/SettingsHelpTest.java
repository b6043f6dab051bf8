/*
 * Opens Help from Settings, taps the third question and checks that the detail screen shows the
 * question and answer at the same index of two string arrays. It then returns to Settings, opens
 * About, and checks the Security ID label and that tapping it copies the ID. The ID is read from
 * the backend by this device's client ID, so the label, the toast and the clipboard are all
 * compared against that one value.
 */
package com.fenvedex.saaspass;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvedex.saaspass.controlers.CertificateSigner;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Help and About (job 53): Settings › Help lists the questions and a question's row shows its answer; Settings ›
 * About shows the user's Security ID, and tapping it copies the ID.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class SettingsHelpTest {

	private AppHarness harness;

	@After
	public void close() throws Exception {
		harness.close();
	}

	@Test
	public void helpAnswerThenAboutCopiesId() throws Exception {
		harness = new AppHarness();
		harness.firstRun();
		harness.unlock();
		harness.click(R.id.imageView1);
		harness.await(SettingsActivity.class);

		harness.clickListRow(R.id.settings_list, harness.app.getString(R.string.SETTINGS_LIST_HELP));
		Activity help = harness.await(SettingsHelpActivity.class);
		((LinearLayout) help.findViewById(R.id.list)).getChildAt(2).findViewById(R.id.layercontainer).performClick();
		Activity detail = harness.await(SettingsHelpDetailActivity.class);
		String[] questions = harness.app.getResources().getStringArray(R.array.HELP_FAQ);
		String[] answers = harness.app.getResources().getStringArray(R.array.HELP_FAQ_ANSWERS);
		assertEquals(questions[2], ((TextView) detail.findViewById(R.id.txtTitle)).getText().toString());
		assertEquals(answers[2], ((TextView) detail.findViewById(R.id.textViewRecoveryWarning)).getText().toString());
		// Both screens are finished so that Settings comes back on top.
		detail.finish();
		help.finish();

		harness.await(SettingsActivity.class);
		harness.clickListRow(R.id.settings_list, harness.app.getString(R.string.SETTINGS_LIST_ABOUT));
		Activity about = harness.await(AboutPage.class);
		String id = harness.backend.saaspassId(CertificateSigner.getInstance().getClientID(harness.app));
		assertNotNull(id);
		// The label is the resource text, then a newline, then the ID.
		assertEquals(harness.app.getString(R.string.SAASPASS_ID_TEXT) + "\n" + id,
				((TextView) about.findViewById(R.id.txtSaaSPass)).getText().toString());
		harness.click(R.id.txtSaaSPass);
		// Copying is confirmed by a toast here and by the clipboard's content below.
		assertEquals(harness.app.getString(R.string.COPIED_TO_CLIPBOARD_MSG), harness.toastText());
		ClipboardManager clipboard = (ClipboardManager) harness.app.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals(id, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
	}
}
