/*
 * Screen for editing the personal part of a Profile passed in the intent extra "profile_obj":
 * name, surname, username, gender, marital status and date of birth. init binds the views and
 * loads the profile, and initProfileData then fills them, in that order. The gender, marital
 * status and date pickers record what the user chooses in selectedGenderItem, selectedMaritialItem
 * and selectedDate. The save button copies those choices and the text fields into pInfo and sends
 * a PROFILE_PERSONAL_EDIT request through Connection. The back key first runs isEditInfoNotSaved
 * and offers to save or discard.
 */
package com.fenvedex.saaspass;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.gesture.GestureOverlayView;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenvedex.saaspass.controlers.Connection;
import com.fenvedex.saaspass.controlers.DialogControler;
import com.fenvedex.saaspass.controlers.Engine;
import com.fenvedex.saaspass.dialogs.SuccessDialog;
import com.fenvedex.saaspass.dialogs.WarningDialogEditForms;
import com.fenvedex.saaspass.dialogs.clicks.DiscardChanges;
import com.fenvedex.saaspass.dialogs.clicks.SaveProfileBaseInfo;
import com.fenvedex.saaspass.dialogs.toasts.ProfilePersonalEditShow;
import com.fenvedex.saaspass.enums.Gender;
import com.fenvedex.saaspass.enums.MaritalStatus;
import com.fenvedex.saaspass.enums.RequestType;
import com.fenvedex.saaspass.interfaces.ProfileListener;
import com.fenvedex.saaspass.model.PersonalInfo;
import com.fenvedex.saaspass.model.Profile;

import java.lang.reflect.Field;
import java.util.Calendar;

public final class ProfileBasicInfoActivity extends BaseActivity implements ProfileListener {
	
	/**
	 * Profile read from the intent; its id goes with every save, and onPersonalInfoChange stores
	 * the edited pInfo back into it.
	 */
	private Profile tmpProfile; 
	
	private PersonalInfo pInfo;
	private RelativeLayout itemGender, itemMartialStatus, itemDateOfBirth;
	private TextView txtGender, txtMartialStatus, txtDateOfBirth, txtDateOfBirthTitle;
	private EditText editName, editSurname, editUsername;
	/**
	 * Display labels for gender, index-aligned with itemsGenderValue: 0 is male, 1 is female.
	 */
	private CharSequence[] itemsGenderText;
	
	/**
	 * Display labels for marital status; index i must match mStatusvalues[i], because the picker
	 * index is turned into an enum name through that array.
	 */
	private CharSequence[] items ;

	/**
	 * Id passed to showDialog so that onCreateDialog builds the date picker.
	 */
	static final int DATE_DIALOG_ID = 999;
	/**
	 * Initial date of the picker, set to today in init.
	 */
	private int year;
	private int month; 
	private int day;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		// A window feature has to be requested before any content is set, so this comes before
		// setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE); 
		super.onCreate(savedInstanceState);
		
		// A ColorDrawable of 0 is fully transparent, so the window gets no background of its own.
		getWindow().setBackgroundDrawable(new ColorDrawable(0));
		
