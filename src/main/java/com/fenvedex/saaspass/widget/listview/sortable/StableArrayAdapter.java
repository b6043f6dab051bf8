/*
 * Adapts a list of MainMenu entries into single-text rows for a reorderable menu list. The
 * constructor records each entry's type against its starting index. getItemId looks that index up
 * by type, so an entry keeps the same id wherever it moves, and hasStableIds declares this to the
 * list view. getView builds each row and writes the row's current position back into the entry
 * with setSort. It also hides selected entries while keeping their space, and adds a sorting icon
 * plus, for sections whose visibility is stored in MenuSectionVisibilityValuesPref, a show or hide
 * icon chosen from the stored flag.
 */
package com.fenvedex.saaspass.widget.listview.sortable;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.fenvedex.saaspass.R;
import com.fenvedex.saaspass.db.preferences.MenuSectionVisibilityValuesPref;
import com.fenvedex.saaspass.model.MainMenu;

import java.util.HashMap;
import java.util.List;

/**
 * Extends ArrayAdapter so getItem and getCount read the adapter's own list, whose order changes as
 * entries move. In this class the id map below is filled only in the constructor, so it keeps the
 * starting order.
 */
public class StableArrayAdapter extends ArrayAdapter<MainMenu>
{
	/**
	 * Maps an entry's type to the index it had in the list passed to the constructor. For types A,
	 * B, C it holds A to 0, B to 1 and C to 2, and these numbers serve as the item ids.
	 */
	HashMap<String, Integer> mIdMap = new HashMap<String, Integer>();
	/**
	 * Obtained once from the context's system service and reused for every row that getView
	 * inflates.
	 */
	final LayoutInflater inflater;
	/**
	 * Returned by getItemId for a position outside the map's range; the int widens to the long
	 * return type.
	 */
	final int INVALID_ID = -1;
	
	/**
	 * Hands the list to ArrayAdapter, which serves it as the adapter's data, then numbers the
	 * entries in their given order. If two entries share a type, the later index replaces the
	 * earlier one in the map.
	 */
	public StableArrayAdapter(Context context, int textViewResourceId, List<MainMenu> objects)
	{
		super(context, textViewResourceId, objects);
		
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		for (int i = 0 ; i < objects.size() ; ++i) 
			mIdMap.put(objects.get(i).getType(), i);
	}

	/**
	 * Looks up the id by the entry's type rather than returning the position, so after a move the
	 * id follows the entry. With the A, B, C example above, moving C to the top makes getItemId(0)
	 * return 2 and getItemId(1) return 0. The range check uses the map's size, which equals
	 * getCount while every type is distinct.
	 */
	@Override
	public long getItemId(int position) 
	{
		if (position < 0 || position >= mIdMap.size()) return INVALID_ID;
		MainMenu item = getItem(position);
		return mIdMap.get(item.getType());
	}

	/**
	 * Tells the list view that an id stays with its entry across data changes. This holds because
	 * getItemId derives ids from types, not positions.
	 */
	@Override
	public boolean hasStableIds()
	{
		return true;
	}
	
