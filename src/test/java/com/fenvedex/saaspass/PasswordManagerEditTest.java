/*
 * Continues the create flow: once createLoginItem has left the edit screen on top, it checks
 * copying the password to the clipboard, a password change saved back to the menu, the new value
 * after a relaunch, and adding an authenticator from the item. It reuses
 * PasswordManagerCreateTest's helpers and AddAuthenticatorScanTest.SECRET, so changes to those
 * affect this test too.
 */
package com.fenvedex.saaspass;

import static org.junit.Assert.assertEquals;

import android.content.ClipboardManager;
import android.content.Context;
import android.widget.EditText;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Job 21: on a login item's screen the user copies the password, changes it and saves (the backend's edit comes
 * back as a revision); opened again from the menu it shows the new password; then the user turns it into an
 * authenticator with a secret key, which the backend merges with the login item.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class PasswordManagerEditTest {

	private AppHarness harness;

	@After
	public void close() throws Exception {
		harness.close();
	}

	@Test
	public void loginItemIsCopiedEditedAndTurnedIntoAnAuthenticator() throws Exception {
		harness = new AppHarness();
		harness.firstRun();
		harness.unlock();
		PasswordManagerCreateTest.createLoginItem(harness, "Example Mail", "alice@example.com", "old-Pass1", "");

		harness.click(R.id.imageButtonPasswordCopyPassword);
		ClipboardManager clipboard = (ClipboardManager) harness.app.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("old-Pass1", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

		harness.type(R.id.txtPassword, "new-Pass2");
		harness.click(R.id.btnSave);
		// The toast is checked before the screen: after a change, saving returns to the main menu
		// instead of staying on the item.
		harness.awaitToast(harness.app.getString(R.string.LOGIN_ITEM_UPDATED_TEXT));
		harness.await(MenuScreenActivity.class);

		harness.closeAll();
		harness.unlock();
		// rlAuthItem is the part of the menu row that is tapped to open the item.
		PasswordManagerCreateTest.loginItemRow(harness, "alice@example.com").findViewById(R.id.rlAuthItem).performClick();
		harness.await(PasswordManagerEditActivity.class);
		assertEquals("new-Pass2", ((EditText) harness.top().findViewById(R.id.txtPassword)).getText().toString());

		harness.click(R.id.btnAddAuthenticator);
		harness.await(PublicServiceDetailsActivity.class);
		// The key comes from AddAuthenticatorScanTest, so both tests pair with the same secret.
		harness.type(R.id.add_sekret_key, AddAuthenticatorScanTest.SECRET);
		harness.click(R.id.pair_account);
		harness.awaitToast(harness.app.getString(R.string.AUTHENTICATOR_TO_LOGIN_ITEM_MSG));
		harness.await(AuthenticatorDetailedActivity.class);
	}
}
