/*
 * Turns a scanned barcode, or a later choice made on a paired watch, into a login request or a
 * dialog. handleBarcode decodes the content with the client key, then on the UI thread sends
 * instant-login codes to instantLogin and computer-login codes to windowsLogin. Both store the
 * session, app key and computer data in fields, load matching accounts and computer authenticators
 * from the database, and then log in directly, show a chooser or error dialog, or send the
 * candidates to the watch. handleBLELogin answers the watch's choice by searching the lists that
 * the last scan stored, so a scan must come before it on the same singleton.
 */
package com.fenvedex.saaspass.controlers;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Build;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

import com.rennora.fenvedex.client.eventbased.FenveDexService;
import com.rennora.fenvedex.client.jsonmodel.Barcode;
import com.rennora.fenvedex.client.jsonmodel.ILBarcode;
import com.rennora.fenvedex.client.jsonmodel.ILRBarcode;
import com.rennora.fenvedex.client.jsonmodel.WLBarcode;
import com.fenvedex.saaspass.EnterPinActivity;
import com.fenvedex.saaspass.R;
import com.fenvedex.saaspass.db.DBController;
import com.fenvedex.saaspass.dialogs.BlePairingActionDialog;
import com.fenvedex.saaspass.dialogs.ErrorDialog;
import com.fenvedex.saaspass.dialogs.InstantRegistrationDialog;
import com.fenvedex.saaspass.dialogs.SuccessDialog;
import com.fenvedex.saaspass.dialogs.ToastDialog;
import com.fenvedex.saaspass.dialogs.WarningPendingDialog;
import com.fenvedex.saaspass.dialogs.clicks.DomainComputerLoginPasswordMissingClick;
import com.fenvedex.saaspass.dialogs.clicks.PersonalComputerLoginPasswordMissingClick;
import com.fenvedex.saaspass.dialogs.toasts.RegisterAccountClick;
import com.fenvedex.saaspass.dialogs.toasts.ShowCaptureActivityClick;
import com.fenvedex.saaspass.enums.WearRequestType;
import com.fenvedex.saaspass.interfaces.ComputerLogin;
import com.fenvedex.saaspass.model.Account;
import com.fenvedex.saaspass.model.Authenticator;
import com.fenvedex.saaspass.model.RestComputerLogin;
import com.fenvedex.saaspass.model.wear.WearData;
import com.fenvedex.saaspass.services.BLEController;
import com.fenvedex.saaspass.util.BleUtil;
import com.fenvedex.saaspass.util.Constant;

import java.util.ArrayList;
import java.util.List;

public class BarcodeController {

	/**
	 * Login-type markers passed to Engine.setLoginType and to InstantRegistrationDialog, so the
	 * chooser knows which flow it finishes.
	 */
	public final static String TYPE_INSTANT_REGISTRATION = "TYPE_INSTANT_REGISTRATION";
	public final static String TYPE_INSTANT_LOGIN = "TYPE_INSTANT_LOGIN";
	public final static String TYPE_WINDOWS_LOGIN = "TYPE_WINDOWS_LOGIN";

	/**
	 * Single shared instance from getInstance; the fields below carry state from a scan to the
	 * later watch reply, so they only work through this instance.
	 */
	private static BarcodeController me;
	/**
	 * Accounts for the last scanned app key, replaced by each instantLogin or windowsLogin and
	 * searched by getAccountWearData when the watch answers.
	 */
	private List<Account> accountsByAppkey;
	/**
	 * handleBLELogin dismisses this dialog, when set, before acting on the watch's choice.
	 */
	private Dialog dlg;
	/**
	 * Computer-login entries for the last scanned computer id; every reader casts the elements to
	 * Authenticator.
	 */
	private List<ComputerLogin> personalWindowsAuths;
	private Activity activity;
	/**
	 * Computer id and flag from the last WLBarcode, set in windowsLogin; instantLogin passes
	 * whatever values they still hold to its chooser dialog.
	 */
	private Long clientId;
	private Integer isRdpDesktopFlag;
	/**
	 * Values copied from the most recent barcode; handleBLELogin reuses session because the watch
	 * reply does not carry it.
	 */
	private String session;
	private String appType;
	private String appKey;
	private String ip;
	private String domain;

	/**
	 * Candidates last sent to the watch; handleBLELogin does not read this list and matches the
	 * reply against the two lists above instead.
	 */
	private ArrayList<WearData> listWearData;

	/**
	 * Creates the list on first use; it reads and writes the field of the singleton me, so
	 * getInstance must have run before this is called.
	 */
	public ArrayList<WearData> getListWearData() {
		if(me.listWearData == null){
			me.listWearData = new ArrayList<WearData>();
		}
		return me.listWearData;
	}

	public void setListWearData(ArrayList<WearData> listWearData) {
		me.listWearData = listWearData;
	}