		setContentView(R.layout.profile_basic_info);
		
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); // locks the screen rotation  
		setTitleActionBar(getResources().getString(R.string.PROFILE_BASIC_INFO_TIT));
		
		itemsGenderText = new CharSequence[2];
		itemsGenderText[0] = getResources().getString(R.string.GENERIC_GENDER_MALE);
		itemsGenderText[1] = getResources().getString(R.string.GENERIC_GENDER_FEMALE);
		
		// Same order as mStatusvalues; reordering one without the other maps choices to the wrong
		// status.
		items = new String[9];
    	items[0] = getString(R.string.GENERIC_MARITALSTATUS_MARRIED);
    	items[1] = getString(R.string.GENERIC_MARITALSTATUS_SINGLE);
    	items[2] = getString(R.string.GENERIC_MARITALSTATUS_WIDOWED);
    	items[3] = getString(R.string.GENERIC_MARITALSTATUS_SEPERATED);
    	items[4] = getString(R.string.GENERIC_MARITALSTATUS_DIVORCED);
    	items[5] = getString(R.string.GENERIC_MARITALSTATUS_INRELATIONSHIP);
    	items[6] = getString(R.string.GENERIC_MARITALSTATUS_ENGAGED);
    	items[7] = getString(R.string.GENERIC_MARITALSTATUS_INOPENRELATIONSHIP);
    	items[8] = getString(R.string.GENERIC_MARITALSTATUS_COMPLICATED);
		
		// Validates the date, copies the form into pInfo and sends the edit request; the click can
		// only arrive after init has bound the views and loaded pInfo.
		ImageButton updateUser = (ImageButton)findViewById(R.id.bt_save);
		updateUser.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Calendar c = Calendar.getInstance();
				
				// A null selectedDate means no date was picked in this session, so pInfo keeps its
				// stored date.
				if(selectedDate != null){
					pInfo.setDateOfBirth(selectedDate);
					// A date later than now turns the date row red and stops the save before any
					// request is sent; otherwise the row is set back to black.
					if(selectedDate > c.getTimeInMillis()){
						txtDateOfBirthTitle.setTextColor( Color.RED);
						txtDateOfBirth.setTextColor( Color.RED);
						return;
					}
						
					else{
						txtDateOfBirthTitle.setTextColor(getResources().getColor(R.color.black));
						txtDateOfBirth.setTextColor(getResources().getColor(R.color.black));
					}
				}
				
				Integer selectedGender = null;
				if(txtGender.getText().toString().equals(getResources().getString(R.string.GENERIC_GENDER_MALE)) )
					selectedGender = 2;
				if(txtGender.getText().toString().equals(getResources().getString(R.string.GENERIC_GENDER_FEMALE)) )
					selectedGender = 1;
				
				// -1 means nothing was picked; e.g. index 5 becomes "IN_RELATIONSHIP", and valueOf
				// turns that into the enum.
				if(selectedMaritialItem != -1)
					pInfo.setMaritalStatus(MaritalStatus.valueOf(mStatusvalues[selectedMaritialItem].toString()));
				
				if(selectedGenderItem != -1)
					pInfo.setGender(itemsGenderValue[selectedGenderItem].toString());
				
				// Text fields are copied as they are, so an empty field is sent as an empty
				// string.
				pInfo.setName(editName.getText().toString());
				pInfo.setUsername(editUsername.getText().toString());
				pInfo.setSurname(editSurname.getText().toString());
						
				pInfo.setRegistrationProfileID(tmpProfile.getProfileId());
				
				// The request type is passed both to showDialog and as the task argument.
				final Connection requestTask = new Connection(ProfileBasicInfoActivity.this, pInfo);
				requestTask.showDialog(RequestType.PROFILE_PERSONAL_EDIT);
				requestTask.execute(new String[] { RequestType.PROFILE_PERSONAL_EDIT.name()});
				
			}
		});
		
		
		// init must run first: initProfileData reads pInfo and the views that init sets.
		init();
		initProfileData();
		
	}

	/**
	 * Shows the stored values and sets the selection indices from them, so saving without touching
	 * a picker resends the same values.
	 */
	private void initProfileData() {		
		
		if(pInfo != null){
			editUsername.setText(pInfo.getUsername());
			editName.setText(pInfo.getName());
			editSurname.setText(pInfo.getSurname());
			
			// A null or non-positive date counts as not set and shows the choose-birthday prompt.
			if(pInfo.getDateOfBirth() != null && pInfo.getDateOfBirth() > 0L)
				txtDateOfBirth.setText(pInfo.getDateOfBirthString());
			else
				txtDateOfBirth.setText(getResources().getString(R.string.PROFILE_BASIC_INFO_CHOOSE_BIRTHDAY));
			
			// Finds the stored gender string among the enum names; if nothing matches, the label
			// keeps its layout text and selectedGenderItem stays -1.
			if(pInfo.getGender() != null){
				for (int i = 0; i < itemsGenderValue.length; i++) {
					if(itemsGenderValue[i].equals(pInfo.getGender())){
						txtGender.setText(itemsGenderText[i]);
						selectedGenderItem = i;
						break;
					}
				}
			}else
				txtGender.setText(getResources().getString(R.string.PROFILE_BASIC_INFO_CHOOSE_GENDER));
			
			// UNKNOWN is treated like null and shows the prompt; any other status is looked up by
			// enum name in mStatusvalues and its label is shown from items.
			if(pInfo.getMaritalStatus() != null){
				if(!pInfo.getMaritalStatus().equals(MaritalStatus.UNKNOWN)){
					for (int i = 0; i < mStatusvalues.length; i++) {
						if(mStatusvalues[i].equals(pInfo.getMaritalStatus().name())){
							txtMartialStatus.setText(items[i]);
							selectedMaritialItem = i;
							break;
						}
					}
				}else
					txtMartialStatus.setText(getResources().getString(R.string.PROFILE_BASIC_INFO_CHOOSE_MSTATUS));
			}else
				txtMartialStatus.setText(getResources().getString(R.string.PROFILE_BASIC_INFO_CHOOSE_MSTATUS));
			
		}else{
			// Without stored info the fields keep their layout defaults and an empty PersonalInfo
			// is used for the save.
			pInfo = new PersonalInfo();
		}
	}

	/**
	 * Reads the profile, binds the views and click handlers, and sets the picker's start date.
	 */
	private void init() {
		Intent intent = getIntent();
		tmpProfile = intent.getParcelableExtra("profile_obj");
		
		pInfo = tmpProfile.getPersonalInfo();
		
		itemGender = (RelativeLayout)findViewById(R.id.listItemGender);
		txtGender = (TextView)findViewById(R.id.txtGender);
		
		itemMartialStatus = (RelativeLayout)findViewById(R.id.listItemMaritalStatus);
		txtMartialStatus = (TextView)findViewById(R.id.txtMaritalStatus);
		
		itemDateOfBirth = (RelativeLayout)findViewById(R.id.listItemDateOfBirth);
		txtDateOfBirth = (TextView)findViewById(R.id.txtDateOfBirth);
		txtDateOfBirthTitle = (TextView)findViewById(R.id.txtDateOfBirthTitle);
		
		
		editName = (EditText) findViewById(R.id.editName);
		editSurname = (EditText) findViewById(R.id.editSurname);
		editUsername = (EditText) findViewById(R.id.username);
		
		
		// The gesture field and onSwipeView come from BaseActivity; the overlay must be bound
		// before the swipes are set up.
		gesture = (GestureOverlayView)findViewById(R.id.gestureOverlayView1);
    	onSwipeView(); //initialise gesture swipes for this view
    	
    	itemGender.setOnClickListener(clickListener);
		itemMartialStatus.setOnClickListener(clickListener);
		itemDateOfBirth.setOnClickListener(clickListener);
		
		
		//get current date   
	    Calendar c = Calendar.getInstance();
	    // Calendar.MONTH is zero-based, so month can be handed straight to DatePickerDialog.
	    year = c.get(Calendar.YEAR);
	    month = c.get(Calendar.MONTH);
	    day = c.get(Calendar.DAY_OF_MONTH);
	    
	}
	
	/**
	 * With unsaved edits, a warning dialog offers save or discard; otherwise the result is
	 * RESULT_FIRST_USER and the activity closes.
	 */
	@Override
	public void onBackPressed() {
		
		if(isEditInfoNotSaved()){
			WarningDialogEditForms warning = WarningDialogEditForms.getInstance(getString(R.string.REMOVE_DATA_WARNING_TIT), getString(R.string.UNSAVED_CHANGES_MSG));
			
			// The save action gets the current text fields, the picked date and the two date
			// labels, so it can colour them as the save button does.
			warning.setOnPositiveClick(new SaveProfileBaseInfo(pInfo, editUsername.getText().toString(),
					editName.getText().toString(), editSurname.getText().toString(), tmpProfile.getProfileId(), 
					selectedDate, txtDateOfBirthTitle, txtDateOfBirth));
			// Picked gender and marital status are written into pInfo before the dialog is shown,
			// so pInfo holds them whichever button is then pressed.
			if(selectedMaritialItem != -1)
				pInfo.setMaritalStatus(MaritalStatus.valueOf(mStatusvalues[selectedMaritialItem].toString()));
			
			if(selectedGenderItem != -1)
				pInfo.setGender(itemsGenderValue[selectedGenderItem].toString());
			
			warning.setOnDiscardClick(new DiscardChanges(null));
			
			DialogControler.showDialog(currentActivity, warning);
			}
		else{
			setResult(Activity.RESULT_FIRST_USER);
			super.onBackPressed();
		}
	}

	/**
	 * Managed-dialog factory called by showDialog; Activity creates each id's dialog once and
	 * reuses it afterwards.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {

		switch (id) {
		case DATE_DIALOG_ID:
			
			// Starts on the date stored by init, which is today.
			DatePickerDialog dialog = new DatePickerDialog(this, datePickerListener, year, month,day);
			
			// Reads the dialog's private mDatePicker field by reflection and blocks focus for its
			// children, so the numbers can't be typed into; if the field can't be reached, the
			// stack trace is printed and the dialog is returned unchanged.
			try {
			    Class<?> c = dialog.getClass();
			    Field field = c.getDeclaredField("mDatePicker");
			    field.setAccessible(true);
			    DatePicker dp = (DatePicker) field.get(dialog);
			    dp.setDescendantFocusability(DatePicker.FOCUS_BLOCK_DESCENDANTS);
			} 
			catch (SecurityException e){
		        e.printStackTrace();
		    } catch (NoSuchFieldException e) {
				e.printStackTrace();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}
			return dialog;
			
		default:
			// Any other id is built by the shared Engine.
			return (Engine.getInstance().showDialog(this, id));
		}
	}
	
	// the callback received when the user "sets" the date in the dialog
	private final DatePickerDialog.OnDateSetListener datePickerListener = new DatePickerDialog.OnDateSetListener() {
		@Override
		public void onDateSet(DatePicker view, int selectedYear,int selectedMonth, int selectedDay) {
			// Calendar.set keeps the current time of day, so selectedDate is the picked day at the
			// present clock time.
			Calendar c = Calendar.getInstance();
			c.set(selectedYear, selectedMonth, selectedDay);
			
			selectedDate = c.getTimeInMillis();

			// The month is zero-based, so 5 March 1990 arrives as month 2 and is shown as
			// "5.3.1990".
			txtDateOfBirth.setText(selectedDay + "." + (selectedMonth + 1) + "."+ selectedYear);

		}
	};
	
	/**
	 * Enum constant names of MaritalStatus, in the same order as items; an entry that is not a
	 * constant makes valueOf throw IllegalArgumentException at save time.
	 */
	private final CharSequence[] mStatusvalues = {"MARRIED",
											"SINGLE", "WIDOWED", 
											"SEPERATED", "DIVORCED", 
											"IN_RELATIONSHIP",
											"ENGAGED", "IN_OPEN_RELATIONSHIP",
											"COMPLICATED"};
	
	/**
	 * Stored gender values, index-aligned with itemsGenderText.
	 */
	private final CharSequence[] itemsGenderValue = {Gender.MALE.name(), Gender.FEMALE.name()};
	
	
	
	/**
	 * Milliseconds of the date picked in this session, or null until a date is picked.
	 */
	private Long selectedDate = null;
	
	/**
	 * Updates only the label and selectedGenderItem; pInfo is changed only on save or back.
	 */
	private void ShowGenderDialog(){
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
			
		builder.setTitle(getResources().getString(R.string.PROFILE_BASIC_INFO_CHOOSE_GENDER));

		builder.setItems(itemsGenderText, new DialogInterface.OnClickListener() {
		    @Override
		    public void onClick(DialogInterface dialog, int item) {

		    	txtGender.setText(itemsGenderText[item]);
		    	selectedGenderItem = item;
		    }
		});
		
		//Create the AlertDialog object and show it
		builder.create().show();
	}
	
	/**
	 * -1 means no choice yet; otherwise an index into items and mStatusvalues, or into the two
	 * gender arrays.
	 */
	private int selectedMaritialItem = -1;
	private int selectedGenderItem = -1;
	private void ShowMartialStatusDialog(){
		
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        
        builder.setTitle(getResources().getString(R.string.PROFILE_BASIC_INFO_CHOOSE_MSTATUS));

        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {

            	txtMartialStatus.setText(items[item]);
            	selectedMaritialItem = item;
            }
        });
       
        //Create the AlertDialog object and show it
        builder.create().show();
    }

	/**
	 * Sends taps on the three picker rows to the matching dialog by view id.
	 */
	private final OnClickListener clickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			
			switch (v.getId()) {
				
				case R.id.listItemDateOfBirth:
					showDialog(DATE_DIALOG_ID);
					break;
				
				case R.id.listItemGender:
					ShowGenderDialog();
					break;
					
				case R.id.listItemMaritalStatus:
					ShowMartialStatusDialog();
					break;
			
			}
		}
	};
	
	@Override
	public void onPause() {
		// Sets the animation for leaving this screen.
		overridePendingTransition(R.anim.push_left_out, R.anim.push_left_in);
		super.onPause();
	}

	/**
	 * Called through ProfileListener; puts the edited pInfo into tmpProfile and shows a success
	 * dialog with the updated profile.
	 */
	@Override
	public void onPersonalInfoChange() {
		
		tmpProfile.setPersonalInfo(pInfo);
		
		SuccessDialog.getInstance(this, getString(R.string.PROFILE_BASIC_INFO_UPDATED), 
				new ProfilePersonalEditShow(this, tmpProfile));
		
	}
	
	/**
	 * Reports whether any field shown on screen differs from pInfo. A text field counts only when
	 * it is non-empty and differs, and a label counts only when it is not the choose prompt and
	 * differs. The four branches differ in how a null stored gender or marital status is handled.
	 */
	private boolean isEditInfoNotSaved() {
		
		String martialStatus = null;
		
		try {
			// Turns the enum name into label form, e.g. IN_OPEN_RELATIONSHIP becomes "in open
			// relationship" and then "in an open relationship", for comparison with the lowercased
			// label.
			martialStatus = pInfo.getMaritalStatus().name().toLowerCase().replaceAll("_", " ");
			
			if(martialStatus.equals("in open relationship")){
				martialStatus = "in an open relationship";
			}else if(martialStatus.equals("in relationship")){
				martialStatus = "in a relationship";
			}else if(martialStatus.equals("complicated")){
				martialStatus = "it's complicated";
			}
		} catch (Exception e) {
			// A null marital status throws here; it is caught and martialStatus stays null.
			e.printStackTrace();
		}
		
		// Gender is compared case-insensitively to the stored name, so the label "Male" matches
		// "MALE".
		if (pInfo.getGender() != null && pInfo.getMaritalStatus() != null) {
			if((!editName.getText().toString().equals("") && !editName.getText().toString().equals(pInfo.getName()))||
					(!editSurname.getText().toString().equals("") && !editSurname.getText().toString().equals(pInfo.getSurname())) ||
					(!editUsername.getText().toString().equals("") && !editUsername.getText().toString().equals(pInfo.getUsername())) ||
					
					(!txtGender.getText().toString().equals(getString(R.string.PROFILE_BASIC_INFO_CHOOSE_GENDER)) && !txtGender.getText().toString().toLowerCase().equals(pInfo.getGender().toLowerCase()))||
					(!txtDateOfBirth.getText().equals(getString(R.string.PROFILE_BASIC_INFO_CHOOSE_BIRTHDAY)) && !txtDateOfBirth.getText().equals(pInfo.getDateOfBirthString())) ||
					(!txtMartialStatus.getText().equals(getString(R.string.PROFILE_BASIC_INFO_CHOOSE_MSTATUS)) && !txtMartialStatus.getText().toString().toLowerCase().equals(martialStatus))){
				return true;
			} else {
				return false;
			}
		}else if (pInfo.getGender() != null && pInfo.getMaritalStatus() == null) {
			
			if((!editName.getText().toString().equals("") && !editName.getText().toString().equals(pInfo.getName()))||
					(!editSurname.getText().toString().equals("") && !editSurname.getText().toString().equals(pInfo.getSurname())) ||
					(!editUsername.getText().toString().equals("") && !editUsername.getText().toString().equals(pInfo.getUsername())) ||
					
					(!txtGender.getText().toString().equals(getString(R.string.PROFILE_BASIC_INFO_CHOOSE_GENDER)) && !txtGender.getText().toString().toLowerCase().equals(pInfo.getGender().toLowerCase())) ||
					(!txtDateOfBirth.getText().equals(getString(R.string.PROFILE_BASIC_INFO_CHOOSE_BIRTHDAY)) && !txtDateOfBirth.getText().equals(pInfo.getDateOfBirthString())) ||
					!txtMartialStatus.getText().equals(getString(R.string.PROFILE_BASIC_INFO_CHOOSE_MSTATUS))){
				return true;
			} else {
				return false;
			}
			
		}else if(pInfo.getGender() == null && pInfo.getMaritalStatus() != null){
			
			// With no stored gender, any gender picked, i.e. the label no longer shows the prompt,
			// counts as a change.
			if((!editName.getText().toString().equals("") && !editName.getText().toString().equals(pInfo.getName()))||
					(!editSurname.getText().toString().equals("") && !editSurname.getText().toString().equals(pInfo.getSurname())) ||
					(!editUsername.getText().toString().equals("") && !editUsername.getText().toString().equals(pInfo.getUsername())) ||
					
					(!txtGender.getText().toString().equals(getString(R.string.PROFILE_BASIC_INFO_CHOOSE_GENDER))) ||
					(!txtDateOfBirth.getText().equals(getString(R.string.PROFILE_BASIC_INFO_CHOOSE_BIRTHDAY)) && !txtDateOfBirth.getText().equals(pInfo.getDateOfBirthString())) ||
					(!txtMartialStatus.getText().equals(getString(R.string.PROFILE_BASIC_INFO_CHOOSE_MSTATUS)) && !txtMartialStatus.getText().toString().toLowerCase().equals(martialStatus))){
				return true;
			} else {
				return false;
			}
		}else {
			// With neither stored, any picked gender or marital status counts as a change.
			if((!editName.getText().toString().equals("") && !editName.getText().toString().equals(pInfo.getName()))||
					(!editSurname.getText().toString().equals("") && !editSurname.getText().toString().equals(pInfo.getSurname())) ||
					(!editUsername.getText().toString().equals("") && !editUsername.getText().toString().equals(pInfo.getUsername())) ||
					
					(!txtGender.getText().toString().equals(getString(R.string.PROFILE_BASIC_INFO_CHOOSE_GENDER))) ||
					(!txtDateOfBirth.getText().equals(getString(R.string.PROFILE_BASIC_INFO_CHOOSE_BIRTHDAY)) && !txtDateOfBirth.getText().equals(pInfo.getDateOfBirthString())) ||
					(!txtMartialStatus.getText().equals(getString(R.string.PROFILE_BASIC_INFO_CHOOSE_MSTATUS)))){
				return true;
			} else {
				return false;
			}
		}
	}

}
