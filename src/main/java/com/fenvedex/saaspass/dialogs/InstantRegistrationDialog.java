/*
 * Builds a dialog that cannot be cancelled, listing the choices for finishing a login or
 * registration request identified by a session: saved profiles, accounts for an app key, or
 * company accounts and personal authenticators for a computer login. getInstance packs the request
 * into the arguments bundle. onCreateView reads it back, queries DBController, adds a button for
 * each entry to the inflated layout, and wires each button to the matching Engine call before
 * dismissing. For instant and computer logins it also fills BarcodeController's shared wear-data
 * list and can send it to a watch through BLEController. A Cancel button is appended after the
 * chosen branch's buttons.
 */
package com.fenvedex.saaspass.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import com.fenvedex.saaspass.BaseActivity;
import com.fenvedex.saaspass.CaptureActivity;
import com.fenvedex.saaspass.R;
import com.fenvedex.saaspass.controlers.BarcodeController;
import com.fenvedex.saaspass.controlers.DialogControler;
import com.fenvedex.saaspass.controlers.Engine;
import com.fenvedex.saaspass.db.DBController;
import com.fenvedex.saaspass.dialogs.clicks.DomainComputerLoginPasswordMissingClick;
import com.fenvedex.saaspass.dialogs.clicks.PersonalComputerLoginPasswordMissingClick;
import com.fenvedex.saaspass.dialogs.clicks.SuccessClick;
import com.fenvedex.saaspass.enums.WearRequestType;
import com.fenvedex.saaspass.interfaces.ComputerLogin;
import com.fenvedex.saaspass.model.Account;
import com.fenvedex.saaspass.model.Authenticator;
import com.fenvedex.saaspass.model.Profile;
import com.fenvedex.saaspass.model.RestComputerLogin;
import com.fenvedex.saaspass.model.wear.WearData;
import com.fenvedex.saaspass.services.BLEController;
import com.fenvedex.saaspass.util.BleUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Extends InfoDialog and reuses its inherited color field to tint the title bar in onViewCreated.
 */
public class InstantRegistrationDialog extends InfoDialog 
{
	/**
	 * Keys under which getInstance stores the request and onCreateView reads it back. The title,
	 * message, client id and RDP flag keys are written as inline literals, so both places must
	 * spell them the same way.
	 */
	public static final String BUNDLE_LOGIN_TYPE = "BUNDLE_LOGIN_TYPE";
	public static final String BUNDLE_PROFILE_APPKEY = "BUNDLE_PROFILE_APPKEY";
	public static final String BUNDLE_PROFILE_SESSION = "BUNDLE_PROFILE_SESSION";
	public static final String BUNDLE_PROFILE_OTP = "BUNDLE_PROFILE_OTP";
	public static final String BUNDLE_PROFILE_DOMAIN = "BUNDLE_PROFILE_DOMAIN";
	public static final String BUNDLE_PROFILE_APP_TYPE = "BUNDLE_PROFILE_APP_TYPE";
	public static final String BUNDLE_PROFILE_IP = "BUNDLE_PROFILE_IP";
	private Button buttonCancel;
	/**
	 * Set to each profile in turn while the registration buttons are built, so after the loop it
	 * holds the last profile. The click handlers read the clicked profile from the button tag
	 * instead.
	 */
	private Profile profile;
	private SuccessClick onNegativeClick;
	/**
	 * Kept as a field because the instant-login click handlers look up their account here, using
	 * the position stored in the button tag.
	 */
	private List<Account> accountsByAppkey;
	/**
	 * clientId and isRdpDesktopFlag are also kept in the arguments bundle and read back from it
	 * when the dialog is recreated; activity then falls back to the hosting activity.
	 */
	private Long clientId;
	private Integer isRdpDesktopFlag;
	/**
	 * Used for getLoginRequiresPassword and for authenticator key lookups. It can be a different
	 * activity from getActivity() when it is supplied through getInstance.
	 */
	private Activity activity;
	
	public void setActivity(Activity activity) {
		this.activity = activity;
	}
	
	public Long getClientId() {
		return clientId;
	}

	public void setClientId(Long clientId) {
		this.clientId = clientId;
	}

