/*
 * Shows a read-only view of the profile passed in the intent extra "profile_obj". init binds the
 * views and builds the localized gender labels. initProfileData then fills the text fields from
 * the profile's personal and extended info. Rows whose value is missing are hidden, and another
 * row is given the last_row_selector background when that happens. Gender and marital status are
 * shown by matching the stored value against a value array and taking the label at the same index
 * in a parallel label array.
 */
package com.fenvedex.saaspass;

import android.content.pm.ActivityInfo;
import android.gesture.GestureOverlayView;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenvedex.saaspass.enums.Gender;
import com.fenvedex.saaspass.enums.MaritalStatus;
import com.fenvedex.saaspass.model.ExtendedInfo;
import com.fenvedex.saaspass.model.PersonalInfo;
import com.fenvedex.saaspass.model.Profile;

public final class ProfileViewActivity extends BaseActivity {
	
	private Profile tmpProfile;
	private TextView txtName;
	private TextView txtSurname;
	private TextView txtEmail;
	private TextView txtBirthDay;
	private TextView txtCity;
	private TextView txtCountry;
	private TextView txtPostalCode;
	private TextView txtAddress;
	private TextView txtGender;
	private TextView txtMartialStatus;
	private TextView txtPhoneNumber;
	private TextView txtUsername;
	private TextView txtAboutMe;
	
	
	private CharSequence[] itemsGenderText;
	private LinearLayout profileViewContainer;
	private RelativeLayout rlPhoneNumber;
	private RelativeLayout rlBirthDay;
	private RelativeLayout rlCity;
	private RelativeLayout rlCountry;
	private RelativeLayout rlPostalCode;
	private RelativeLayout rlMartialStatus;
	private RelativeLayout rlGender;
	private RelativeLayout rlAddress;
	private RelativeLayout rlImageAndName;
	private RelativeLayout rlName;
	private RelativeLayout rlLastName;
	private RelativeLayout rlAboutMe;
	

		/**
		 * Index-aligned with items: when the stored status name matches entry i, items[i] is
		 * displayed. For example, "SINGLE" at index 2 shows "Single".
		 */
		private final CharSequence[] mStatusvalues  = {
			"UNKNOWN",
			"MARRIED", 
		    "SINGLE", 
		    "WIDOWED",
		    "SEPERATED",
		    "DIVORCED",
		    "IN_RELATIONSHIP",
		    "COMPLICATED",
		    "ENGAGED",
		    "IN_OPEN_RELATIONSHIP"
		};

		private final CharSequence[] items  = {
		"Unknown",
		"Married", 
	    "Single", 
	    "Widowed",
	    "Separated",
	    "Divorced",
	    "In Relationship",
	    "It's complicated",
	    "Engaded",
	    "In an open relationship"
		};
	
	/**
	 * Parallel to itemsGenderText, which init builds from string resources. init must therefore
	 * run before initProfileData.
	 */
	private final CharSequence[] itemsGenderValue = {  Gender.MALE.name(),
			Gender.FEMALE.name()
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		setContentView(R.layout.profile_view_profile);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		init();
		initProfileData();
	}
	

