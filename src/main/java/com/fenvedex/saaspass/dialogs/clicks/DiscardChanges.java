/*
 * Restores the menu-section visibility preferences to the values saved before editing, then leaves
 * edit mode and closes the current activity. The saved booleans are matched to menu entries by
 * position only. First, four entries are dropped by title from the current menu ordering. Then the
 * title of the i-th remaining entry picks which preference setter receives the i-th saved value.
 */
package com.fenvedex.saaspass.dialogs.clicks;

import android.view.View;

import com.fenvedex.saaspass.BaseActivity;
import com.fenvedex.saaspass.R;
import com.fenvedex.saaspass.controlers.Engine;
import com.fenvedex.saaspass.db.preferences.MenuSectionVisibilityValuesPref;
import com.fenvedex.saaspass.model.MainMenu;

import java.util.ArrayList;
import java.util.List;

public class DiscardChanges extends SuccessClick {
	
	/**
	 * Visibility flags in menu order, counting only the entries left after the four title-matched
	 * removals in onClick; may be null, in which case no preference is restored.
	 */
	private List<Boolean> visibilityValuesOriginal;
	
	public DiscardChanges (List<Boolean> visibilityValuesOriginal){
		this.visibilityValuesOriginal = visibilityValuesOriginal;
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		
		// Titles are compared with localized resource strings, so matching follows the current
		// locale of the activity's resources.
		ArrayList<MainMenu> modsOrdering = Engine.getInstance().getMenuOrdering(getActivity());
		
		// With a null list the restore is skipped, but edit mode is still cleared and the activity
		// still finishes.
		if (visibilityValuesOriginal != null) {
			
			// Removals are collected first and applied afterwards, because removing from
			// modsOrdering while iterating it with for-each would throw
			// ConcurrentModificationException.
			final List<MainMenu> remove = new ArrayList<MainMenu>();
			
			/*
			 * We don't save the state of these menus so they can be
			 * ignored 
			 */
			for (MainMenu m : modsOrdering) {
				
				if (m.getTitle(getActivity()).equals(getActivity().getResources().getString(R.string.CAPSULE_COMPANY_APPLICATIONS_TIT))) {
					remove.add(m);
				}
				if (m.getTitle(getActivity()).equals(getActivity().getResources().getString(R.string.CAPSULE_SHARED_ACCOUNT_TIT))) {
					remove.add(m);
				}
				if (m.getTitle(getActivity()).equals(getActivity().getResources().getString(R.string.CAPSULE_LOGIN_ITEM_TIT))) {
					remove.add(m);
				}
				if (m.getTitle(getActivity()).equals(getActivity().getResources().getString(R.string.CAPSULE_AUTHENTICATOR_TIT))) {
					remove.add(m);
				}
			}			
			
			// Dropping these entries aligns the indices with visibilityValuesOriginal. Example:
			// ordering [OTP, Authenticator, Email] becomes [OTP, Email], so OTP reads index 0 and
			// Email reads index 1.
			modsOrdering.removeAll(remove);
			
			// The saved list must have at least as many entries as the filtered ordering,
			// otherwise get(i) throws IndexOutOfBoundsException; entries whose title matches none
			// of the setters are skipped, but their index is still used up.
			for (int i = 0; i < modsOrdering.size(); i++) {
				if (modsOrdering.get(i).getTitle(getActivity()).equals(getActivity().getResources().getString(R.string.CAPSULE_OTP_TIT))) {
					MenuSectionVisibilityValuesPref.with(getActivity()).setIsOTPVisible(visibilityValuesOriginal.get(i));
				}
				if (modsOrdering.get(i).getTitle(getActivity()).equals(getActivity().getResources().getString(R.string.LOCKER_PAGE_TEXT))) {
					MenuSectionVisibilityValuesPref.with(getActivity()).setIsSecureNotesVisible(visibilityValuesOriginal.get(i));
				}
				if (modsOrdering.get(i).getTitle(getActivity()).equals(getActivity().getResources().getString(R.string.CAPSULE_PC_LOGIN_TIT))) {
					MenuSectionVisibilityValuesPref.with(getActivity()).setIsComputerLoginVisible(visibilityValuesOriginal.get(i));
				}
				if (modsOrdering.get(i).getTitle(getActivity()).equals(getActivity().getResources().getString(R.string.PASSWORD_GENERATOR_TXT))) {
					MenuSectionVisibilityValuesPref.with(getActivity()).setIsPasswordGeneratorVisible(visibilityValuesOriginal.get(i));
				}
				if (modsOrdering.get(i).getTitle(getActivity()).equals(getActivity().getResources().getString(R.string.PROXIMITY_TIT))) {
					MenuSectionVisibilityValuesPref.with(getActivity()).setIsProximityVisible(visibilityValuesOriginal.get(i));
				}
				if (modsOrdering.get(i).getTitle(getActivity()).equals(getActivity().getResources().getString(R.string.CAPSULE_MOBILE_NUMBER_TIT))) {
					MenuSectionVisibilityValuesPref.with(getActivity()).setIsMobileNumberVisible(visibilityValuesOriginal.get(i));
				}
				if (modsOrdering.get(i).getTitle(getActivity()).equals(getActivity().getResources().getString(R.string.CAPSULE_EMAIL_TIT))) {
					MenuSectionVisibilityValuesPref.with(getActivity()).setIsEmailVisible(visibilityValuesOriginal.get(i));
				}
				if (modsOrdering.get(i).getTitle(getActivity()).equals(getActivity().getResources().getString(R.string.CAPSULE_REGISTRATION_PROFILE_TIT))) {
					MenuSectionVisibilityValuesPref.with(getActivity()).setIsSaasPassProfileVisible(visibilityValuesOriginal.get(i));
				}
				if (modsOrdering.get(i).getTitle(getActivity()).equals(getActivity().getResources().getString(R.string.COMPANY_REGISTRATION_TIT))) {
					MenuSectionVisibilityValuesPref.with(getActivity()).setIsCompanySignUpVisible(visibilityValuesOriginal.get(i));
				}
				if (modsOrdering.get(i).getTitle(getActivity()).equals(getActivity().getResources().getString(R.string.SECURITY_CHECKUP_TEXT))) {
					MenuSectionVisibilityValuesPref.with(getActivity()).setIsSecurityCheckUpVisible(visibilityValuesOriginal.get(i));
				}
				
			}
			
		}
		
		// Edit mode is cleared on every path before the activity closes.
		BaseActivity.setIsEditForms(false);
		
		getActivity().finish();
	}
	
	

}