	/**
	 * Linear search for the first account whose id and app key both equal the watch entry's;
	 * returns null when no list is loaded or nothing matches.
	 */
	private Account getAccountWearData(WearData data){
		Account acc = null;
		if(accountsByAppkey != null){
		for(int i=0;i<accountsByAppkey.size();i++){
			if(accountsByAppkey.get(i).getAccId().equals(data.getId())
				&& accountsByAppkey.get(i).getAppKey().equals(data.getAppKey())
				){
				acc = accountsByAppkey.get(i);
				return acc;
			}
		}
		}
		return null;
	}
	/**
	 * Matches on authenticator id alone; the cast throws ClassCastException if a stored
	 * ComputerLogin is not an Authenticator.
	 */
	private Authenticator getAuthenticator(WearData data){
		Authenticator auth = null;
		if(personalWindowsAuths != null){
			for(int i=0;i<personalWindowsAuths.size();i++){
				Authenticator authTemp = (Authenticator)personalWindowsAuths.get(i);
				if(authTemp.getAuthId().equals(data.getId())
				){
					auth = authTemp;
					return auth;
				}
			}
		}
		return null;
	}

	/**
	 * Runs the login the user picked on the watch, using the session, computer id and flag stored
	 * by the last scan. A watch entry with no matching account or authenticator ends the call
	 * without any message. For computer logins, dataType 1 marks an account and dataType 2 an
	 * authenticator, the same numbers written into WearData in instantLogin and windowsLogin.
	 */
	public void handleBLELogin(WearData data, WearRequestType requestType) {
		Engine.getInstance().setFromBluetooth(true);
		// Closes any pending dialog first, and hides the BLE indicator as well, because the choice
		// now comes from the watch.
		if (dlg != null) {
			dlg.dismiss();
			if (BLEController.getInstance() != null) {
				BLEController.getInstance().hideBLEIndicator();
			}
		}
		// requestType must not be null, since equals is called on it.
		if(requestType.equals(WearRequestType.INSTANT_LOGIN)){
			String username  = data.getName();
			Engine.getInstance().setUsernameForlogin(username);
			Account acc = getAccountWearData(data);
			if(acc!=null){
				Engine.getInstance().makeInstantLogin(activity, session,null, acc);
			}
		}else if(requestType.equals(WearRequestType.WINDOWS_LOGIN)){
			if(data.getDataType()==1){
				Account acc = getAccountWearData(data);
				if(acc == null){
					return;
				}
				String username = acc.getUsername();
				String password = acc.getPassword();
				Engine.getInstance().setUsernameForlogin(username);

				// If the account needs a password but has no saved username or password, it shows
				// a warning whose positive click handles the missing password, and no request is
				// sent.
				if (acc.getLoginRequiresPassword(activity) && (username == null || password == null)) {

					Engine.getInstance().setCurrentAccount(acc);

					WarningPendingDialog wpd = WarningPendingDialog.getInstance(activity.getString(R.string.ERROR_TEXT), activity.getString(R.string.COMPUTER_LOGIN_NO_PASS_SAVED));
					wpd.setOnPositiveClick(new DomainComputerLoginPasswordMissingClick(activity, acc));
					wpd.setTitleColor(R.color.red_normal);
					DialogControler.showDialog(activity, wpd);

				} else {
					Engine.getInstance().setCurrentAccount(acc);
					// Accounts that do not require a password send null, so a saved password is
					// not passed along for them.
					if (!acc.getLoginRequiresPassword(activity)) {
						password = null;
					}
					RestComputerLogin.ComputerAccountInstantLogin lcai = new RestComputerLogin.ComputerAccountInstantLogin(session, isRdpDesktopFlag, clientId, acc.getAccId(), acc.getAppKey(), password, acc.getAppType(), acc.getUsername(), acc.getComputerLoginKey());
					Engine.getInstance().makeInstantLoginComputer(activity, lcai);
				}
			}else if(data.getDataType()==2){
				Authenticator auth = getAuthenticator(data);
				if(auth == null){
					return;
				}
				Long authId = auth.getAuthId();
				Engine.getInstance().setCurrentAuth(auth);
				// The login username comes from the watch entry's name; the local variable is then
				// reused for the stored username, which only feeds the check below.
				String username  = data.getName();
				Engine.getInstance().setUsernameForlogin(username);
				username = auth.getUsername();
				String password = auth.getPassword();
				// An empty saved password counts as missing and leads to the same warning as a
				// null one.
				if(username != null && password != null && !password.equals("")) {


					// This five-argument request carries no OTP or username, unlike the direct
					// single-authenticator path in windowsLogin.
					RestComputerLogin.ComputerAuthenticatorInstantLogin lcai = new RestComputerLogin.ComputerAuthenticatorInstantLogin(session, isRdpDesktopFlag, clientId, authId, password);
					Engine.getInstance().makeInstantLoginComputer(activity, lcai);
				}else{
					WarningPendingDialog wpd = WarningPendingDialog.getInstance(activity.getString(R.string.ERROR_TEXT), activity.getString(R.string.COMPUTER_LOGIN_NO_PASS_SAVED));
					wpd.setOnPositiveClick(new PersonalComputerLoginPasswordMissingClick(activity, auth));
					wpd.setTitleColor(R.color.red_normal);
					DialogControler.showDialog(activity, wpd);
				}
			}
		}
	}


