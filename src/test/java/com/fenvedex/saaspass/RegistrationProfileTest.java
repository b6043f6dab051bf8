/*
 * Walks the profile features end to end. It sets up a verified address through the backend, then
 * creates a profile named Work on it and fills in the profile's extended and basic info. Next it
 * turns off Work's default flag, opens Work from the menu, imports a second profile, and deletes
 * Work from Settings. waitForInit gates the screens that bind their views in the background. Each
 * save is confirmed first by its toast, then in the local database through profile(name). Each
 * profile screen is finished so that the menu is on top for the next row tap.
 */
package com.fenvedex.saaspass;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DialogFragment;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.fenvedex.saaspass.adapters.menuscreen.viewholders.ProfileItemViewHolder;
import com.fenvedex.saaspass.adapters.menuscreen.viewholders.ProfileTitleViewHolder;
import com.fenvedex.saaspass.controlers.CertificateSigner;
import com.fenvedex.saaspass.db.DBController;
import com.fenvedex.saaspass.model.Profile;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Registration profiles (job 30): the menu's Profiles header creates a profile on a verified e-mail
 * (PROFILE_ADD), whose screen edits its basic and extended info (PROFILE_PERSONAL_EDIT,
 * PROFILE_EXTENDED_INFO_EDIT) and its default flag (PROFILE_SET_IS_DEFAULT); the profile shows in the menu;
 * a profile is imported from Facebook (PROFILE_FACEBOOK_ADD); Settings › Remove data deletes one (PROFILE_DELETE).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class RegistrationProfileTest {

	private AppHarness harness;

	@After
	public void close() throws Exception {
		harness.close();
	}

	@Test
	public void createEditMakeDefaultImportAndDeleteProfiles() throws Exception {
		harness = new AppHarness();
		harness.firstRun();
		// The backend keys its user data by the ID registered for this device's client ID.
		String saaspassId = harness.backend.saaspassId(CertificateSigner.getInstance().getClientID(harness.app));
		// a verified address of the user, which a profile needs
		harness.backend.fromOtherDevice(saaspassId, "emailCreator", "{\"email\":\"jane.doe@example.com\"}");
		harness.backend.verifyEmail(saaspassId, "jane.doe@example.com");
		Activity menu = harness.unlock();
		// The first-run walkthrough dialog is found by its tag and dismissed through its button
		// before the menu is used.
		DialogFragment walkthrough = (DialogFragment) menu.getFragmentManager().findFragmentByTag("explanation_dialog");
		walkthrough.getDialog().findViewById(R.id.button_explanation).performClick();
		// Waits until the verification has reached the local database, so that the address picker
		// below has an entry at index 0.
		harness.awaitBackendChange(saaspassId, () -> !DBController.getVerifiedEmails(harness.app).isEmpty());

		// create
		harness.clickMenuRow(ProfileTitleViewHolder.class, null);
		Activity create = harness.await(NewProfileActivity.class);
		waitForInit(create, R.id.btnSaveProfile);
		harness.click(R.id.emailSelector);
		// Picks the first address in the dialog, which is the only verified one set up above.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		((EditText) create.findViewById(R.id.txtProfileName)).setText("Work");
		harness.click(R.id.btnSaveProfile);
		harness.awaitToast(harness.app.getString(R.string.PROFILE_ADDED_TEXT));
		// After saving, the profile's own screen opens, and the next steps start from it.
		harness.await(NewProfileSaveProfileActivity.class);

		// extended info, first: the new profile has none yet
		harness.click(R.id.listItemExtendedInfo);
		Activity extended = harness.await(ProfileExtendedInfoActivity.class);
		((EditText) extended.findViewById(R.id.editChooseCity)).setText("Berlin");
		harness.click(R.id.bt_save);
		harness.awaitToast(harness.app.getString(R.string.PROFILE_EXTENDED_INFO_UPDATED));
		harness.await(NewProfileSaveProfileActivity.class);

		// basic info
		harness.click(R.id.listItemPersonalInfo);
		Activity basic = harness.await(ProfileBasicInfoActivity.class);
		((EditText) basic.findViewById(R.id.editName)).setText("Jane");
		((EditText) basic.findViewById(R.id.editSurname)).setText("Doe");
		harness.click(R.id.bt_save);
		harness.awaitToast(harness.app.getString(R.string.PROFILE_BASIC_INFO_UPDATED));
		harness.await(NewProfileSaveProfileActivity.class);

		// Read back from the database, so these checks show that both saves were stored and not
		// just displayed.
		Profile work = profile("Work");
		assertEquals("Jane", work.getPersonalInfo().getName());
		assertEquals("Berlin", work.getExtendedInfo().getCity());
		// the user's first profile is the default one; the switch turns that off
		assertTrue(work.isDefault());
		harness.click(R.id.togBtnDefault);
		harness.awaitToast(harness.app.getString(R.string.PROFILE_TURNOFF_DEFAULT_MSG));
		// Read again, because work is a snapshot taken before the toggle.
		assertFalse(profile("Work").isDefault());

		// the profile in the menu
		harness.top().finish();
		harness.awaitReturnTo(MenuScreenActivity.class);
		// Opening the profile from the menu must reach the same screen that followed its creation.
		harness.clickMenuRow(ProfileItemViewHolder.class, "Work");
		harness.await(NewProfileSaveProfileActivity.class);
		harness.top().finish();
		harness.awaitReturnTo(MenuScreenActivity.class);

		// import from Facebook (the stand-in signs in as its local profile, "Sample User")
		harness.clickMenuRow(ProfileTitleViewHolder.class, null);
		// The button waited for here is the import one, not save.
		waitForInit(harness.await(NewProfileActivity.class), R.id.add_new_email_submit);
		harness.click(R.id.add_new_email_submit);
		harness.awaitToast(harness.app.getString(R.string.FACEBOOK_PROFILE_ADDED_TEXT));
		harness.await(NewProfileImportProfileActivity.class);
		// The imported profile is stored with type FACEBOOK under its account's name.
		assertEquals("FACEBOOK", profile("Sample User").getType().name());
		harness.top().finish();
		harness.awaitReturnTo(MenuScreenActivity.class);
		harness.clickMenuRow(ProfileItemViewHolder.class, "Sample User");
		harness.await(NewProfileImportProfileActivity.class);
		harness.top().finish();
		harness.awaitReturnTo(MenuScreenActivity.class);

		// delete: Settings › Remove data, after the PIN
		harness.click(R.id.imageView1);
		harness.await(SettingsActivity.class);
		harness.clickListRow(R.id.settings_list, harness.app.getString(R.string.SETTINGS_LIST_REMOVE_DATA));
		harness.await(EnterPinActivity.class);
		harness.typePin(AppHarness.PIN);
		FragmentActivity removeData = (FragmentActivity) harness.await(SettingsRemoveDataActivity.class);
		// Idles so the fragment builds its list before the list is read.
		shadowOf(Looper.getMainLooper()).idle();
		ListView profiles = removeData.getSupportFragmentManager().findFragmentById(R.id.fragmentRemoveProfiles)
				.getView().findViewById(R.id.lvRemoveEmail);
		// Each row is built with getView; tapping img2 on the row labelled Work starts its
		// removal, which the dialog then confirms.
		for (int position = 0; position < profiles.getAdapter().getCount(); position++) {
			View row = profiles.getAdapter().getView(position, null, profiles);
			if ("Work".equals(((TextView) row.findViewById(R.id.text1)).getText().toString())) {
				row.findViewById(R.id.img2).performClick();
			}
		}
		harness.clickDialogButton(R.id.button_yes);
		harness.awaitToast(harness.app.getString(R.string.PROFILE_DELETED_TEXT));
		// profile returns null once no stored profile has that name.
		assertNull(profile("Work"));
	}

	/**
	 * Searches all stored profiles by name; the first match wins, and null means there is none.
	 */
	private Profile profile(String name) {
		for (Profile profile : DBController.getAllProfiles(harness.app)) {
			if (name.equals(profile.getProfileName())) {
				return profile;
			}
		}
		return null;
	}

	/** The screen binds its views in the background (InitInBackground): waits till its button answers clicks. */
	private static void waitForInit(Activity screen, int button) throws InterruptedException {
		// Waits up to 10 seconds for the background bind to give the button a click listener. On
		// timeout it returns without error, and the following click shows the failure.
		long end = System.currentTimeMillis() + 10000;
		while (!screen.findViewById(button).hasOnClickListeners() && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
	}
}
