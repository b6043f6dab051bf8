/*
 * Lets the user edit a profile's extended info (postal code, city, address, about-me text, country
 * and phone number) for the profile passed in the intent extra "profile_obj". init binds the views
 * and loads the stored countries and verified phones; onCreate then fills the form from the
 * profile's ExtendedInfo. The save button copies the form into that same ExtendedInfo and sends it
 * with a Connection request of type PROFILE_EXTENDED_INFO_EDIT. onExtendedInfoChange is the
 * listener callback that puts the edited info back on the profile once the edit succeeds. Pressing
 * back with unsaved edits opens a save-or-discard warning instead of leaving.
 */
package com.fenvedex.saaspass;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.gesture.GestureOverlayView;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenvedex.saaspass.controlers.Connection;
import com.fenvedex.saaspass.controlers.DialogControler;
import com.fenvedex.saaspass.db.DBController;
import com.fenvedex.saaspass.dialogs.SuccessDialog;
import com.fenvedex.saaspass.dialogs.ToastDialog;
import com.fenvedex.saaspass.dialogs.WarningDialogEditForms;
import com.fenvedex.saaspass.dialogs.clicks.DiscardChanges;
import com.fenvedex.saaspass.dialogs.clicks.SaveProfileExtendedInfo;
import com.fenvedex.saaspass.dialogs.toasts.ProfileExtendedInfoEditShow;
import com.fenvedex.saaspass.enums.RequestType;
import com.fenvedex.saaspass.interfaces.ProfileListener;
import com.fenvedex.saaspass.model.Country;
import com.fenvedex.saaspass.model.ExtendedInfo;
import com.fenvedex.saaspass.model.Phone;
import com.fenvedex.saaspass.model.Profile;

import java.util.List;

public class ProfileExtendedInfoActivity extends BaseActivity implements ProfileListener.ExtendedInfo{