	private void initProfileData(){
		// If the intent carried no profile, nothing is filled and the layout keeps its default
		// content.
		if(tmpProfile != null){
			PersonalInfo inf = tmpProfile.getPersonalInfo();
			ExtendedInfo ext = tmpProfile.getExtendedInfo();
			setTitleActionBar(tmpProfile.getProfileName());
		
			if(inf != null){
				
				// A missing username hides the whole image-and-name row rather than showing an
				// empty label.
				if(inf.getUsername() != null && inf.getUsername().length() > 0){
					txtUsername.setText(inf.getUsername());
				}
				else {
					rlImageAndName.setVisibility(View.GONE);
				}
				
				if(inf.getName() != null && inf.getName().length() > 0 && !inf.getName().equals("")){
					txtName.setText(inf.getName());
				}else{
					rlName.setVisibility(View.GONE);
				}
				
				
				if(inf.getSurname() != null && inf.getSurname().length() > 0 && !inf.getSurname().equals("") ){
					txtSurname.setText(inf.getSurname());
				}
				else {
					rlLastName.setVisibility(View.GONE);
				}
				
				txtBirthDay.setText(inf.getDateOfBirthString());
				// A gender matching neither value, null included, leaves txtGender untouched. The
				// null case also hides the row further down.
				for (int i = 0; i < itemsGenderValue.length; i++) {
					if(itemsGenderValue[i].equals(inf.getGender())){
						txtGender.setText(itemsGenderText[i]);
						break;
					}
					
				}
				// Only a non-null status other than UNKNOWN is looked up and shown; anything else
				// hides the marital status row.
				if(inf.getMaritalStatus() != null && !inf.getMaritalStatus().equals("") && !inf.getMaritalStatus().equals(MaritalStatus.UNKNOWN)) {
					for (int i = 0; i < mStatusvalues.length; i++) {
						if(mStatusvalues[i].equals(inf.getMaritalStatus().name())){
							txtMartialStatus.setText(items[i]);
							break;
						}
						
					}
				}
				else{
					rlMartialStatus.setVisibility(View.GONE);
				}
				
				// When the gender row is hidden, the address row takes the last-row background.
				if(inf.getGender() == null){
					rlGender.setVisibility(View.GONE);
					rlAddress.setBackgroundDrawable(getResources().getDrawable(R.drawable.last_row_selector));
				}
				
				// The birthday row is hidden if either the formatted string or the raw value is
				// missing, or the raw value is zero.
				if(inf.getDateOfBirthString() == null || inf.getDateOfBirth() == null || inf.getDateOfBirth() == 0 || inf.getDateOfBirthString().length() == 0){
					rlBirthDay.setVisibility(View.GONE);
					rlImageAndName.setBackgroundDrawable(getResources().getDrawable(R.drawable.last_row_selector));
				}
				
			}
			
			if(ext != null){
				// The text is set before the visibility checks, so rows hidden below still hold
				// their (empty) values.
				txtCity.setText(ext.getCity());
				txtCountry.setText(ext.getCountry());
				txtPostalCode.setText(ext.getPostalcode());
				txtAddress.setText(ext.getAddress());
				
				// Each empty field hides its own row and gives a neighbouring row the last-row
				// background. The checks run in order, so when several fields are empty, every
				// matching row receives that background.
				if(ext.getAddress() == null || ext.getAddress().length() == 0){
					rlAddress.setVisibility(View.GONE);
					rlCity.setBackgroundDrawable(getResources().getDrawable(R.drawable.last_row_selector));
				}
				
				if(ext.getCity() == null || ext.getCity().length() == 0){
					rlCity.setVisibility(View.GONE);
					rlCountry.setBackgroundDrawable(getResources().getDrawable(R.drawable.last_row_selector));
				}
				
				if(ext.getCountry() == null || ext.getCountry().length() == 0){
					rlCountry.setVisibility(View.GONE);
					rlPostalCode.setBackgroundDrawable(getResources().getDrawable(R.drawable.last_row_selector));
				}
				
				
				if(ext.getPostalcode() == null || ext.getPostalcode().length() == 0){
					rlPostalCode.setVisibility(View.GONE);
					rlBirthDay.setBackgroundDrawable(getResources().getDrawable(R.drawable.last_row_selector));
				}
				
				if(ext.getPhonenumber() == null || ext.getPhonenumber().length() == 0){
					rlPhoneNumber.setVisibility(View.GONE);
					rlBirthDay.setBackgroundDrawable(getResources().getDrawable(R.drawable.last_row_selector));
				}
				else{
					txtPhoneNumber.setText(ext.getPhonenumber());
				}
				
				if(ext.getAboutme() != null && ext.getAboutme().length() > 0){
					txtAboutMe.setText(ext.getAboutme());
				}
				else {
					rlAboutMe.setVisibility(View.GONE);
				}
				
			}
		}
	}
	
	/**
	 * The gender labels come from resources, so the displayed gender follows the device language,
	 * while the marital status labels are fixed English strings.
	 */
	private void init(){
		String[] itemsText = {
				 getResources().getString(R.string.GENERIC_GENDER_MALE),
				 getResources().getString(R.string.GENERIC_GENDER_FEMALE)
		};
		itemsGenderText = itemsText;
		
		// getParcelableExtra returns null when the extra is absent, and initProfileData guards
		// against that case.
		tmpProfile = getIntent().getParcelableExtra("profile_obj");
		txtName = (TextView) findViewById(R.id.txtName);
		txtSurname = (TextView) findViewById(R.id.txtSurname);
		txtEmail = (TextView) findViewById(R.id.txtEmail);
		txtBirthDay = (TextView) findViewById(R.id.txtBirthDay);
		txtCity = (TextView) findViewById(R.id.txtCity);
		txtCountry = (TextView) findViewById(R.id.txtCountry);
		txtPostalCode = (TextView) findViewById(R.id.txtPostalCode);
		txtAddress = (TextView) findViewById(R.id.txtAddress);
		txtGender = (TextView) findViewById(R.id.txtGender);
		txtMartialStatus = (TextView) findViewById(R.id.txtMartialStatus);
		profileViewContainer = (LinearLayout) findViewById(R.id.profileViewContainer);
		rlPhoneNumber = (RelativeLayout) findViewById(R.id.rlPhonenumber);
		txtPhoneNumber = (TextView) findViewById(R.id.txtPhoneNumber);
		txtUsername = (TextView) findViewById(R.id.txtUsername);
		rlBirthDay =  (RelativeLayout) findViewById(R.id.rlBirthday);
		rlCity =  (RelativeLayout) findViewById(R.id.rlCity);
		rlCountry =  (RelativeLayout) findViewById(R.id.rlCountry);
		rlPostalCode =  (RelativeLayout) findViewById(R.id.rlPostalCode);
		rlAddress =  (RelativeLayout) findViewById(R.id.rlAddress);
		rlGender =  (RelativeLayout) findViewById(R.id.rlGender);
		rlMartialStatus =  (RelativeLayout) findViewById(R.id.rlMaritalStatus);
		rlImageAndName =  (RelativeLayout) findViewById(R.id.rlImageAndName);
		rlName  =  (RelativeLayout) findViewById(R.id.rlName);
		rlLastName  =  (RelativeLayout) findViewById(R.id.rlLastName);
		rlAboutMe  =  (RelativeLayout) findViewById(R.id.rlAboutMe);
		txtAboutMe = (TextView) findViewById(R.id.txtAboutMe);
		gesture = (GestureOverlayView)findViewById(R.id.gestureOverlayView1);
		onSwipeView();
	}
}