	public Integer getIsRdpDesktopFlag() {
		return isRdpDesktopFlag;
	}

	public void setIsRdpDesktopFlag(Integer isRdpDesktopFlag) {
		this.isRdpDesktopFlag = isRdpDesktopFlag;
	}

	/**
	 * Stores every value in the arguments bundle so the framework can rebuild the dialog. It also
	 * sets clientId, isRdpDesktopFlag and activity directly, so the first onCreateView uses them
	 * without reading the bundle. type picks the branch in onCreateView:
	 * TYPE_INSTANT_REGISTRATION, TYPE_INSTANT_LOGIN or TYPE_WINDOWS_LOGIN.
	 */
	public static InstantRegistrationDialog getInstance(Activity activity,
            String type, String title,
            String message, String session, String appKey,
            String returnCodeOTP, String domain, String appType,
			String ip, Long clientId, Integer isRdpDesktopFlag) {
		InstantRegistrationDialog infoDialog = new InstantRegistrationDialog();
		Bundle bundle = new Bundle();
		bundle.putString("BUNDLE_TITLE", title);
		bundle.putString("BUNDLE_MESSAGE", message);
		bundle.putString(BUNDLE_PROFILE_SESSION, session);
		bundle.putString(BUNDLE_PROFILE_APPKEY, appKey);	
		bundle.putString(BUNDLE_PROFILE_OTP, returnCodeOTP);
		bundle.putString(BUNDLE_PROFILE_DOMAIN, domain);
		bundle.putString(BUNDLE_PROFILE_APP_TYPE, appType);
		bundle.putString(BUNDLE_PROFILE_IP, ip);
		bundle.putString(BUNDLE_LOGIN_TYPE, type);
		// putSerializable is used because clientId and the flag are boxed and may be null, which
		// the primitive putLong and putInt cannot store.
		bundle.putSerializable("BUNDLE_CLIENT_ID", clientId);
		bundle.putSerializable("BUNDLE_RDP_DESKTOP_FLAG", isRdpDesktopFlag);
		infoDialog.setArguments(bundle);
		infoDialog.setIsRdpDesktopFlag(isRdpDesktopFlag);
		infoDialog.setClientId(clientId);
		infoDialog.setActivity(activity);
		return infoDialog;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		// With setCancelable(false) and no outside-touch cancel, the back key and taps outside do
		// not close the dialog. The user leaves through a choice button or Cancel.
		final Dialog d = getDialog();
        d.requestWindowFeature(Window.FEATURE_NO_TITLE);
        d.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        d.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        d.setCanceledOnTouchOutside(false);
        d.setCancelable(false);
		
		String message = getArguments().getString("BUNDLE_MESSAGE");
		final String title = getArguments().getString("BUNDLE_TITLE");
		final String session = getArguments().getString(BUNDLE_PROFILE_SESSION);
		final String appKey = getArguments().getString(BUNDLE_PROFILE_APPKEY);	
		final String returnCodeOTP = getArguments().getString(BUNDLE_PROFILE_OTP);
		final String domain = getArguments().getString(BUNDLE_PROFILE_DOMAIN);
		final String appType = getArguments().getString(BUNDLE_PROFILE_APP_TYPE);
		final String ip = getArguments().getString(BUNDLE_PROFILE_IP);;
		final String loginType = getArguments().getString(BUNDLE_LOGIN_TYPE);
		if (clientId == null)
			clientId = (Long) getArguments().getSerializable("BUNDLE_CLIENT_ID");
		if (isRdpDesktopFlag == null)
			isRdpDesktopFlag = (Integer) getArguments().getSerializable("BUNDLE_RDP_DESKTOP_FLAG");
		if (activity == null)
			activity = getActivity();
		// Half of this dimension is used as each margin. For example, 32 px gives choice buttons
		// 16 px left, top and right with no bottom margin, and Cancel 16 px at the bottom with
		// none at the top.
		int margin = getResources().getDimensionPixelOffset(R.dimen.global_dialog_margin_left_right);
		
		View view = inflater.inflate(R.layout.instant_login_dialog, container, false);
		LinearLayout linearLayout = (LinearLayout) view.findViewById(R.id.login_dialog);
		
		TextView text = (TextView) view.findViewById(R.id.textViewRecoveryWarning);
		TextView titleLabel = (TextView) view.findViewById(R.id.title_lbl);

		Typeface bold = Typeface.defaultFromStyle(Typeface.BOLD);
		// one LayoutParams instance is shared by every view added below
		final LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		List<ComputerLogin> loginServiceAuthenticators;
		List<Account> companyAccounts;
		List<Profile> profiles;

		
		final List<String> accNames = new ArrayList<String>();
		
		text.setText(message);
		titleLabel.setText(title);
		
		// Profiles are loaded for every login type, though only the registration branch uses them.
		profiles = DBController.getAllProfiles(getActivity().getApplicationContext());
		companyAccounts = new ArrayList<Account>();
		loginServiceAuthenticators = new ArrayList<ComputerLogin>();
		
		// When appKey is null, companyAccounts stays empty, so the company section of a computer
		// login is skipped.
		if(appKey != null){
			companyAccounts = DBController.getAllApplicationsByAppKey(getActivity(), appKey);
		}
		// A null clientId here is passed straight to the authenticator query and later into the
		// computer-login requests.
		loginServiceAuthenticators = DBController.getLoginServiceAuthenticators(getActivity(), clientId);
		
		// Queried again without a null check on appKey; this list drives the instant-login branch.
		accountsByAppkey = DBController.getAllApplicationsByAppKey(getActivity(), appKey);
		// The tablet check is turned into a string once. Each button compares it with "true" to
		// decide whether to apply the larger dialog text size.
		String isTablet = String.valueOf(Engine.isTabletDevice(getActivity()));
		
		// loginType must be non-null here because equals is called on it. A type matching none of
		// the three branches shows only the message and Cancel.
		if(loginType.equals("TYPE_INSTANT_REGISTRATION")){
			
			for (int i = 0; i < profiles.size(); i++) {	
				final Button buttonName = new Button(getActivity());
				buttonName.setBackgroundResource(R.drawable.gradient_secondary);
				
				buttonName.setTypeface(bold);
				params.setMargins(margin/2, margin/2,margin/2,0);
				buttonName.setTextColor(getResources().getColor(R.color.white));
				buttonName.setBackgroundResource(R.drawable.customm_button_secondary);		
				buttonName.setLayoutParams(params);	
				
				Engine.getInstance();
				if (isTablet.equals("true"))
					buttonName.setTextSize(getResources().getDimension(R.dimen.dialog_button_text_size));

				// The profile is also kept in the button tag. Each handler therefore acts on its
				// own profile even though this field and the shared lambdas would otherwise see
				// the last one.
				profile = profiles.get(i);
				buttonName.setText(profiles.get(i).getProfileName().toString());
				buttonName.setTransformationMethod(null);
				buttonName.setTag(profile);

				final String appKey2 = appKey;
				final String returnCodeOTP2 = returnCodeOTP;
				final String domain2 = domain;
				
				buttonName.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						
						// The button text is the profile name, and it is passed along as the
						// username for the registration.
						String username = buttonName.getText().toString();
						Profile profile = (Profile)v.getTag();
						instantRegistrationLogin(session, appKey2, username, returnCodeOTP2, domain2, appType, ip, profile);
						
						dismiss();
						
					}
				});