	/**
	 * Lazily created on first call and reused afterwards, which is what lets the fields survive
	 * between a scan and the watch's reply.
	 */
	public static BarcodeController getInstance() {
		if (me == null) {
			me = new BarcodeController();
		}
		return me;
	}

	/**
	 * Decodes content with the client key and ignores anything that does not decode or that is
	 * neither an ILBarcode nor a WLBarcode. It cancels the BLE connection check before routing.
	 * The login step runs in a Runnable on the UI thread because it creates dialogs.
	 */
	public void handleBarcode(final Activity activity, final String content) {
		Engine.getInstance().setFromBluetooth(true);
		this.activity = activity;
		byte[] cK = Engine.getInstance().getCkey();
		final Barcode code = FenveDexService.getInstance(activity.getApplicationContext()).getBarcodeInfo(content, cK);
		if(BLEController.getInstance() != null)
			BLEController.getInstance().cancleConnectionCheck();
		if (code == null) {
			return;
		} else {
			if (code instanceof ILBarcode) {
				// When a PIN warning is pending or Constant.timeControl is true, it marks a dialog
				// as waiting and replaces a CLICKED_ACTION of -1 with 1. If the app is in the
				// background it also shows the notification.
				if ((BLEController.getInstance().needToShowWarrningForEnterPin() || Constant.timeControl())) {
					BLEController.getInstance().setDialogWaitingForDisplay(true);
					if (BlePairingActionDialog.CLICKED_ACTION == -1) {
						BlePairingActionDialog.CLICKED_ACTION = 1;
					}
					if (Engine.getInstance().isApplicationSentToBackground(activity)) {
						BLEController.getInstance().showWhiteListNotification();
					}
				}
				activity.runOnUiThread(new Runnable() {
				                    @Override
				                    public void run() {
				                            // The waiting-PIN warning appears only while the app
				                            // is in the foreground and the engine asks for it;
				                            // instantLogin runs in either case.
				                            if ((BLEController.getInstance().needToShowWarrningForEnterPin())) {
				                                if (!Engine.getInstance().isApplicationSentToBackground(activity)) {
				                                    if (Engine.getInstance().isAskForPairedDevicesNeedToShowDialogForPin(activity, BlePairingActionDialog.CLICKED_ACTION == 1 ? true : false)) {
				                                        SuccessDialog.getInstance(BLEController.getInstance().getActivity(),
				                                                BLEController.getInstance().getActivity().getString(R.string.PROXIMITY_BLUETOOTH_WAITINGPIN_WARNING_MSG), ToastDialog.ToastType.WARRNING_PENDING);
				                                    }
				                                }
				                            }
								instantLogin(activity, code);
						}
					}
				);


			} else if (code instanceof WLBarcode) {

				// Read before the checks below; unlike the instant-login branch, the background
				// notification here also needs this preference, which defaults to false.
				final boolean showPermission = new SPController(activity.getApplicationContext(), "myCustomSharedPrefs").getValue("KEY_VALUE_ASK_FOR_PAIRED_DEVICES", false);
				if ((BLEController.getInstance().needToShowWarrningForEnterPin() || Constant.timeControl())) {
					BLEController.getInstance().setDialogWaitingForDisplay(true);
					if (BlePairingActionDialog.CLICKED_ACTION == -1) {
						BlePairingActionDialog.CLICKED_ACTION = 1;
					}
					if (Engine.getInstance().isApplicationSentToBackground(activity) && showPermission) {
						BLEController.getInstance().showWhiteListNotification();
					}
				}
				activity.runOnUiThread(new Runnable() {
									@Override
									public void run() {
										// Same warning rule as the instant-login branch;
										// windowsLogin always runs afterwards.
										if (BLEController.getInstance().needToShowWarrningForEnterPin()) {
											if (!Engine.getInstance().isApplicationSentToBackground(activity)) {
												if (Engine.getInstance().isAskForPairedDevicesNeedToShowDialogForPin(activity, BlePairingActionDialog.CLICKED_ACTION == 1 ? true : false)) {
													SuccessDialog.getInstance(BLEController.getInstance().getActivity(),
															BLEController.getInstance().getActivity().getString(R.string.PROXIMITY_BLUETOOTH_WAITINGPIN_WARNING_MSG), ToastDialog.ToastType.WARRNING_PENDING);
												}
											}
										}
										windowsLogin(activity, code);
									}
								}
				);


			}

		}
	}

