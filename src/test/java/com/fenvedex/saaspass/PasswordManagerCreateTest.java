/*
 * Drives the app through Robolectric to create a login item from the main menu and checks that it
 * is still listed after a relaunch. createLoginItem walks the path header row, service chooser,
 * create screen, then the item's edit screen. pickService polls the chooser until its adapter
 * holds the named service, and loginItemRow taps the section arrow until the item's row shows. The
 * static helpers are reused by other tests: they expect an unlocked main menu on top, and leave
 * the harness on a known screen.
 */
package com.fenvedex.saaspass;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.fenvedex.saaspass.adapters.AuthenticatorChooserAdapter;
import com.fenvedex.saaspass.adapters.menuscreen.viewholders.PassManagerTitleViewHolder;
import com.fenvedex.saaspass.adapters.menuscreen.viewholders.PasswordManagerItemViewHolder;
import com.fenvedex.saaspass.controlers.Engine;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Job 20: from the main menu's Password-manager header the user picks a service of the catalog, fills in the
 * login item and saves it; the backend creates it, the app opens it, and after a relaunch it is in the menu.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class PasswordManagerCreateTest {

	/**
	 * One harness per test, created in the test body and released by close after it.
	 */
	private AppHarness harness;

	@After
	public void close() throws Exception {
		harness.close();
	}

	@Test
	public void loginItemIsCreatedAndShownInTheMenu() throws Exception {
		harness = new AppHarness();
		harness.firstRun();
		harness.unlock();

		// Ends on the item's edit screen, so the field checks below read the item as the app
		// reopened it after saving.
		createLoginItem(harness, "Example Mail", "alice@example.com", "s3cret-Pass", "work mail");
		// the chooser listed the backend's catalog, all five services
		assertEquals(5, Engine.getInstance().getPassManagerList(harness.app).size());
		// harness.top() is the edit screen that createLoginItem ended on, and its fields must hold
		// what was typed.
		assertEquals("s3cret-Pass", ((EditText) harness.top().findViewById(R.id.txtPassword)).getText().toString());
		assertEquals("work mail", ((EditText) harness.top().findViewById(R.id.txtNote)).getText().toString());

		// closeAll followed by unlock acts as a relaunch, so the row must now come from stored
		// data and not from the screens just used.
		harness.closeAll();
		harness.unlock();
		// The row is found by its username, and its text1 holds the service name.
		View row = loginItemRow(harness, "alice@example.com");
		assertEquals("Example Mail", ((TextView) row.findViewById(R.id.text1)).getText().toString());
	}

	/** From the main menu's Login Items header: picks the service, fills in the item and saves it; ends on the item's screen. */
	static void createLoginItem(AppHarness harness, String service, String username, String password, String note) throws Exception {
		harness.clickMenuRow(PassManagerTitleViewHolder.class, null);
		harness.await(AuthenticatorChooserActivity.class);
		pickService(harness, service);
		harness.await(PasswordManagerCreateActivity.class);
		// The create screen must show the chosen service before anything is typed, which shows
		// that the chooser passed it on.
		assertEquals(service, ((TextView) harness.top().findViewById(R.id.txtService)).getText().toString());
		harness.type(R.id.editTextUsername1, username);
		harness.type(R.id.txtPassword, password);
		harness.type(R.id.txtNote, note);
		// Saving waits on the backend, and the edit screen opens only after that, which await
		// waits for.
		harness.click(R.id.btnSave);
		harness.await(PasswordManagerEditActivity.class);
	}

	/**
	 * The menu row of the login item, after opening the Login Items section with its arrow. The first run left the
	 * section collapsed in memory only (MenuScreenActivity.showExplanationDialog), so the arrow's first tap, which
	 * flips the stored flag, leaves it collapsed and the second opens it.
	 */
	static View loginItemRow(AppHarness harness, String username) {
		// taps goes 0, 1, 2, so at most two arrow taps are made; the third missed lookup rethrows
		// its AssertionError.
		for (int taps = 0; ; taps++) {
			try {
				return harness.menuRow(PasswordManagerItemViewHolder.class, username);
			} catch (AssertionError collapsed) {
				if (taps == 2) {
					throw collapsed;
				}
				// The arrow sits on the Login Items header, which is found by its localized title.
				harness.menuRow(PassManagerTitleViewHolder.class, harness.app.getString(R.string.CAPSULE_LOGIN_ITEM_TIT))
						.findViewById(R.id.collapse).performClick();
			}
		}
	}

	/** Waits until the chooser has loaded the catalog, then taps the service's row. */
	static void pickService(AppHarness harness, String name) throws Exception {
		// Polls for up to 30 seconds of wall time, because the catalog comes from the backend off
		// the main thread.
		long end = System.currentTimeMillis() + 30000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			ListView list = harness.top().findViewById(R.id.listViewCountries);
			// Until the catalog loads, the list may have no adapter or one of another kind, and
			// both count as not ready.
			AuthenticatorChooserAdapter adapter = list.getAdapter() instanceof AuthenticatorChooserAdapter
					? (AuthenticatorChooserAdapter) list.getAdapter() : null;
			for (int position = 0; adapter != null && position < adapter.getCount(); position++) {
				if (name.equals(adapter.getService(position).getN())) {
					// A fresh row from getView is enough for the item click to fire; the position
					// is also passed as the id.
					list.performItemClick(adapter.getView(position, null, list), position, position);
					shadowOf(Looper.getMainLooper()).idle();
					return;
				}
			}
			Thread.sleep(50);
		}
		throw new AssertionError("no service " + name + " in the chooser");
	}
}