				linearLayout.addView(buttonName);
			}
			
		}else {
			
			if(loginType.equals("TYPE_INSTANT_LOGIN")){
				
				// The shared wear list is cleared first, so the watch receives only the accounts
				// of this request and not entries left from an earlier dialog.
				BarcodeController.getInstance().getListWearData().clear();
				
				for (int i = 0; i < accountsByAppkey.size(); i++) {
					
					Account account = accountsByAppkey.get(i);
					
					// Account entries are added with type 1; the computer-login authenticators
					// below use 2.
					WearData wearData = new WearData(account.getAccId(), account.getAppKey(), account.getUsername(), 1);
					BarcodeController.getInstance().getListWearData().add(wearData);
					
					
					final Button buttonName = new Button(getActivity());
					buttonName.setBackgroundResource(R.drawable.gradient_secondary);
					
					buttonName.setTypeface(bold);
					params.setMargins(margin/2, margin/2,margin/2,0);
					buttonName.setTextColor(getResources().getColor(R.color.white));
					buttonName.setBackgroundResource(R.drawable.customm_button_secondary);		
					buttonName.setLayoutParams(params);	
					
					Engine.getInstance();
					if (isTablet.equals("true"))
						buttonName.setTextSize(getResources().getDimension(R.dimen.dialog_button_text_size));

					buttonName.setText(accountsByAppkey.get(i).getUsername().toString());
					// The tag holds the loop index. The handler turns it back with
					// Integer.parseInt(tag.toString()), so the third button, with tag 2, logs in
					// with accountsByAppkey.get(2).
					buttonName.setTag(i);
					buttonName.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							
							String username = buttonName.getText().toString();
							Engine.getInstance().setUsernameForlogin(username);
							
							Engine.getInstance().makeInstantLogin(getActivity(), session, null,accountsByAppkey.get(Integer.parseInt(v.getTag().toString())));
							
							dismiss();
							
						}
					});


					linearLayout.addView(buttonName);
				}
				
				// The watch is messaged only when at least one account was listed and a
				// BLEController instance exists.
				if(BarcodeController.getInstance().getListWearData().size() > 0){
					if(BLEController.getInstance() != null){
						BLEController.getInstance().sendMessageToWatch(WearRequestType.INSTANT_LOGIN, BarcodeController.getInstance().getListWearData());
					}
				}
			}else {
				
				if(loginType.equals("TYPE_WINDOWS_LOGIN")){
					
					// The section heading is created up front but added to the layout only when
					// there are company accounts.
					TextView titleLbl = new TextView(getActivity());
					titleLbl.setLayoutParams(params);	

					BarcodeController.getInstance().getListWearData().clear();
					
					if(companyAccounts.size() > 0){
						
						params.setMargins(margin/2, margin/2,margin/2,0);
						// Setting gravity on the shared params also centres every later view that
						// uses them, including the personal-account heading and Cancel.
						params.gravity = Gravity.CENTER;
						titleLbl.setTextColor(getResources().getColor(R.color.black));
						titleLbl.setGravity(Gravity.CENTER_HORIZONTAL);
						titleLbl.setText(getString(R.string.COMPUTER_LOGIN_COMPANY_ACCOUNTS_TEXT));
						
						if (isTablet.equals("true"))
							titleLbl.setTextSize(((BaseActivity)getActivity()).pxToDp((int)getResources().getDimension(R.dimen.global_textSize)));
						
						linearLayout.addView(titleLbl);
						
						for (int i = 0; i < companyAccounts.size(); i++) {
							
							final Button buttonName = new Button(getActivity());
							final Account account = companyAccounts.get(i);
							
							// Each company account is queued for the watch with type 1, matching
							// the instant-login entries.
							WearData wearData = new WearData(account.getAccId(), account.getAppKey(), account.getUsername(), 1);
							BarcodeController.getInstance().getListWearData().add(wearData);
							
							buttonName.setBackgroundResource(R.drawable.gradient_secondary);
							
							buttonName.setTypeface(bold);
							params.setMargins(margin/2, margin/2,margin/2,0);
							buttonName.setTextColor(getResources().getColor(R.color.white));
							buttonName.setBackgroundResource(R.drawable.customm_button_secondary);		
							buttonName.setText(companyAccounts.get(i).getUsername().toString());
							buttonName.setTransformationMethod(null);
							buttonName.setLayoutParams(params);	
							
							Engine.getInstance();
							if (isTablet.equals("true"))
								buttonName.setTextSize(getResources().getDimension(R.dimen.dialog_button_text_size));
							
							buttonName.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									
									String username = account.getUsername();
									String password = account.getPassword();
									
									Engine.getInstance().setUsernameForlogin(username);
									
									// A warning with a recovery action is shown instead of logging
									// in when the account needs a password and has no username or
									// its password is null or empty.
									if( account.getLoginRequiresPassword(activity) && (username == null
									|| (password == null || password.equals("")))){
										Engine.getInstance().setCurrentAccount(account);
										WarningPendingDialog wrPendingDialog = WarningPendingDialog.getInstance(getActivity().getString(R.string.ERROR_TEXT), getActivity().getString(R.string.COMPUTER_LOGIN_NO_PASS_SAVED));
										wrPendingDialog.setOnPositiveClick(new DomainComputerLoginPasswordMissingClick(getActivity(), account));
										wrPendingDialog.setTitleColor(R.color.red_normal);
										DialogControler.showDialog(getActivity(), wrPendingDialog);
									}else{
										Engine.getInstance().setCurrentAccount(account);
										
										buttonName.getText().toString();
										
										// When the account does not require a password, the stored
										// one is dropped, so the request is sent without it.
										if(!account.getLoginRequiresPassword(activity))
											password = null;
										
										// The request combines the session, RDP flag and client id
										// from this dialog with the account's id, app type,
										// username and computer-login key, plus the request's
										// appKey.
										RestComputerLogin.ComputerAccountInstantLogin accountLogin = new RestComputerLogin.ComputerAccountInstantLogin(session, isRdpDesktopFlag, clientId, account.getAccId(), appKey, password, account.getAppType(), account.getUsername(), account.getComputerLoginKey());
										
										Engine.getInstance().makeInstantLoginComputer(getActivity(), accountLogin);
									}
									
									dismiss();
									
								}
							});

							linearLayout.addView(buttonName);
						}
						
					}
					
					if(loginServiceAuthenticators.size() > 0 ){
						
						final TextView theTextView = new TextView(getActivity());
						theTextView.setLayoutParams(params);	
						theTextView.setGravity(Gravity.CENTER_HORIZONTAL);
						theTextView.setTextColor(getResources().getColor(R.color.black));
						theTextView.setText(getString(R.string.COMPUTER_LOGIN_PERSONAL_ACCOUNTS_TEXT));
						
						if (isTablet.equals("true"))
							theTextView.setTextSize(((BaseActivity)getActivity()).pxToDp((int)getResources().getDimension(R.dimen.global_textSize)));
						
						linearLayout.addView(theTextView);
						
						for (int i = 0; i < loginServiceAuthenticators.size(); i++) {
							
							final Button buttonName = new Button(getActivity());
							// Each ComputerLogin returned here is cast to Authenticator; any other
							// implementation would fail with ClassCastException on this line.
							final Authenticator account = (Authenticator) loginServiceAuthenticators.get(i);
							
							// The authenticator's key is read through the stored activity's
							// application context, and the entry is queued with type 2.
							WearData wearData = new WearData(account.getAuthId(), account.getKey(activity.getApplicationContext()), account.getUsername(), 2);
							BarcodeController.getInstance().getListWearData().add(wearData);
							
							buttonName.setBackgroundResource(R.drawable.gradient_secondary);
							
							buttonName.setText(loginServiceAuthenticators.get(i).getUsername().toString());
							buttonName.setTransformationMethod(null);
							
							buttonName.setTypeface(bold);
							params.setMargins(margin/2, margin/2,margin/2,0);
							buttonName.setTextColor(getResources().getColor(R.color.white));
							buttonName.setBackgroundResource(R.drawable.customm_button_secondary);		
							buttonName.setLayoutParams(params);	
							
							Engine.getInstance();
							if(Engine.isTabletDevice(activity)) buttonName.setTextSize(getResources().getDimension(R.dimen.dialog_button_text_size));								

							buttonName.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									
									Long accId = account.getAuthId();
									Engine.getInstance().setCurrentAuth(account);
									String username = buttonName.getText().toString();
									Engine.getInstance().setUsernameForlogin(username);
									String accountUsername = account.getUsername();
									String password = account.getPassword();
									// Unlike company accounts, this check does not consult a
									// password-required setting. A missing username or an empty
									// password always leads to the warning.
									if( accountUsername == null
									|| (password == null || password.equals(""))){
										WarningPendingDialog wrPendingDialog = WarningPendingDialog.getInstance(getActivity().getString(R.string.ERROR_TEXT), getActivity().getString(R.string.COMPUTER_LOGIN_NO_PASS_SAVED));
										wrPendingDialog.setOnPositiveClick(new PersonalComputerLoginPasswordMissingClick(getActivity(), account));
										wrPendingDialog.setTitleColor(R.color.red_normal);
										DialogControler.showDialog(getActivity(), wrPendingDialog);
									}else{
										long counter = System.currentTimeMillis();
										
										// When Engine reports the request came over Bluetooth, the
										// request also carries an OTP computed from the
										// authenticator key, plus the username. Otherwise it
										// carries only the ids and the password.
										if(Engine.getInstance().isFromBluetooth()) {
											RestComputerLogin.ComputerAuthenticatorInstantLogin authLogin = new RestComputerLogin.ComputerAuthenticatorInstantLogin(session, isRdpDesktopFlag, clientId, accId, password, Engine.getInstance().getOTPAuth(account.getKey()), accountUsername);
											Engine.getInstance().makeInstantLoginComputer(getActivity(), authLogin);
										}else {
											RestComputerLogin.ComputerAuthenticatorInstantLogin authLogin = new RestComputerLogin.ComputerAuthenticatorInstantLogin(session, isRdpDesktopFlag, clientId, accId, password);
											Engine.getInstance().makeInstantLoginComputer(getActivity(), authLogin);
										}
										
									}
									
									dismiss();
									
								}
							});

							linearLayout.addView(buttonName);
						}
					}	

					// Unlike the instant-login branch, the watch is messaged here only when the
					// device supports proximity and the wear list is not empty.
					if (BleUtil.isProximitySupported(getActivity()) && BarcodeController.getInstance().getListWearData().size() > 0){
						if(BLEController.getInstance() != null){
							BLEController.getInstance().sendMessageToWatch(WearRequestType.WINDOWS_LOGIN, BarcodeController.getInstance().getListWearData());
						}
					}
				}
				
			}

		}
		
		// Cancel is added after the branch's buttons and therefore sits last in the layout.
		buttonCancel = new Button(getActivity());
		buttonCancel.setBackgroundResource(R.drawable.customm_button_secondary);
		buttonCancel.setText(getString(R.string.GENERIC_BTN_CANCEL));
		buttonCancel.setTextColor(getResources().getColor(R.color.white));
		// Unlike the choice buttons, Cancel gets no top margin and a bottom margin of half the
		// dialog margin.
		params.setMargins(margin/2, 0, margin/2,margin/2);
		buttonCancel.setTypeface(bold);
		
		Engine.getInstance();
		if (isTablet.equals("true"))
			buttonCancel.setTextSize(getResources().getDimension(R.dimen.dialog_button_text_size));
		
		buttonCancel.setLayoutParams(params);
		
		linearLayout.addView(buttonCancel);
		
		buttonCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Cancel clears the web-to-app flag and stops any BLE connection before
				// dismissing. If the host is a CaptureActivity, it then returns to the menu.
				Engine.getInstance().setIsWeb2AppCall(false);
				
				if(BLEController.getInstance() != null)
					BLEController.getInstance().stopBLEConnection();
				if(getDialog() != null)
					getDialog().dismiss();
				
				if(getActivity() instanceof CaptureActivity)
					((CaptureActivity)getActivity()).menuActivity(true);
			}
		});
		
		return view;
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		LinearLayout llLayout = (LinearLayout) view.findViewById(R.id.layout_title);

		// A color of -1 means none was set, so the title bar falls back to gray; otherwise color
		// is treated as a color resource id.
		if (color == -1)
			llLayout.setBackgroundColor(getResources().getColor(R.color.gray_normal));
		else
			llLayout.setBackgroundColor(getResources().getColor(color));

	}
	
	
	
	/**
	 * The registration request takes its domain from Engine.getDomain() and sends the chosen
	 * profile's id along with the session, app key, OTP return code, app type and ip.
	 */
	private void instantRegistrationLogin(String session, String appKey, String username, String returnCodeOTP, String domain, String appType, String ip, Profile profile){
		Engine.getInstance().setUsernameForlogin(username);
		Engine.getInstance().makeInstantRegistration(getActivity(), session, appKey, username, returnCodeOTP, Engine.getInstance().getDomain(), appType, ip, profile.getProfileId());
	}
}