	/**
	 * Chooses how to finish an instant login from the data stored for the barcode's app key.
	 * Checks run in order: the fixed web app key, default apps, then accounts for that app key,
	 * and finally an error dialog. In each login branch, when the proximity dialog is not allowed
	 * and the engine asks for paired devices, it only shows the waiting-PIN warning and does not
	 * log in.
	 */
	private void instantLogin(final Activity activity, Barcode code) {

		final WarningPendingDialog wpd;
		ILBarcode bcode = (ILBarcode) code;

		byte[] cK = Engine.getInstance().getCkey();
		byte[] bK = Engine.getInstance().getBkey();
		int otpCounter = Engine.getInstance().getOtpCounter();
		// The OTP made from the client key and counter is only passed on to the chooser dialog
		// below.
		String otpCode = FenveDexService.getInstance(activity.getApplicationContext()).getGenericTOTPCode(cK, otpCounter);

		final String returnCodeOTP = otpCode;
		session = bcode.getSessionId();
		appType = bcode.getAppType();
		appKey = ((ILBarcode) bcode).getAppKey();
		ip = ((ILBarcode) bcode).getIp();
		domain = bcode.getDomain();
		Engine.getInstance().setDomain(domain);
		final boolean isOnTablet = Engine.isTabletDevice(activity);
		String temp = String.valueOf(isOnTablet);
		List<Account> accList = new ArrayList<>();
		boolean showDialogForProximity = true;

		// A PIN screen that was not opened for a result turns the proximity dialog off; then only
		// isAllowEnterPin can turn it back on. In other cases it is on when proximity is supported
		// or isAllowEnterPin is true. Example: on EnterPinActivity without the extra, with
		// isAllowEnterPin false, the result is false.
		boolean fromActivityResult = (activity!=null) ? activity.getIntent().getBooleanExtra("isActivityForResult",false) : false;
		boolean isShowSMSWarning = (activity!=null) ? (activity instanceof EnterPinActivity) : false;

		if(isShowSMSWarning && !fromActivityResult){
			showDialogForProximity = false;
		}
		if(showDialogForProximity){
			showDialogForProximity= ((activity!=null) && BleUtil.isProximitySupported(activity)) || BLEController.getInstance().isAllowEnterPin();
		}else{
			showDialogForProximity = BLEController.getInstance().isAllowEnterPin();
		}



		// Stored in the field so that a later watch reply can be matched in handleBLELogin.
		accountsByAppkey = DBController.getAllApplicationsByAppKey(activity.getApplicationContext(), appKey);
		List<Account> accListDefault = DBController.getAllDefaultApps(activity.getApplicationContext(), appKey);

		// This app key logs in without a stored account, using the username held by the service.
		if (appKey != null && appKey.equals("saaspass-web")) {
			if(!showDialogForProximity && Engine.getInstance().isAskForPairedDevices(activity)){
				if(Engine.getInstance().isAskForPairedDevicesNeedToShowDialogForPin(activity, (BlePairingActionDialog.CLICKED_ACTION == 1 ? true : false)))
					SuccessDialog.getInstance(BLEController.getInstance().getActivity(),
							BLEController.getInstance().getActivity().getString(R.string.PROXIMITY_BLUETOOTH_WAITINGPIN_WARNING_MSG), ToastDialog.ToastType.WARRNING_PENDING);
			}else{
				String username = new String(FenveDexService.getInstance(activity.getApplicationContext()).getUsername());
				Engine.getInstance().setUsernameForlogin(username);
				Engine.getInstance().setAppKey(appKey);
				Engine.getInstance().makeInstantLogin(activity, session, null, null);
			}
		} else if (accListDefault != null && accListDefault.size() > 0) {
			if(!showDialogForProximity && Engine.getInstance().isAskForPairedDevices(activity)){
				if(Engine.getInstance().isAskForPairedDevicesNeedToShowDialogForPin(activity, (BlePairingActionDialog.CLICKED_ACTION == 1 ? true : false)))
					SuccessDialog.getInstance(BLEController.getInstance().getActivity(),
							BLEController.getInstance().getActivity().getString(R.string.PROXIMITY_BLUETOOTH_WAITINGPIN_WARNING_MSG), ToastDialog.ToastType.WARRNING_PENDING);
			}else{
				Engine.getInstance().makeInstantLogin(activity, session, null, accListDefault.get(0));
			}
		} else if ( this.accountsByAppkey != null && this.accountsByAppkey .size() > 0 ) {
			// With exactly one account the login goes straight through, with that account's
			// username.
			if (this. accountsByAppkey .size() == 1) {
				if (!showDialogForProximity && Engine.getInstance().isAskForPairedDevices(activity)) {
					if (Engine.getInstance().isAskForPairedDevicesNeedToShowDialogForPin(activity, (BlePairingActionDialog.CLICKED_ACTION == 1 ? true : false)))
						SuccessDialog.getInstance(BLEController.getInstance().getActivity(),
								BLEController.getInstance().getActivity().getString(R.string.PROXIMITY_BLUETOOTH_WAITINGPIN_WARNING_MSG), ToastDialog.ToastType.WARRNING_PENDING);
				} else {
					String username = this. accountsByAppkey .get(0).getUsername().toString();
					Engine.getInstance().setUsernameForlogin(username);
					Engine.getInstance().makeInstantLogin(activity, session, null, accountsByAppkey .get(0));
				}
			} else {
				// With several accounts a chooser dialog is shown, registered on BLEController as
				// its info dialog when a controller exists.
				if (showDialogForProximity) {
					Engine.getInstance().setLoginType(BarcodeController.TYPE_INSTANT_LOGIN);

					InstantRegistrationDialog dlg = InstantRegistrationDialog.getInstance(activity, BarcodeController.TYPE_INSTANT_LOGIN, activity.getString(R.string.INSTANT_LOGIN_CHOOSE_TIT), activity.getString(R.string.INSTANT_LOGIN_CHOOSE_MSG), session, this. appKey, returnCodeOTP, domain, appType, ip,clientId,isRdpDesktopFlag);
					if (BLEController.getInstance() != null) {
						BLEController.getInstance().setInfoDialog(dlg);
						DialogControler.showDialog(activity, BLEController.getInstance().getInfoDialog());
					} else {
						DialogControler.showDialog(activity, dlg);
					}
				} else {

					Engine.getInstance();
					if (!Engine.isApplicationSentToBackground(activity)) {
						if (Engine.getInstance().isAskForPairedDevicesNeedToShowDialogForPin(activity, BlePairingActionDialog.CLICKED_ACTION == 1)) {
							SuccessDialog.getInstance(BLEController.getInstance().getActivity(), BLEController.getInstance().getActivity().getString(R.string.PROXIMITY_BLUETOOTH_WAITINGPIN_WARNING_MSG), ToastDialog.ToastType.WARRNING_PENDING);
						}
					}
					// When the dialog is not allowed, the candidates go to the watch instead: the
					// list is cleared and refilled with one type-1 entry per account. Example:
					// three accounts give three entries.
					BarcodeController.getInstance().getListWearData().clear();

					for (int i = 0; i < accountsByAppkey.size(); i++) {
						Account account = accountsByAppkey.get(i);
						WearData wd = new WearData(account.getAccId(), account.getAppKey(), account.getUsername(), 1);
						BarcodeController.getInstance().getListWearData().add(wd);
					}
					if(BarcodeController.getInstance().getListWearData().size() > 0){
						// The list is only sent when a BLE controller exists; otherwise it stays
						// filled but unsent.
						if(BLEController.getInstance() != null)
							BLEController.getInstance().sendMessageToWatch(WearRequestType.INSTANT_LOGIN, BarcodeController.getInstance().getListWearData());
					}
				}
			}
		} else {

			// With no usable account, an error dialog whose OK button returns to barcode capture
			// is shown.
			if (code instanceof ILBarcode) {
				String errTit = activity.getString(R.string.ERROR_TEXT);
				String errMessage = activity.getString(R.string.INSTANT_LOGIN_NO_ACCOUNT_MSG);
				wpd = WarningPendingDialog.getInstance(errTit, errMessage, activity.getString(R.string.GENERIC_BTN_OK));
				wpd.setButtonColor(R.color.gray_normal);
				wpd.setOnPositiveClick(new ShowCaptureActivityClick());
				if (BLEController.getInstance() != null) {
					BLEController.getInstance().setInfoDialog(wpd);
					DialogControler.showDialog(activity, BLEController.getInstance().getInfoDialog());
				} else {
					DialogControler.showDialog(activity, wpd);
				}
			} else if (code instanceof ILRBarcode) {
				String errTit = activity.getString(R.string.ERROR_TEXT);
				String errMessage = activity.getString(R.string.INSTANT_LOGIN_SYNC_OR_REGISTER_MSG);
				wpd = WarningPendingDialog.getInstance(errTit, errMessage, activity.getString(R.string.INSTANT_REG_REGISTER_TEXT));
				wpd.setButtonColor(R.color.gray_normal);
				wpd.setOnPositiveClick(new RegisterAccountClick());
				if (BLEController.getInstance() != null) {
					BLEController.getInstance().setInfoDialog(wpd);
					DialogControler.showDialog(activity, BLEController.getInstance().getInfoDialog());
				} else {
					DialogControler.showDialog(activity, wpd);
				}
			}
		}
	}

