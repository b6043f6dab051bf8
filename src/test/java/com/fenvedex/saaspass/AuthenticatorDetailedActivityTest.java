/*
 * Reuses AddAuthenticatorScanTest's helpers to reach the main menu and add a TOTP authenticator
 * from an otpauth URI, then works on that authenticator's detail screen. The displayed code is
 * checked against Totp.recent for the same secret. The clipboard and a toast confirm the copy. The
 * rename dialog's padded input must come back trimmed, both on the screen and in the menu data
 * read through DBController.
 */
package com.fenvedex.saaspass;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.fenvedex.saaspass.db.DBController;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Job 19: the user opens an authenticator from the main menu, sees the TOTP code of its secret, copies it,
 * and gives the authenticator a display name, which the backend stores (authenticatorEditor) and the
 * screen then shows.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class AuthenticatorDetailedActivityTest {

	private AppHarness harness;

	@After
	public void close() throws Exception {
		harness.close();
	}

	@Test
	public void showCopyAndRenameAuthenticator() throws Exception {
		harness = new AppHarness();
		harness.firstRun();
		AddAuthenticatorScanTest.openMenu(harness);
		AddAuthenticatorScanTest.addByScan(harness, "otpauth://totp/Example:alice@example.com?secret="
				+ AddAuthenticatorScanTest.SECRET + "&issuer=Example");

		// The row is found by the account part of the URI's label, the text after the issuer
		// prefix.
		AddAuthenticatorScanTest.authenticatorRow(harness, "alice@example.com").findViewById(R.id.rlAuthItem).performClick();
		Activity details = harness.await(AuthenticatorDetailedActivity.class);
		String code = ((TextView) details.findViewById(R.id.one_time_password_code)).getText().toString();
		// Checked with contains against the list Totp.recent gives for the same secret rather than
		// against one value; the displayed code doubles as the failure message.
		assertTrue(code, Totp.recent(AddAuthenticatorScanTest.SECRET).contains(code));

		// Clicking the code's layout copies it: the clip's first item must equal the shown code,
		// and a toast must confirm the copy.
		harness.click(R.id.layout_one_time_password_code);
		ClipboardManager clipboard = (ClipboardManager) harness.app.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals(code, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
		assertEquals(harness.app.getString(R.string.COPIED_TO_CLIPBOARD_MSG), harness.toastText());

		harness.click(R.id.imgEdit);
		// Idles the main looper so the edit dialog's fragment is committed before it is looked up
		// by its "dialog" tag.
		shadowOf(Looper.getMainLooper()).idle();
		((EditText) ((FragmentActivity) details).getSupportFragmentManager().findFragmentByTag("dialog").getView()
				.findViewById(R.id.editDisplayName)).setText(" Work ");
		harness.clickDialogButton(R.id.button_yes);
		harness.awaitToast(harness.app.getString(R.string.AUTHENTICATOR_UPDATED_TEXT));
		// The surrounding spaces are gone on screen and in storage; entry 0 of getListAuth is this
		// authenticator because it is the only one added.
		assertEquals("Work", ((TextView) details.findViewById(R.id.txtAuthEmail)).getText().toString());
		assertEquals("Work", DBController.getMenuScreenData(harness.app).getListAuth().get(0).getDisplayName());
	}
}