	private Profile tmpProfile;
	private EditText editPostalCode;
	private EditText editChooseCity;
	private EditText editAddress;
	private EditText editAboutMe;
	private TextView txtCountry;
	private TextView txtPhoneNumber;
	private RelativeLayout phoneNumberSelector;
	private RelativeLayout listItemCountry;
	private List<Country>listCountry;
	private List<Phone>listPhoneNumber;
	private ExtendedInfo extendedInfo;
	/**
	 * Index into listPhoneNumber of the phone picked in this session; -1 means no phone was
	 * picked, so the stored phone values are left as they were.
	 */
	private int selectedPhone = -1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		setContentView(R.layout.profile_extended_info);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setTitleActionBar(getResources().getString(R.string.PROFILE_EXTENDED_INFO_TIT));
		init();
		// init may leave extendedInfo null when the profile has none, so an empty one tied to the
		// profile id is created here. The save handler and isEditInfoNotSaved can then dereference
		// it without checks.
		if (extendedInfo == null) {
			extendedInfo = new ExtendedInfo(null, null, null, null, null, null, null, tmpProfile.getProfileId());
		}
		iniiExtendedData();
		ImageButton save=(ImageButton)findViewById(R.id.bt_save);
		save.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The phone text comes from the picked list entry, not from txtPhoneNumber, so an
				// untouched label never overwrites the stored number.
				if (selectedPhone != -1){
					extendedInfo.setPhonenumber(listPhoneNumber.get(selectedPhone).getPhoneNumber());
				}
				// The country is copied only when the label no longer shows the "choose country"
				// prompt, so the prompt text is never saved as a country.
				if(!txtCountry.getText().equals(getResources().getString(R.string.PROFILE_CHOOSE_COUNTRY))){
					extendedInfo.setCountry(txtCountry.getText().toString());
				}
				extendedInfo.setCity(editChooseCity.getText().toString());
				extendedInfo.setPostalcode(editPostalCode.getText().toString());
				extendedInfo.setAddress(editAddress.getText().toString());
				extendedInfo.setAboutme(editAboutMe.getText().toString());
				// The phone id changes only when a phone was picked; otherwise the id already held
				// in extendedInfo is sent unchanged.
				if(listPhoneNumber.size()>0 && selectedPhone != -1)
					extendedInfo.setPhonenumberid(listPhoneNumber.get(selectedPhone).getId());
				extendedInfo.setRegistrationProfileID(tmpProfile.getProfileId());
				// extendedInfo is changed in place before the request is sent, so the activity's
				// copy already holds the new values when onExtendedInfoChange runs.
				Connection connection = new Connection(ProfileExtendedInfoActivity.this, extendedInfo);
				connection.showDialog(RequestType.PROFILE_EXTENDED_INFO_EDIT);
				connection.execute(RequestType.PROFILE_EXTENDED_INFO_EDIT.name());
			}
		});
	}
	
	private void iniiExtendedData(){
		if(extendedInfo != null){
			editPostalCode.setText(extendedInfo.getPostalcode());
			editChooseCity.setText(extendedInfo.getCity());
			editAddress.setText(extendedInfo.getAddress());
			editAboutMe.setText(extendedInfo.getAboutme());
			// A missing or empty number shows the "choose phone" prompt instead, which
			// isEditInfoNotSaved treats as "no phone chosen".
			if(extendedInfo.getPhonenumber() != null && extendedInfo.getPhonenumber().length() > 0 && !extendedInfo.getPhonenumber().equals("")){
				txtPhoneNumber.setText(extendedInfo.getPhonenumber());
			}else{
				txtPhoneNumber.setText(getString(R.string.PROFILE_CHOOSE_PHONE));
			}
			if(extendedInfo.getCountry() != null && extendedInfo.getCountry().length() > 0 && !extendedInfo.getCountry().equals("")){
				txtCountry.setText(extendedInfo.getCountry());
			}else{
				txtCountry.setText(getString(R.string.PROFILE_CHOOSE_COUNTRY));
			}
		}
	}
	
	/**
	 * Must run after setContentView, because every findViewById here depends on the inflated
	 * layout. It also loads the country and verified-phone lists that the two picker dialogs index
	 * into.
	 */
	private void init(){
		tmpProfile = getIntent().getParcelableExtra("profile_obj");
		extendedInfo = tmpProfile.getExtendedInfo();
		phoneNumberSelector = (RelativeLayout)findViewById(R.id.phoneNumberSelector);
		listItemCountry = (RelativeLayout)findViewById(R.id.listItemCountry);
		editPostalCode = (EditText)findViewById(R.id.editPostalCode);
		editChooseCity = (EditText)findViewById(R.id.editChooseCity);
		editAddress = (EditText)findViewById(R.id.editAddress);
		editAboutMe = (EditText)findViewById(R.id.editAboutMe);
		txtCountry = (TextView)findViewById(R.id.txtCountry);
		txtPhoneNumber = (TextView)findViewById(R.id.txtPhoneNumber);
		listCountry = DBController.getAllCountries(getApplicationContext());
		gesture = (GestureOverlayView)findViewById(R.id.gestureOverlayView1);
		onSwipeView();
		listItemCountry.setOnClickListener(clickListener);
		phoneNumberSelector.setOnClickListener(clickListener);
		listPhoneNumber = DBController.getAllVerifiedPhones(getApplicationContext());
	}
	
	/**
	 * Dialog entries follow listCountry order. A pick only changes the label; extendedInfo is not
	 * updated until save.
	 */
	private void ShowCountryDialog(){
		final CharSequence[] items = new CharSequence[listCountry.size()]; 
		for (int i = 0; i < listCountry.size() ; i++){
			items[i]= listCountry.get(i).getName(); 
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
	    builder.setTitle(getResources().getString(R.string.PROFILE_CHOOSE_COUNTRY));
	    builder.setItems(items, new DialogInterface.OnClickListener() {
	        @Override
	        public void onClick(DialogInterface dialog, int which) {
	        	txtCountry.setText(items[which]);
	         }
	    });
	    AlertDialog alert = builder.create();
	    alert.show();
	}
	
	private void ShowPhoneNumberList(){
		// With no verified phones there is nothing to pick, so an info message is shown and no
		// dialog opens.
		if (listPhoneNumber.size() == 0) {
			SuccessDialog.getInstance(this, getString(R.string.PROFILE_NO_VERIFIED_PHONE_NUMBER_TEXT), ToastDialog.ToastType.INFO);
			return;
		}
			
		final CharSequence[] items = new CharSequence[listPhoneNumber.size()]; 
		for (int i = 0; i < listPhoneNumber.size() ; i++){
			items[i]= listPhoneNumber.get(i).getPhoneNumber(); 
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getResources().getString(R.string.PROFILE_CHOOSE_PHONE));
		builder.setItems(items, new DialogInterface.OnClickListener() {
	        @Override
	        public void onClick(DialogInterface dialog, int which) {
	        	txtPhoneNumber.setText(items[which]);
	        	// Stores the dialog position, which equals the listPhoneNumber index because items
	        	// was built in list order.
	        	selectedPhone = which;
	         }
	    });
		AlertDialog alert = builder.create();
	    alert.show();
	}
	
	/**
	 * One listener serves both selector rows and tells them apart by view id.
	 */
	private final OnClickListener clickListener = new OnClickListener() {
	    public void onClick(View v) {
	        switch (v.getId()) {
	          case R.id.listItemCountry:
	        	  ShowCountryDialog();
	            break;
	          case R.id.phoneNumberSelector:
	        	  ShowPhoneNumberList();
	            break;
	        }
	    }
	  };
	
	@Override
	public void onExtendedInfoChange() {
		// Attaches the already-edited extendedInfo to tmpProfile, then shows a success dialog
		// whose handler receives the updated profile.
		tmpProfile.setExtendedInfo(extendedInfo);
		SuccessDialog.getInstance(this, getString(R.string.PROFILE_EXTENDED_INFO_UPDATED), new ProfileExtendedInfoEditShow(this, tmpProfile));		
	}
	
	@Override
	public void onBackPressed() {
		// With unsaved edits, the warning's save action gets the current form values. It uses the
		// picked phone's id when one was chosen, else the stored id. With no edits, the activity
		// finishes with result code 1.
		if (isEditInfoNotSaved()){
			WarningDialogEditForms warning = WarningDialogEditForms.getInstance(getString(R.string.REMOVE_DATA_WARNING_TIT), getString(R.string.UNSAVED_CHANGES_MSG));
			if(listPhoneNumber.size()>0 && selectedPhone != -1)
				warning.setOnPositiveClick(new SaveProfileExtendedInfo(extendedInfo, editAddress.getText().toString(), editChooseCity.getText().toString()
						, editPostalCode.getText().toString(), txtCountry.getText().toString(), editAboutMe.getText().toString(),listPhoneNumber.get(selectedPhone).getId(), tmpProfile.getProfileId()));
			else
				warning.setOnPositiveClick(new SaveProfileExtendedInfo(extendedInfo, editAddress.getText().toString(), editChooseCity.getText().toString()
						, editPostalCode.getText().toString(), txtCountry.getText().toString(), editAboutMe.getText().toString(),extendedInfo.getPhonenumberid(), tmpProfile.getProfileId()));
			warning.setOnDiscardClick(new DiscardChanges(null));
			DialogControler.showDialog(currentActivity, warning);
		}
		else{
			setResult(1);
			super.onBackPressed();
		}
	}
	
	/**
	 * A text field counts as changed only when it is non-empty and differs from the stored value.
	 * For example, stored city "Paris" with the field cleared to "" is not reported, while "Lyon"
	 * is.
	 */
	private boolean isEditInfoNotSaved() {
		if(!editChooseCity.getText().toString().equals("") && !editChooseCity.getText().toString().equals(extendedInfo.getCity())){
			return true;
		}
		
		if(!editAddress.getText().toString().equals("") && !editAddress.getText().toString().equals(extendedInfo.getAddress())){
			return true;
		}
		
		if(!editPostalCode.getText().toString().equals("") && !editPostalCode.getText().toString().equals(extendedInfo.getPostalcode())){
			return true;
		}
		
		if(!editAboutMe.getText().toString().equals("") && !editAboutMe.getText().toString().equals(extendedInfo.getAboutme())){
			return true;
		}
		
		// The country and phone labels count as changed only when they show neither their prompt
		// text nor the stored value.
		if(!txtCountry.getText().equals(getString(R.string.PROFILE_CHOOSE_COUNTRY)) && !txtCountry.getText().equals(extendedInfo.getCountry())){
			return true;
		}
		
		boolean phoneNumber = (!txtPhoneNumber.getText().equals(getString(R.string.PROFILE_CHOOSE_PHONE)) && !txtPhoneNumber.getText().equals(extendedInfo.getPhonenumber()));
		
		return phoneNumber; 
	}
}
