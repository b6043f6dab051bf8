/*
 * Lets the user reorder the main menu in a draggable list and saves that order as JSON in shared
 * preferences. init reads the stored ordering from Engine. It drops Company Apps when the menu
 * screen data has no accounts and drops Shared Accounts when it has no shared accounts,
 * remembering their stored indices. It then appends an informational footer row and captures the
 * current section visibility preferences. Saving and pressing back both strip the footer and put
 * any dropped entries back at their remembered indices, so the written ordering still holds the
 * hidden entries. Back also compares the rebuilt list and the visibility preferences with the
 * stored state, and asks before leaving if anything changed.
 */
package com.fenvedex.saaspass;

import android.content.Intent;
import android.gesture.GestureOverlayView;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;

import com.google.gson.Gson;
import com.fenvedex.saaspass.controlers.DialogControler;
import com.fenvedex.saaspass.controlers.Engine;
import com.fenvedex.saaspass.controlers.SPController;
import com.fenvedex.saaspass.db.DBController;
import com.fenvedex.saaspass.db.preferences.MenuSectionVisibilityValuesPref;
import com.fenvedex.saaspass.dialogs.SuccessDialog;
import com.fenvedex.saaspass.dialogs.WarningDialogEditForms;
import com.fenvedex.saaspass.dialogs.clicks.DiscardChanges;
import com.fenvedex.saaspass.dialogs.clicks.SaveMenuOrdering;
import com.fenvedex.saaspass.enums.MenuItemType;
import com.fenvedex.saaspass.model.Account;
import com.fenvedex.saaspass.model.MainMenu;
import com.fenvedex.saaspass.model.MenuScreenData;
import com.fenvedex.saaspass.model.SharedAccounts;
import com.fenvedex.saaspass.widget.listview.sortable.DynamicListView;
import com.fenvedex.saaspass.widget.listview.sortable.StableArrayAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * This class is Custom Menu Options Class
 * 
 * */
