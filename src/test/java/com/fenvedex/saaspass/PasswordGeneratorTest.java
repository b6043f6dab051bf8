/*
 * Opens the password generator from its menu row and checks the options. The default length is 16;
 * setting the bar to its end shows 99. Turning symbols and digits off must leave a 99-character
 * password of letters only, with at least one capital and one small letter. Copying puts that
 * exact password in the clipboard and shows the copied toast.
 */
package com.fenvedex.saaspass;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ClipboardManager;
import android.content.Context;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import com.fenvedex.saaspass.adapters.menuscreen.viewholders.PasswordGeneratorTitleHolder;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Job 23: from the main menu's Password Generator row the user sets the longest length, turns symbols and digits
 * off and copies the password: it has that length and only letters, of both cases.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class PasswordGeneratorTest {

	private AppHarness harness;

	@After
	public void close() throws Exception {
		harness.close();
	}

	@Test
	public void generatedPasswordFollowsTheOptionsAndIsCopied() throws Exception {
		harness = new AppHarness();
		harness.firstRun();
		harness.unlock();

		harness.clickMenuRow(PasswordGeneratorTitleHolder.class, null);
		harness.await(PasswordGeneratorActivity.class);
		assertEquals("16", ((TextView) harness.top().findViewById(R.id.txtLength)).getText().toString());
		((SeekBar) harness.top().findViewById(R.id.seekbar)).setProgress(100);
		// Each tap switches one option off, here symbols and then digits.
		harness.click(R.id.imgSymbols);
		harness.click(R.id.imgNumbers);
		String password = ((EditText) harness.top().findViewById(R.id.etPass)).getText().toString();
		// Progress 100, the bar's end, shows as a length of 99.
		assertEquals("99", ((TextView) harness.top().findViewById(R.id.txtLength)).getText().toString());
		assertEquals(99, password.length());
		// The first pattern allows letters only; the other two require at least one upper-case and
		// one lower-case letter.
		assertTrue(password, password.matches("[A-Za-z]+") && password.matches(".*[A-Z].*") && password.matches(".*[a-z].*"));

		harness.click(R.id.btnCopyPassword);
		ClipboardManager clipboard = (ClipboardManager) harness.app.getSystemService(Context.CLIPBOARD_SERVICE);
		// The first item of the primary clip holds the password the field showed.
		assertEquals(password, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
		assertEquals(harness.app.getString(R.string.LOGIN_ITEM_PASSWORD_COPIED), harness.toastText());
	}
}