    /**
     * Chooses how to finish a computer login for a WLBarcode. The connector app key logs in with
     * no account. A single authenticator or a single account logs in directly. Several candidates
     * get the chooser, a background notification or the watch, and none gives an error. The
     * session, computer id, flag and both lists are kept in fields for handleBLELogin.
     */
    public void windowsLogin(final Activity activity, final Barcode code) {

		boolean fromActivityResult = (activity != null) ? activity.getIntent().getBooleanExtra("isActivityForResult", false) : false;

		// On the PIN screen proximity support only counts when it was opened for a result
		boolean isShowSMSWarning = (activity != null) ? (activity instanceof EnterPinActivity) : false;
		// The result is the same as in instantLogin: proximity support, turned off on a PIN screen
		// not opened for a result, or else isAllowEnterPin.
		boolean showDialogForProximity= ((activity != null) && BleUtil.isProximitySupported(activity));
		if(isShowSMSWarning && !fromActivityResult){
			showDialogForProximity = false;
		}
		if(!showDialogForProximity){
			showDialogForProximity = BLEController.getInstance().isAllowEnterPin();
		}



		WLBarcode bcode = (WLBarcode) code;
		byte[] cK = Engine.getInstance().getCkey();
		byte[] bK = Engine.getInstance().getBkey();
		int otpCounter = Engine.getInstance().getOtpCounter();
		String otpCode = FenveDexService.getInstance(activity.getApplicationContext()).getGenericTOTPCode(cK, otpCounter);
		session = bcode.getSessionId();
		appKey = ((WLBarcode) bcode).getAppKey();
		Long computerId = ((WLBarcode)bcode).getComputerId();
		// The flags go through String.valueOf and then Integer.parseInt; for example 1 becomes "1"
		// and then 1, while a value whose text is not an integer throws NumberFormatException.
		Integer isRdpDesktopFlag =Integer.parseInt(String.valueOf(((WLBarcode) bcode).getFlags()));
		this.isRdpDesktopFlag = isRdpDesktopFlag;
		this.clientId = computerId;

		// Resets both lists so that a scan with no app key does not reuse accounts from an earlier
		// scan.
		this.accountsByAppkey = new ArrayList<Account>();
		this.personalWindowsAuths = new ArrayList<ComputerLogin>();

		if (appKey != null)
			this.accountsByAppkey = DBController.getAllApplicationsByAppKey(activity.getApplicationContext(), appKey);

		this.personalWindowsAuths = DBController.getLoginServiceAuthenticators(activity, clientId);


		// The connector app key starts a desktop login with no stored account.
		if (appKey != null && appKey.equals(Constant.AppKeyComputerLoginConnector)) {

			if(!showDialogForProximity && Engine.getInstance().isAskForPairedDevices(activity)){
				if(Engine.getInstance().isAskForPairedDevicesNeedToShowDialogForPin(activity,(BlePairingActionDialog.CLICKED_ACTION == 1 ? true : false)))
					SuccessDialog.getInstance(BLEController.getInstance().getActivity(),
							BLEController.getInstance().getActivity().getString(R.string.PROXIMITY_BLUETOOTH_WAITINGPIN_WARNING_MSG), ToastDialog.ToastType.WARRNING_PENDING);
			}else {

				Engine.getInstance().makeComputerDesktopInstantLogin(activity, session, isRdpDesktopFlag, appKey, clientId);

			}
		} else if (accountsByAppkey.size() > 0 || personalWindowsAuths.size() > 0) {
			// Exactly one authenticator and no accounts: a saved non-empty password logs in
			// directly, with an OTP from the authenticator key and the username.
			if (personalWindowsAuths.size() == 1 && accountsByAppkey.size() == 0) {

				Authenticator cl = (Authenticator) personalWindowsAuths.get(0);

				Long authId = cl.getAuthId();
				String password = ((Authenticator)cl).getPassword();

				Engine.getInstance().setCurrentAuth((Authenticator)cl);

				if(password != null && !password.equals("")){

					if(!showDialogForProximity && Engine.getInstance().isAskForPairedDevices(activity)){
						if(Engine.getInstance().isAskForPairedDevicesNeedToShowDialogForPin(activity,(BlePairingActionDialog.CLICKED_ACTION == 1 ? true : false)))
							SuccessDialog.getInstance(BLEController.getInstance().getActivity(),
									BLEController.getInstance().getActivity().getString(R.string.PROXIMITY_BLUETOOTH_WAITINGPIN_WARNING_MSG), ToastDialog.ToastType.WARRNING_PENDING);
					}else {

						String username = ((Authenticator) cl).getUsername();
						Engine.getInstance().setUsernameForlogin(username);
						RestComputerLogin.ComputerAuthenticatorInstantLogin lcai = new RestComputerLogin.ComputerAuthenticatorInstantLogin(session, isRdpDesktopFlag, clientId, authId, password, Engine.getInstance().getOTPAuth(((Authenticator) cl).getKey()), username);
						Engine.getInstance().makeInstantLoginComputer(activity, lcai);
					}
				}else{
					// With no saved password, the warning appears only when the proximity dialog
					// is allowed; otherwise nothing happens.
					if (showDialogForProximity) {
						WarningPendingDialog wpd = WarningPendingDialog.getInstance(activity.getString(R.string.ERROR_TEXT), activity.getString(R.string.COMPUTER_LOGIN_NO_PASS_SAVED));
						wpd.setOnPositiveClick(new PersonalComputerLoginPasswordMissingClick(activity, (Authenticator)cl));
						wpd.setTitleColor(R.color.red_normal);
						if(BLEController.getInstance() != null){
							BLEController.getInstance().setInfoDialog(wpd);
							DialogControler.showDialog(activity, BLEController.getInstance().getInfoDialog());
						}else{
							DialogControler.showDialog(activity, wpd);
						}
					}
				}
			} else if (accountsByAppkey.size() == 1 && personalWindowsAuths.size() == 0) {

				// Exactly one account and no authenticators.
				Account acc = accountsByAppkey.get(0);
				String password = acc.getPassword();
				Engine.getInstance().setCurrentAccount(acc);

				if(!showDialogForProximity && Engine.getInstance().isAskForPairedDevices(activity)){
					if(Engine.getInstance().isAskForPairedDevicesNeedToShowDialogForPin(activity,(BlePairingActionDialog.CLICKED_ACTION == 1 ? true : false)))
						SuccessDialog.getInstance(BLEController.getInstance().getActivity(),
								BLEController.getInstance().getActivity().getString(R.string.PROXIMITY_BLUETOOTH_WAITINGPIN_WARNING_MSG), ToastDialog.ToastType.WARRNING_PENDING);
				}else if (acc.getLoginRequiresPassword(activity) && (password == null || password.equals(""))) {

					// The account needs a password but none is saved, so a warning whose positive
					// click handles the missing password replaces the login.
					WarningPendingDialog wpd = WarningPendingDialog.getInstance(activity.getString(R.string.ERROR_TEXT), activity.getString(R.string.COMPUTER_LOGIN_NO_PASS_SAVED));
					wpd.setTitleColor(R.color.red_normal);
					wpd.setOnPositiveClick(new DomainComputerLoginPasswordMissingClick(activity, acc));
					if(BLEController.getInstance() != null){
						BLEController.getInstance().setInfoDialog(wpd);
						DialogControler.showDialog(activity, BLEController.getInstance().getInfoDialog());
					}else{
						DialogControler.showDialog(activity, wpd);
					}

				} else {
					String username = acc.getUsername();
					Engine.getInstance().setUsernameForlogin(username);
					// The password is sent as null when the account does not require one.
					if (!acc.getLoginRequiresPassword(activity)) {
						password = null;
					}
					RestComputerLogin.ComputerAccountInstantLogin lcai = new RestComputerLogin.ComputerAccountInstantLogin(session, isRdpDesktopFlag, clientId, acc.getAccId(), appKey, password, acc.getAppType(), acc.getUsername(), acc.getComputerLoginKey());
					Engine.getInstance().makeInstantLoginComputer(activity, lcai);
				}
			} else {
				// Several candidates, or one account plus one authenticator, end up here.
				if (showDialogForProximity) {
					String returnCodeOTP = FenveDexService.getInstance(activity.getApplicationContext()).getGenericTOTPCode(cK, Engine.getInstance().getOtpCounter());

					// In the background, the login data is parked on Engine for later. The
					// notification names the first authenticator's computer, or the first
					// account's if there are no authenticators.
					if (Engine.getInstance().isApplicationSentToBackground(activity.getApplicationContext())) {

						Engine.getInstance().setLoginType(BarcodeController.TYPE_WINDOWS_LOGIN);
						Engine.getInstance().setSession(session);
						Engine.getInstance().setAppKey(appKey);
						Engine.getInstance().setClientId(clientId);
						Engine.getInstance().setIsRdpDesktopFlag(isRdpDesktopFlag);
						Engine.getInstance().setReturnCodeOTP(returnCodeOTP);
						BLEController.getInstance().setDialogWaitingForDisplay(true);
						BLEController.getInstance().showNotification1(R.string.PROX_WHITEDEVICE_LOGIN_APPROVAL_NOTIFICATION, personalWindowsAuths.size() > 0 ? personalWindowsAuths.get(0).getComputerName() : accountsByAppkey.get(0).getComputerName(), false);
					} else {
						Engine.getInstance().setLoginType(BarcodeController.TYPE_WINDOWS_LOGIN);
						// In the foreground a chooser opens with no domain, app type or IP, since
						// a WLBarcode supplies none here.
						InstantRegistrationDialog dlg = InstantRegistrationDialog.getInstance(activity, BarcodeController.TYPE_WINDOWS_LOGIN, activity.getString(R.string.INSTANT_LOGIN_CHOOSE_TIT), activity.getString(R.string.INSTANT_LOGIN_CHOOSE_MSG), session, this.appKey, returnCodeOTP, null, null, null, clientId, isRdpDesktopFlag);
						if(BLEController.getInstance() != null){
							BLEController.getInstance().setInfoDialog(dlg);
							DialogControler.showDialog(activity, BLEController.getInstance().getInfoDialog());
						}else {
							DialogControler.showDialog(activity, dlg);
						}
					}
				} else {
					Engine.getInstance();
					if (!Engine.isApplicationSentToBackground(activity)) {
						if (Engine.getInstance().isAskForPairedDevicesNeedToShowDialogForPin(activity, (BlePairingActionDialog.CLICKED_ACTION == 1))) {
							SuccessDialog.getInstance(BLEController.getInstance().getActivity(), BLEController.getInstance().getActivity().getString(R.string.PROXIMITY_BLUETOOTH_WAITINGPIN_WARNING_MSG), ToastDialog.ToastType.WARRNING_PENDING);
						}
					}
					// Rebuilds the watch list with type 1 for accounts and type 2 for
					// authenticators, the codes that handleBLELogin branches on. Example: two
					// accounts and one authenticator give three entries. Unlike instantLogin, it
					// sends only when proximity is supported.
					BarcodeController.getInstance().getListWearData().clear();

					for (int i = 0; i < accountsByAppkey.size(); i++) {
						Account account = accountsByAppkey.get(i);
						String computerName = account.getComputerName();
						WearData wd = new WearData(account.getAccId(), account.getAppKey(), account.getUsername(), 1);
						BarcodeController.getInstance().getListWearData().add(wd);
					}

					for (int i = 0; i < personalWindowsAuths.size(); i++) {
						Authenticator cl = (Authenticator) personalWindowsAuths.get(i);
						String computerName = cl.getComputerName();
						WearData wd = new WearData(cl.getAuthId(), cl.getKey(activity.getApplicationContext()), cl.getUsername(), 2);
						BarcodeController.getInstance().getListWearData().add(wd);
					}
					if (BleUtil.isProximitySupported(activity)) {
						if (BarcodeController.getInstance().getListWearData().size() > 0) {
							if (BLEController.getInstance() != null)
								BLEController.getInstance().sendMessageToWatch(WearRequestType.WINDOWS_LOGIN, BarcodeController.getInstance().getListWearData());
						}
					}
				}

			}
		} else {
			// With no account and no authenticator, an error dialog is shown and the same message
			// goes to the watch, both on the UI thread.
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					ErrorDialog.getInstance(activity, activity.getString(R.string.COMPUTER_LOGIN_NO_ACCOUNT_MSG));
					WearCtrl.getInstance().sentMessage(activity, WearRequestType.SHOW_MESSAGE, activity.getString(R.string.COMPUTER_LOGIN_NO_ACCOUNT_MSG));
				}
			});

		}

	}

	/**
	 * On show, it sizes the dialog to the screen width minus the margin on each side and centres
	 * it. Example: a width of 1080 px with a 48 px margin gives 984 px. The height wraps the
	 * content.
	 */
	@SuppressLint("NewApi")
	private void setOnShowListener(final Activity activity, final Dialog dlg) {
		if (Build.VERSION.SDK_INT >= 8) {
			dlg.setOnShowListener(new DialogInterface.OnShowListener() {

				@Override
				public void onShow(DialogInterface dialog) {
					Window window = dlg.getWindow();

					int width = Engine.getInstance().getScreenWidth(activity.getApplicationContext());
					int pMargin = activity.getResources().getDimensionPixelOffset(R.dimen.global_dialog_margin_left_right);

					width = width - (pMargin * 2);

					window.setLayout(width, WindowManager.LayoutParams.WRAP_CONTENT);
					window.setGravity(Gravity.CENTER);

				}
			});

			// Gravity is also set at once, so the dialog is centred even before the show listener
			// runs.
			dlg.getWindow().setGravity(Gravity.CENTER);
		}
	}

	/**
	 * The scale is the display's logical density (densityDpi / 160). For example, densityDpi 320
	 * gives 2.0, so 10 dp becomes 20 px.
	 */
	public int dpToPx(Activity activity, int dp) {
		float logicalDensity = activity.getBaseContext().getResources().getDisplayMetrics().density;
		int px = (int) Math.round(dp * logicalDensity);
		return px;
	}

	/**
	 * Inverse of dpToPx, rounded to the nearest dp. Example: at density 2.0, 45 px gives 22.5,
	 * which rounds to 23 dp.
	 */
	public int pxToDp(Activity activity, int px) {
		float logicalDensity = activity.getBaseContext().getResources().getDisplayMetrics().density;
		int dp = (int) Math.round(px / logicalDensity);
		return dp;
	}

}
