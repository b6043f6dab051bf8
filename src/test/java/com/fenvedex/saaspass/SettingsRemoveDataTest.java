/*
 * Adds an e-mail address from the main menu, then removes it through Settings › Remove data.
 * Afterwards it checks that the device has no e-mail addresses left. The address added first is
 * the only one, so row 0 of the e-mail list in the remove-data fragment is the one removed.
 */
package com.fenvedex.saaspass;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import androidx.fragment.app.FragmentActivity;

import com.fenvedex.saaspass.adapters.menuscreen.viewholders.EmailTitleViewHolder;
import com.fenvedex.saaspass.db.DBController;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Remove data (job 49): Settings › Remove data asks for the PIN, then lists the user's data by kind; removing an
 * e-mail address there and confirming sends EMAIL_DELETE, and the address is gone from the device.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class SettingsRemoveDataTest {

	private AppHarness harness;

	@After
	public void close() throws Exception {
		harness.close();
	}

	@Test
	public void removeEmailAddress() throws Exception {
		harness = new AppHarness();
		harness.firstRun();
		harness.unlock();
		harness.clickMenuRow(EmailTitleViewHolder.class, null);
		EmailAddressAddActivity add = (EmailAddressAddActivity) harness.await(EmailAddressAddActivity.class);
		((EditText) add.findViewById(R.id.email_address_add)).setText("jane.doe@example.com");
		harness.click(R.id.add_new_email_submit);
		harness.awaitToast(harness.app.getString(R.string.EMAIL_ADDED_TEXT));
		harness.await(MenuScreenActivity.class);

		harness.click(R.id.imageView1);
		harness.await(SettingsActivity.class);
		harness.clickListRow(R.id.settings_list, harness.app.getString(R.string.SETTINGS_LIST_REMOVE_DATA));
		harness.await(EnterPinActivity.class);
		harness.typePin(AppHarness.PIN);
		FragmentActivity removeData = (FragmentActivity) harness.await(SettingsRemoveDataActivity.class);
		// Idling runs the posted fragment work, so fragmentRemoveEmails has its view before
		// findFragmentById reads it.
		shadowOf(Looper.getMainLooper()).idle();
		ListView emails = removeData.getSupportFragmentManager().findFragmentById(R.id.fragmentRemoveEmails)
				.getView().findViewById(R.id.lvRemoveEmail);
		// Builds row 0 from the adapter and taps its img1 icon, which opens the yes/no
		// confirmation clicked next.
		emails.getAdapter().getView(0, null, emails).findViewById(R.id.img1).performClick();
		harness.clickDialogButton(R.id.button_yes);
		harness.awaitToast(harness.app.getString(R.string.EMAIL_DELETE_TEXT));
		// An empty local list confirms the removal reached the device, not only the backend.
		assertTrue(DBController.getAllEmails(harness.app).isEmpty());
	}
}