public final class SettingsCustomMenuActivity extends BaseActivity {
	/**
	 * Sortable list whose item list is read back on save and on back; while the screen is open its
	 * last row is the footer.
	 */
	private DynamicListView listMenus;
	/**
	 * Adapter built over the same ordering list that init hands to listMenus.
	 */
	private StableArrayAdapter menuAdapter;
	private ImageButton btSave;
	private ArrayList<MainMenu> arrayListMenus;
	/**
	 * Set when Company Apps or Shared Accounts was removed from the shown list because it has
	 * nothing to show. Save and back reinsert an entry only when its flag is set.
	 */
	boolean isCAPositionSaved = false, isSAPositionSaved = false;
	/**
	 * Indices of the two entries in the stored ordering before any removal. Each keeps the last
	 * matching index, and stays 0 when no title matches.
	 */
	private int cAPosition = 0, sAPosition = 0;
	/**
	 * Indices used for the actual removals. Shared Accounts is searched after Company Apps is
	 * gone, so [X, CA, SA] gives sAPosition 2 but sAPositionForRemove 1.
	 */
	private int cAPositionForRemove = 0, sAPositionForRemove = 0;
	/**
	 * True once either entry was removed. Together with the footer check, it gates reinsertion on
	 * save and back.
	 */
	private boolean isListModified = false;
	/**
	 * Preference values captured in init, one per recognised section, in list order. They are
	 * compared with visibilityValuesCurrent and handed to DiscardChanges.
	 */
	private List<Boolean> visibilityValuesOriginal = new ArrayList<Boolean>();
	/**
	 * Rebuilt on each back press from the preferences as they are now, in the same section order.
	 */
	private List<Boolean> visibilityValuesCurrent = new ArrayList<Boolean>();

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		// Window features must be requested before content is set, so this precedes super.onCreate
		// and setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		super.onCreate(savedInstanceState);
		setContentView(R.layout.settings_custom_menu_activity);
		setTitleActionBar(getResources().getString(
				R.string.CUSTOMIZE_MAINMENU_PAGE_TIT));
		init();

	}

	/**
	 * This method is initializing data from view .
	 * */
	private void init() {
		listMenus = (DynamicListView) findViewById(R.id.listMenus);
		btSave = (ImageButton) findViewById(R.id.bt_save);
		gesture = (GestureOverlayView) findViewById(R.id.gestureOverlayView1);
		onSwipeView();

		currentActivity = this;
		btSave.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View view) {
				// Works on a shallow clone, so removing the footer and reinserting entries here
				// does not alter the list that listMenus returned.
				ArrayList<MainMenu> mainMenuItemList = (ArrayList<MainMenu>) listMenus
						.getMainMenuItemList().clone();
				// init appends the footer after every menu item, so it is expected as the last
				// row.
				final int footerItemIndex = mainMenuItemList.size() - 1;
				// A dismissed back press may already have done this, in which case the footer is gone.
				final boolean hasFooter = mainMenuItemList.get(footerItemIndex).getTitle(SettingsCustomMenuActivity.this)
						.equals(getString(R.string.CUSTOMIZE_MAINMENU_PAGE_INFO));
				if (hasFooter) {
					mainMenuItemList.remove(footerItemIndex);
				}
				if (isListModified && hasFooter) {
					if (isCAPositionSaved) {
						// Example: stored [A, SA, B, CA, C] gives sAPosition 1 and cAPosition 3,
						// and the shown list is [A, B, C]. CA goes in at index 2, giving [A, B,
						// CA, C]; then SA goes in at 1, restoring [A, SA, B, CA, C].
						final MainMenu positionSaveMenuItem = new MainMenu(
								MenuItemType.APPLICATIONS.name(),
								getString(R.string.CAPSULE_COMPANY_APPLICATIONS_TIT),
								cAPosition);
						// Both positions come from the stored ordering, so Company Apps sits one
						// lower while Shared Accounts, stored before it, is still missing.
						mainMenuItemList.add(isSAPositionSaved && sAPosition < cAPosition
								? cAPosition - 1 : cAPosition, positionSaveMenuItem);
					}
					if (isSAPositionSaved) {
						final MainMenu positionSaveMenuItem = new MainMenu(
								MenuItemType.SHARED_ACCOUNTS.name(),
								getString(R.string.CAPSULE_SHARED_ACCOUNT_TIT),
								sAPosition);
						// Inserted after Company Apps, so sAPosition, a stored index, lands right
						// once every earlier entry is back.
						mainMenuItemList.add(sAPosition, positionSaveMenuItem);
					}
				}
				menuAdapter.notifyDataSetChanged();
				// populating ordering list in Preference
				final Gson gson = new Gson();
				// Writes the rebuilt list, without the footer and with the hidden entries, as a
				// JSON array in "myCustomSharedPrefs". SettingsDefaultLaunchActivity also writes
				// to that file.
				final String menuString = gson.toJson(mainMenuItemList);
				final SPController controller = new SPController(
						currentActivity, "myCustomSharedPrefs");
				controller.save("KEY_VALUE_MAIN_MENU_ORDERING",
						menuString);
				Engine.getInstance().setNeedToUpdateMainMenu(true);
				SuccessDialog.getInstance(currentActivity,
						getString(R.string.PULL_TOREFRESH_SUCCESSFUL));
				final Intent intent = new Intent(currentActivity,
						ReorderMainMenuActivity.class);
				// With CLEAR_TOP, an existing ReorderMainMenuActivity in the task is brought
				// forward and the activities above it are cleared, instead of a new copy being
				// stacked.
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

				// pass this value to ReorderActivity
				intent.putExtra(
						ReorderMainMenuActivity.EXTRA_IS_FROM_MAIN_ACTIVITY,
						SettingsCustomMenuActivity.this.getIntent()
								.getBooleanExtra(
										ReorderMainMenuActivity.EXTRA_IS_FROM_MAIN_ACTIVITY,
										false));

				currentActivity.startActivity(intent);
				// Finishing keeps this screen off the back stack. The transition call after it
				// sets the animation for this switch.
				currentActivity.finish();
				overridePendingTransition(R.anim.push_left_out,
						R.anim.push_left_in);
			}
		});
		// Reads the stored ordering and writes it straight back through Engine, before anything is
		// removed from it.
		final ArrayList<MainMenu> menuOrdering = Engine.getInstance()
				.getMenuOrdering(this);
		Engine.getInstance().setMenuOrdering(getApplicationContext(),
				menuOrdering);

		final MenuScreenData menuScreenData = DBController
				.getMenuScreenData(getApplicationContext());

		final List<SharedAccounts> sharedAccounts = menuScreenData
				.getSharedAccounts();
		final List<Account> listAccounts = menuScreenData.getListAccounts();

		// Titles are matched against localized string resources, so finding an entry depends on
		// getTitle returning exactly that string.
		int index = 0;
		// find position of companyAppsMenu and SAMenu
		for (final MainMenu mainMenu : menuOrdering) {

			if (mainMenu.getTitle(this).equals(
					getString(R.string.CAPSULE_COMPANY_APPLICATIONS_TIT))) {
				cAPosition = index;
			}
			if (mainMenu.getTitle(this).equals(
					getString(R.string.CAPSULE_SHARED_ACCOUNT_TIT))) {
				sAPosition = index;
			}
			index++;
		}
		// if list of CA or SA is empty CA or SA is not showing

		if (listAccounts.size() == 0) {
			int index1 = 0;
			for (final MainMenu mainMenu : menuOrdering) {

				if (mainMenu.getTitle(this).equals(
						getString(R.string.CAPSULE_COMPANY_APPLICATIONS_TIT))) {
					cAPositionForRemove = index1;
				}
				index1++;
			}
			isCAPositionSaved = true;

			menuOrdering.remove(cAPositionForRemove);
			isListModified = true;
		}
		// Runs after any Company Apps removal, so the index found here refers to the already
		// shortened list.
		if (sharedAccounts.size() == 0) {
			int index1 = 0;
			for (final MainMenu mainMenu : menuOrdering) {

				if (mainMenu.getTitle(this).equals(
						getString(R.string.CAPSULE_SHARED_ACCOUNT_TIT))) {
					sAPositionForRemove = index1;
				}
				index1++;
			}
			isSAPositionSaved = true;

			menuOrdering.remove(sAPositionForRemove);
			isListModified = true;
		}

		// The footer is recognised by this title when it is the last row. Save and back remove it
		// before anything is stored or compared.
		final MainMenu footerItem = new MainMenu(
				MenuItemType.UNDEFINED.name(), getString(R.string.CUSTOMIZE_MAINMENU_PAGE_INFO), 10);
		// Both branches do the same work: append the footer, build the adapter over this list, and
		// give the same list to listMenus.
		if (isListModified) {

			menuOrdering.add(footerItem);
			menuAdapter = new StableArrayAdapter(this, R.layout.text_view,
					menuOrdering);
			listMenus.setMainMenuItemList(menuOrdering);
		} else {
			menuOrdering.add(footerItem);
			menuAdapter = new StableArrayAdapter(this, R.layout.text_view,
					menuOrdering);
			listMenus.setMainMenuItemList(menuOrdering);
		}
		listMenus.setAdapter(menuAdapter);
		menuAdapter.notifyDataSetChanged();

		// get visibility values from preferences
		visibilityValuesOriginal = new ArrayList<Boolean>();
		// Iterates the shown list, so the values follow on-screen order. The footer and any title
		// not matched below add nothing.
		for (int i = 0; i < menuOrdering.size(); i++) {

			if (menuOrdering.get(i).getTitle(SettingsCustomMenuActivity.this)
					.equals(getResources().getString(
							R.string.CAPSULE_PC_LOGIN_TIT))) {
				visibilityValuesOriginal.add(MenuSectionVisibilityValuesPref
						.with(SettingsCustomMenuActivity.this)
						.isComputerLoginVisible());
			}
			if (menuOrdering.get(i).getTitle(SettingsCustomMenuActivity.this)
					.equals(getResources().getString(R.string.LOCKER_PAGE_TEXT))) {
				visibilityValuesOriginal.add(MenuSectionVisibilityValuesPref
						.with(SettingsCustomMenuActivity.this)
						.isSecureNotesVisible());
			}
			if (menuOrdering.get(i).getTitle(SettingsCustomMenuActivity.this)
					.equals(getResources().getString(
							R.string.PASSWORD_GENERATOR_TXT))) {
				visibilityValuesOriginal.add(MenuSectionVisibilityValuesPref
						.with(SettingsCustomMenuActivity.this)
						.isPasswordGeneratorVisible());
			}
			if (menuOrdering.get(i).getTitle(SettingsCustomMenuActivity.this)
					.equals(getResources().getString(R.string.CAPSULE_OTP_TIT))) {
				visibilityValuesOriginal.add(MenuSectionVisibilityValuesPref
						.with(SettingsCustomMenuActivity.this).isOTPVisible());
			}
			if (menuOrdering.get(i).getTitle(SettingsCustomMenuActivity.this)
					.equals(getResources().getString(R.string.PROXIMITY_TIT))) {
				visibilityValuesOriginal.add(MenuSectionVisibilityValuesPref
						.with(SettingsCustomMenuActivity.this)
						.isProximityVisible());
			}
			if (menuOrdering.get(i).getTitle(SettingsCustomMenuActivity.this)
					.equals(getResources()
							.getString(R.string.CAPSULE_EMAIL_TIT))) {
				visibilityValuesOriginal.add(MenuSectionVisibilityValuesPref
						.with(SettingsCustomMenuActivity.this).isEmailVisible());
			}
			if (menuOrdering.get(i).getTitle(SettingsCustomMenuActivity.this)
					.equals(getResources().getString(
							R.string.CAPSULE_REGISTRATION_PROFILE_TIT))) {
				visibilityValuesOriginal.add(MenuSectionVisibilityValuesPref
						.with(SettingsCustomMenuActivity.this)
						.isSaasPassProfileVisible());
			}
			if (menuOrdering.get(i).getTitle(SettingsCustomMenuActivity.this)
					.equals(getResources().getString(
							R.string.COMPANY_REGISTRATION_TIT))) {
				visibilityValuesOriginal.add(MenuSectionVisibilityValuesPref
						.with(SettingsCustomMenuActivity.this)
						.isCompanySignUpVisible());
			}
			if (menuOrdering.get(i).getTitle(SettingsCustomMenuActivity.this)
					.equals(getResources().getString(
							R.string.CAPSULE_MOBILE_NUMBER_TIT))) {
				visibilityValuesOriginal.add(MenuSectionVisibilityValuesPref
						.with(SettingsCustomMenuActivity.this)
						.isMobileNumberVisible());
			}
			if (menuOrdering.get(i).getTitle(SettingsCustomMenuActivity.this)
					.equals(getResources().getString(R.string.SECURITY_CHECKUP_TEXT))) {
				visibilityValuesOriginal.add(MenuSectionVisibilityValuesPref
						.with(SettingsCustomMenuActivity.this)
						.isSecurityCheckUpVisible());
			}

		}
	}

	/**
	 * 
	 * This method is to Handles the Back button pressed.
	 * 
	 */
	@Override
	public void onBackPressed() {
		// The stored ordering, used as the reference for detecting reordering below.
		final ArrayList<MainMenu> menuOrdering = Engine.getInstance()
				.getMenuOrdering(this);
		// Not cloned, unlike in the save handler. Removing the footer and reinserting entries
		// change this very list, which is then handed back to listMenus, so a later save or back
		// press finds it already restored.
		ArrayList<MainMenu> mainMenuItemList = listMenus.getMainMenuItemList();
		final int footerItemIndex = mainMenuItemList.size() - 1;
		// An earlier back press may already have done this, in which case the footer is gone.
		final boolean hasFooter = mainMenuItemList.get(footerItemIndex).getTitle(this)
				.equals(getString(R.string.CUSTOMIZE_MAINMENU_PAGE_INFO));
		if (hasFooter) {
			mainMenuItemList.remove(footerItemIndex);
		}
		if (isListModified && hasFooter) {
			if (isCAPositionSaved) {
				final MainMenu positionSaveMenuItem = new MainMenu(
						MenuItemType.APPLICATIONS.name(),
						getString(R.string.CAPSULE_COMPANY_APPLICATIONS_TIT),
						cAPosition);
				// Same rule as in the save handler: Company Apps sits one lower while Shared
				// Accounts, stored before it, is still missing.
				mainMenuItemList.add(isSAPositionSaved && sAPosition < cAPosition
						? cAPosition - 1 : cAPosition, positionSaveMenuItem);
			}
			if (isSAPositionSaved) {
				final MainMenu positionSaveMenuItem = new MainMenu(
						MenuItemType.SHARED_ACCOUNTS.name(),
						getString(R.string.CAPSULE_SHARED_ACCOUNT_TIT),
						sAPosition);
				mainMenuItemList.add(sAPosition, positionSaveMenuItem);
			}
			listMenus.setMainMenuItemList(mainMenuItemList);
		}
		// Only the listed sections add values. The footer, Company Apps and Shared Accounts
		// therefore never shift the indices compared with visibilityValuesOriginal.
		visibilityValuesCurrent = new ArrayList<Boolean>();
		for (int i = 0; i < menuOrdering.size(); i++) {

			if (menuOrdering.get(i).getTitle(SettingsCustomMenuActivity.this)
					.equals(getResources().getString(
							R.string.CAPSULE_PC_LOGIN_TIT))) {
				visibilityValuesCurrent.add(MenuSectionVisibilityValuesPref
						.with(SettingsCustomMenuActivity.this)
						.isComputerLoginVisible());
			}
			if (menuOrdering.get(i).getTitle(SettingsCustomMenuActivity.this)
					.equals(getResources().getString(R.string.LOCKER_PAGE_TEXT))) {
				visibilityValuesCurrent.add(MenuSectionVisibilityValuesPref
						.with(SettingsCustomMenuActivity.this)
						.isSecureNotesVisible());
			}
			if (menuOrdering.get(i).getTitle(SettingsCustomMenuActivity.this)
					.equals(getResources().getString(
							R.string.PASSWORD_GENERATOR_TXT))) {
				visibilityValuesCurrent.add(MenuSectionVisibilityValuesPref
						.with(SettingsCustomMenuActivity.this)
						.isPasswordGeneratorVisible());
			}
			if (menuOrdering.get(i).getTitle(SettingsCustomMenuActivity.this)
					.equals(getResources().getString(R.string.CAPSULE_OTP_TIT))) {
				visibilityValuesCurrent.add(MenuSectionVisibilityValuesPref
						.with(SettingsCustomMenuActivity.this).isOTPVisible());
			}
			if (menuOrdering.get(i).getTitle(SettingsCustomMenuActivity.this)
					.equals(getResources().getString(R.string.PROXIMITY_TIT))) {
				visibilityValuesCurrent.add(MenuSectionVisibilityValuesPref
						.with(SettingsCustomMenuActivity.this)
						.isProximityVisible());
			}
			if (menuOrdering.get(i).getTitle(SettingsCustomMenuActivity.this)
					.equals(getResources()
							.getString(R.string.CAPSULE_EMAIL_TIT))) {
				visibilityValuesCurrent.add(MenuSectionVisibilityValuesPref
						.with(SettingsCustomMenuActivity.this).isEmailVisible());
			}
			if (menuOrdering.get(i).getTitle(SettingsCustomMenuActivity.this)
					.equals(getResources().getString(
							R.string.CAPSULE_REGISTRATION_PROFILE_TIT))) {
				visibilityValuesCurrent.add(MenuSectionVisibilityValuesPref
						.with(SettingsCustomMenuActivity.this)
						.isSaasPassProfileVisible());
			}
			if (menuOrdering.get(i).getTitle(SettingsCustomMenuActivity.this)
					.equals(getResources().getString(
							R.string.COMPANY_REGISTRATION_TIT))) {
				visibilityValuesCurrent.add(MenuSectionVisibilityValuesPref
						.with(SettingsCustomMenuActivity.this)
						.isCompanySignUpVisible());
			}
			if (menuOrdering.get(i).getTitle(SettingsCustomMenuActivity.this)
					.equals(getResources().getString(
							R.string.CAPSULE_MOBILE_NUMBER_TIT))) {
				visibilityValuesCurrent.add(MenuSectionVisibilityValuesPref
						.with(SettingsCustomMenuActivity.this)
						.isMobileNumberVisible());
			}
			if (menuOrdering.get(i).getTitle(SettingsCustomMenuActivity.this)
					.equals(getResources().getString(R.string.SECURITY_CHECKUP_TEXT))) {
				visibilityValuesCurrent.add(MenuSectionVisibilityValuesPref
						.with(SettingsCustomMenuActivity.this)
						.isSecurityCheckUpVisible());
			}
		}
		// Compares titles position by position between the stored order and the edited order.
		// Stored [A, B, C] against edited [B, A, C] mismatches at indices 0 and 1, and either
		// mismatch marks the form as edited.
		for (int i = 0; i < menuOrdering.size(); i++) {

			if (!menuOrdering.get(i).getTitle(getApplicationContext())
					.equals(mainMenuItemList.get(i)
							.getTitle(getApplicationContext()))) {
				setIsEditForms(true);
			}
		}

		// Any section whose visibility preference now differs from its value when the screen
		// opened also counts as an edit.
		for (int i = 0; i < visibilityValuesOriginal.size(); i++) {
			if (visibilityValuesOriginal.get(i).booleanValue() != visibilityValuesCurrent
					.get(i).booleanValue()) {
				setIsEditForms(true);
			}
		}

		// With edits, the warning dialog offers saving through SaveMenuOrdering or discarding
		// through DiscardChanges, which gets the original visibility values. Without edits, back
		// proceeds normally.
		if (isEditForms()) {
			final WarningDialogEditForms dialog = WarningDialogEditForms
					.getInstance(
							getString(R.string.REMOVE_DATA_WARNING_TIT),
							getString(R.string.UNSAVED_CHANGES_MSG));
			// listens for positive click
			dialog.setOnPositiveClick(new SaveMenuOrdering(listMenus,
					menuAdapter));
			// listens for negative click
			dialog.setOnDiscardClick(new DiscardChanges(
					visibilityValuesOriginal));

			DialogControler.showDialog(currentActivity, dialog);

		} else {
			super.onBackPressed();
		}
	}
}