	/**
	 * Inflates a fresh row on each call and does not use convertView, so each row gets the layout
	 * chosen for its own position. Both layouts must have a TextView as their root view, because
	 * of the cast further down.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		View view;
		
		// The final row, at getCount() - 1, takes the last-item layout, and every other row takes
		// the plain text layout. With five entries only position 4 uses the last-item layout.
		if (position == (getCount() - 1))
		{
			view = inflater.inflate(R.layout.simple_list_text_view_last_item, parent, false);
		}
		else
		{
			view = inflater.inflate(R.layout.text_view, parent, false);
		}
		
		// A selected entry is set to INVISIBLE rather than GONE, so its row still takes up its
		// height in the list while showing nothing.
		if(getItem(position).isSelected()){
			view.setVisibility(View.INVISIBLE);
		}else{
			view.setVisibility(View.VISIBLE);
			// Only visible rows other than the last get a white background; the last row keeps
			// whatever background its own layout defines.
			if(position!=(getCount() - 1)){
				view.setBackgroundResource(R.color.white);
			}
		}
		
		// Records the row's current position in the entry each time the row is drawn, so the
		// entry's sort value tracks the adapter's order. An entry drawn at position 3 gets sort 3
		// even if it started at 0. Because this happens during rendering, an entry that has not
		// been drawn since a move keeps its old value.
		getItem(position).setSort(position);
		
		TextView textView = (TextView) view;
		// The title is built from the entry using the context. The checks below match rows by this
		// displayed text against string resources, not by the entry's type.
		textView.setText(getItem(position).getTitle(getContext()));
		

		// These four titles get only the sorting icon at the right edge.
		// setCompoundDrawablesWithIntrinsicBounds sets all four sides at once, so left, top and
		// bottom are left empty.
		if(textView.getText().equals(getContext().getResources().getString(R.string.CAPSULE_AUTHENTICATOR_TIT)) ||
		   textView.getText().equals(getContext().getResources().getString(R.string.AUTHENTICATOR_PASSWORD_MANAGER_LBL))|| 
		   textView.getText().equals(getContext().getResources().getString(R.string.CAPSULE_COMPANY_APPLICATIONS_TIT))  ||
	       textView.getText().equals(getContext().getResources().getString(R.string.CAPSULE_SHARED_ACCOUNT_TIT)) )
		{
            // getDrawable with a theme argument exists only from Lollipop, API 21. Older releases
            // take the one-argument form, and both branches load the same drawable; every icon
            // call below repeats this split.
            if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
				textView.setCompoundDrawablesWithIntrinsicBounds(null, null, getContext().getResources().getDrawable(R.drawable.icon_sorting, null), null);
			}else{
				textView.setCompoundDrawablesWithIntrinsicBounds(null, null, getContext().getResources().getDrawable(R.drawable.icon_sorting), null);
			}
		}

		// Sections that can be hidden get a show/hide icon on the left
		if(MenuSectionVisibilityValuesPref.with(getContext())!=null){
		// These blocks run only when MenuSectionVisibilityValuesPref.with returns non-null, and
		// each block reads the preference again for its own flag. For each hideable section the
		// left icon is ic_show when the stored flag is true and ic_hide when it is false. The
		// right icon is the sorting icon in both cases.
		if(textView.getText().equals(getContext().getResources().getString(R.string.CAPSULE_PC_LOGIN_TIT))){
            if(MenuSectionVisibilityValuesPref.with(getContext()).isComputerLoginVisible()==true){
				if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
					textView.setCompoundDrawablesWithIntrinsicBounds(getContext().getResources().getDrawable(R.drawable.ic_show, null), null, getContext().getResources().getDrawable(R.drawable.icon_sorting, null), null);
				}else {
					textView.setCompoundDrawablesWithIntrinsicBounds(getContext().getResources().getDrawable(R.drawable.ic_show), null, getContext().getResources().getDrawable(R.drawable.icon_sorting), null);
				}
			}else{
				if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
					textView.setCompoundDrawablesWithIntrinsicBounds(getContext().getResources().getDrawable(R.drawable.ic_hide, null), null, getContext().getResources().getDrawable(R.drawable.icon_sorting, null), null);
				}else {
					textView.setCompoundDrawablesWithIntrinsicBounds(getContext().getResources().getDrawable(R.drawable.ic_hide), null, getContext().getResources().getDrawable(R.drawable.icon_sorting), null);
				}
			}
		}
		// Same show or hide pattern, keyed on the locker page title and the secure-notes
		// visibility flag.
		if(textView.getText().equals(getContext().getResources().getString(R.string.LOCKER_PAGE_TEXT))){
			if(MenuSectionVisibilityValuesPref.with(getContext()).isSecureNotesVisible()==true){
				if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
					textView.setCompoundDrawablesWithIntrinsicBounds(getContext().getResources().getDrawable(R.drawable.ic_show, null), null, getContext().getResources().getDrawable(R.drawable.icon_sorting, null), null);
				}else{
					textView.setCompoundDrawablesWithIntrinsicBounds(getContext().getResources().getDrawable(R.drawable.ic_show), null, getContext().getResources().getDrawable(R.drawable.icon_sorting), null);
				}
			}else {
				if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
					textView.setCompoundDrawablesWithIntrinsicBounds(getContext().getResources().getDrawable(R.drawable.ic_hide, null), null, getContext().getResources().getDrawable(R.drawable.icon_sorting, null), null);
				}else{
					textView.setCompoundDrawablesWithIntrinsicBounds(getContext().getResources().getDrawable(R.drawable.ic_hide), null, getContext().getResources().getDrawable(R.drawable.icon_sorting), null);
				}
			}
		}
		// Same pattern, keyed on the password generator title and its visibility flag.
		if(textView.getText().equals(getContext().getResources().getString(R.string.PASSWORD_GENERATOR_TXT))){
			if(MenuSectionVisibilityValuesPref.with(getContext()).isPasswordGeneratorVisible()==true){
				if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
					textView.setCompoundDrawablesWithIntrinsicBounds(getContext().getResources().getDrawable(R.drawable.ic_show, null), null, getContext().getResources().getDrawable(R.drawable.icon_sorting, null), null);
				}else{
					textView.setCompoundDrawablesWithIntrinsicBounds(getContext().getResources().getDrawable(R.drawable.ic_show), null, getContext().getResources().getDrawable(R.drawable.icon_sorting), null);
				}
			}else{
				if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
					textView.setCompoundDrawablesWithIntrinsicBounds(getContext().getResources().getDrawable(R.drawable.ic_hide, null), null, getContext().getResources().getDrawable(R.drawable.icon_sorting, null), null);
				}else {
					textView.setCompoundDrawablesWithIntrinsicBounds(getContext().getResources().getDrawable(R.drawable.ic_hide), null, getContext().getResources().getDrawable(R.drawable.icon_sorting), null);
				}
			}
		}

			// Same pattern, keyed on the security checkup title and its visibility flag.
			if(textView.getText().equals(getContext().getResources().getString(R.string.SECURITY_CHECKUP_TEXT))){
				if(MenuSectionVisibilityValuesPref.with(getContext()).isSecurityCheckUpVisible()==true){
					if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
						textView.setCompoundDrawablesWithIntrinsicBounds(getContext().getResources().getDrawable(R.drawable.ic_show, null), null, getContext().getResources().getDrawable(R.drawable.icon_sorting, null), null);
					}else{
						textView.setCompoundDrawablesWithIntrinsicBounds(getContext().getResources().getDrawable(R.drawable.ic_show), null, getContext().getResources().getDrawable(R.drawable.icon_sorting), null);
					}
				}else{
					if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
						textView.setCompoundDrawablesWithIntrinsicBounds(getContext().getResources().getDrawable(R.drawable.ic_hide, null), null, getContext().getResources().getDrawable(R.drawable.icon_sorting, null), null);
					}else {
						textView.setCompoundDrawablesWithIntrinsicBounds(getContext().getResources().getDrawable(R.drawable.ic_hide), null, getContext().getResources().getDrawable(R.drawable.icon_sorting), null);
					}
				}
			}

		// Same pattern, keyed on the OTP title and its visibility flag.
		if(textView.getText().equals(getContext().getResources().getString(R.string.CAPSULE_OTP_TIT))){
			if(MenuSectionVisibilityValuesPref.with(getContext()).isOTPVisible()==true){
				if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
					textView.setCompoundDrawablesWithIntrinsicBounds(getContext().getResources().getDrawable(R.drawable.ic_show, null), null, getContext().getResources().getDrawable(R.drawable.icon_sorting, null), null);
				}else{
					textView.setCompoundDrawablesWithIntrinsicBounds(getContext().getResources().getDrawable(R.drawable.ic_show), null, getContext().getResources().getDrawable(R.drawable.icon_sorting), null);
				}
			}else{
				if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
					textView.setCompoundDrawablesWithIntrinsicBounds(getContext().getResources().getDrawable(R.drawable.ic_hide, null), null, getContext().getResources().getDrawable(R.drawable.icon_sorting, null), null);
				}else {
					textView.setCompoundDrawablesWithIntrinsicBounds(getContext().getResources().getDrawable(R.drawable.ic_hide), null, getContext().getResources().getDrawable(R.drawable.icon_sorting), null);
				}
			}
		}
		// Same pattern, keyed on the proximity title and its visibility flag.
		if(textView.getText().equals(getContext().getResources().getString(R.string.PROXIMITY_TIT))){
			if(MenuSectionVisibilityValuesPref.with(getContext()).isProximityVisible()==true){
				if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
					textView.setCompoundDrawablesWithIntrinsicBounds(getContext().getResources().getDrawable(R.drawable.ic_show, null), null, getContext().getResources().getDrawable(R.drawable.icon_sorting, null), null);
				}else{
					textView.setCompoundDrawablesWithIntrinsicBounds(getContext().getResources().getDrawable(R.drawable.ic_show), null, getContext().getResources().getDrawable(R.drawable.icon_sorting), null);
				}
			}else{
				if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
					textView.setCompoundDrawablesWithIntrinsicBounds(getContext().getResources().getDrawable(R.drawable.ic_hide, null), null, getContext().getResources().getDrawable(R.drawable.icon_sorting, null), null);
				}else {
					textView.setCompoundDrawablesWithIntrinsicBounds(getContext().getResources().getDrawable(R.drawable.ic_hide), null, getContext().getResources().getDrawable(R.drawable.icon_sorting), null);
				}
			}
		}
		// Same pattern, keyed on the email title and its visibility flag.
		if(textView.getText().equals(getContext().getResources().getString(R.string.CAPSULE_EMAIL_TIT))){
			if(MenuSectionVisibilityValuesPref.with(getContext()).isEmailVisible()==true){
				if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
					textView.setCompoundDrawablesWithIntrinsicBounds(getContext().getResources().getDrawable(R.drawable.ic_show, null), null, getContext().getResources().getDrawable(R.drawable.icon_sorting, null), null);
				}else{
					textView.setCompoundDrawablesWithIntrinsicBounds(getContext().getResources().getDrawable(R.drawable.ic_show), null, getContext().getResources().getDrawable(R.drawable.icon_sorting), null);
				}
			}else{
				if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
					textView.setCompoundDrawablesWithIntrinsicBounds(getContext().getResources().getDrawable(R.drawable.ic_hide, null), null, getContext().getResources().getDrawable(R.drawable.icon_sorting, null), null);
				}else {
					textView.setCompoundDrawablesWithIntrinsicBounds(getContext().getResources().getDrawable(R.drawable.ic_hide), null, getContext().getResources().getDrawable(R.drawable.icon_sorting), null);
				}
			}
		}
		// Same pattern, keyed on the registration profile title and isSaasPassProfileVisible.
		if(textView.getText().equals(getContext().getResources().getString(R.string.CAPSULE_REGISTRATION_PROFILE_TIT))){
			if(MenuSectionVisibilityValuesPref.with(getContext()).isSaasPassProfileVisible()==true){
				if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
					textView.setCompoundDrawablesWithIntrinsicBounds(getContext().getResources().getDrawable(R.drawable.ic_show, null), null, getContext().getResources().getDrawable(R.drawable.icon_sorting, null), null);
				}else{
					textView.setCompoundDrawablesWithIntrinsicBounds(getContext().getResources().getDrawable(R.drawable.ic_show), null, getContext().getResources().getDrawable(R.drawable.icon_sorting), null);
				}
			}else{
				if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
					textView.setCompoundDrawablesWithIntrinsicBounds(getContext().getResources().getDrawable(R.drawable.ic_hide, null), null, getContext().getResources().getDrawable(R.drawable.icon_sorting, null), null);
				}else {
					textView.setCompoundDrawablesWithIntrinsicBounds(getContext().getResources().getDrawable(R.drawable.ic_hide), null, getContext().getResources().getDrawable(R.drawable.icon_sorting), null);
				}
			}
		}
		// Same pattern, keyed on the company registration title and the company sign-up flag.
		if(textView.getText().equals(getContext().getResources().getString(R.string.COMPANY_REGISTRATION_TIT))){
			if(MenuSectionVisibilityValuesPref.with(getContext()).isCompanySignUpVisible()==true){
				if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
					textView.setCompoundDrawablesWithIntrinsicBounds(getContext().getResources().getDrawable(R.drawable.ic_show, null), null, getContext().getResources().getDrawable(R.drawable.icon_sorting, null), null);
				}else{
					textView.setCompoundDrawablesWithIntrinsicBounds(getContext().getResources().getDrawable(R.drawable.ic_show), null, getContext().getResources().getDrawable(R.drawable.icon_sorting), null);
				}
			}else{
				if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
					textView.setCompoundDrawablesWithIntrinsicBounds(getContext().getResources().getDrawable(R.drawable.ic_hide, null), null, getContext().getResources().getDrawable(R.drawable.icon_sorting, null), null);
				}else {
					textView.setCompoundDrawablesWithIntrinsicBounds(getContext().getResources().getDrawable(R.drawable.ic_hide), null, getContext().getResources().getDrawable(R.drawable.icon_sorting), null);
				}
			}
		}

		// Same pattern, keyed on the mobile number title and its visibility flag.
		if(textView.getText().equals(getContext().getResources().getString(R.string.CAPSULE_MOBILE_NUMBER_TIT))){
			if(MenuSectionVisibilityValuesPref.with(getContext()).isMobileNumberVisible()==true){
				if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
					textView.setCompoundDrawablesWithIntrinsicBounds(getContext().getResources().getDrawable(R.drawable.ic_show, null), null, getContext().getResources().getDrawable(R.drawable.icon_sorting, null), null);
				}else{
					textView.setCompoundDrawablesWithIntrinsicBounds(getContext().getResources().getDrawable(R.drawable.ic_show), null, getContext().getResources().getDrawable(R.drawable.icon_sorting), null);
				}
			}else{
				if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
					textView.setCompoundDrawablesWithIntrinsicBounds(getContext().getResources().getDrawable(R.drawable.ic_hide, null), null, getContext().getResources().getDrawable(R.drawable.icon_sorting, null), null);
				}else {
					textView.setCompoundDrawablesWithIntrinsicBounds(getContext().getResources().getDrawable(R.drawable.ic_hide), null, getContext().getResources().getDrawable(R.drawable.icon_sorting), null);
				}
			}
		}



	}

		// A row whose title matches none of the checks keeps whatever compound drawables its
		// layout defines, since nothing above sets them for it.
		return view;
	}
	  
}
