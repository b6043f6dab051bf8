/*
 * Turns one scanned barcode string into an action. A caller that asked for a result gets the raw
 * string back. Otherwise FenveDexService decodes the string, and the barcode type chooses instant
 * login, instant registration, computer (Windows) login, or adding an OTP authenticator.
 * processBarcode fills the instance fields (session, appKey, domain, OTP code, flags) from the
 * decoded barcode before calling a flow method, and the flow methods only read those fields. Each
 * flow looks up matching accounts, authenticators or profiles through DBController. With exactly
 * one candidate it calls Engine directly; otherwise it shows a choice or error dialog. A code that
 * is unrecognised or refused in its context ends in the invalid-code dialog.
 */
package com.fenvedex.saaspass.controlers;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.rennora.fenvedex.client.eventbased.FenveDexService;
import com.rennora.fenvedex.client.jsonmodel.Barcode;
import com.rennora.fenvedex.client.jsonmodel.ILBarcode;
import com.rennora.fenvedex.client.jsonmodel.ILRBarcode;
import com.rennora.fenvedex.client.jsonmodel.IRBarcode;
import com.rennora.fenvedex.client.jsonmodel.OTPAuthBarcode;
import com.rennora.fenvedex.client.jsonmodel.TDSBarcode;
import com.rennora.fenvedex.client.jsonmodel.TwoDecodeBarcode;
import com.rennora.fenvedex.client.jsonmodel.WLBarcode;
import com.fenvedex.saaspass.CaptureActivity;
import com.fenvedex.saaspass.PublicServiceDetailsActivity;
import com.fenvedex.saaspass.R;
import com.fenvedex.saaspass.db.DBController;
import com.fenvedex.saaspass.dialogs.CustomDialogRotated;
import com.fenvedex.saaspass.dialogs.ErrorDialog;
import com.fenvedex.saaspass.dialogs.InstantRegistrationDialog;
import com.fenvedex.saaspass.dialogs.WarningPendingDialog;
import com.fenvedex.saaspass.dialogs.clicks.DomainComputerLoginPasswordMissingClick;
import com.fenvedex.saaspass.dialogs.clicks.InvalidCodeDialogClick;
import com.fenvedex.saaspass.dialogs.clicks.PersonalComputerLoginPasswordMissingClick;
import com.fenvedex.saaspass.dialogs.clicks.WrongOtpDialogClick;
import com.fenvedex.saaspass.dialogs.toasts.AddProfileClick;
import com.fenvedex.saaspass.dialogs.toasts.OpenCaptureActivityToast;
import com.fenvedex.saaspass.dialogs.toasts.RegisterAccountClick;
import com.fenvedex.saaspass.dialogs.toasts.ShowCaptureActivityClick;
import com.fenvedex.saaspass.dialogs.toasts.ShowMenuScreenActivityClick;
import com.fenvedex.saaspass.enums.AccountsType;
import com.fenvedex.saaspass.interfaces.ComputerLogin;
import com.fenvedex.saaspass.model.Account;
import com.fenvedex.saaspass.model.Authenticator;
import com.fenvedex.saaspass.model.Profile;
import com.fenvedex.saaspass.model.RestComputerLogin;
import com.fenvedex.saaspass.util.Constant;

import java.util.ArrayList;
import java.util.List;

public class BarcodeStringProcessor {
    /**
     * Passed to Engine.setLoginType and to InstantRegistrationDialog so the shared choice dialog
     * knows which flow it completes.
     */
    public static final String TYPE_INSTANT_LOGIN = "TYPE_INSTANT_LOGIN";
    public static final String TYPE_INSTANT_REGISTRATION = "TYPE_INSTANT_REGISTRATION";
    public static final String TYPE_WINDOWS_LOGIN = "TYPE_WINDOWS_LOGIN";
    /**
     * The fields below are written by processBarcode and read by the flow methods. Each branch
     * sets only some of them, so on a reused instance an unset field keeps the value left by an
     * earlier scan. For example, the WL branch sets no domain, appType or ip, while the IL branch
     * sets no clientId or isRdpDesktopFlag.
     */
    String session;
    String appType;
    String usernameForlogin;
    String appKey;
    String ip;
    String domain;
    String returnCodeOTP;
    String app_name;
    String userName;
    String secretKey;
    String otpaouth;
    Long authId;
    /**
     * Kept as a field because instantLogin chooses its no-account dialog by the concrete type of
     * this barcode.
     */
    Barcode resultBarcode;
    /**
     * Constructor flags used only to configure the invalid-code dialog's click handler. The
     * isFromPublic locals in processBarcode shadow this field and are read from the intent
     * instead.
     */
    private boolean isFromPublic;
    private boolean isFromWelcomeAddNewDevice;
    Integer isRdpDesktopFlag;
    Long clientId;

    public BarcodeStringProcessor(boolean isFromPublic, boolean isFromWelcomeAddNewDevice) {
        this.isFromPublic = isFromPublic;
        this.isFromWelcomeAddNewDevice = isFromWelcomeAddNewDevice;
    }

    /**
     * Entry point for every scan. It either returns the string to the caller or decodes it and
     * dispatches by the barcode's runtime type. Each branch ends in a dialog, a result, a new
     * activity or an Engine call.
     */
    public void processBarcode(Activity activity, String scannedBarcode) {
        // In result mode nothing is decoded. The code is accepted only if it splits on ';' into
        // exactly two parts. "a;b" is returned as EXTRA_RESULT with RESULT_OK. "a;b;c" and "ab"
        // are rejected, and so is "a;", because split drops the trailing empty part and leaves
        // length 1.
        if (activity.getIntent().getBooleanExtra("EXTRA_IS_ACTIVITY_FOR_RESULT", false)) {
            String[] barcodeStringSplitArray = scannedBarcode.split(";");
            if (barcodeStringSplitArray.length == 2) {
                Intent intent = new Intent();
                intent.putExtra("EXTRA_RESULT", scannedBarcode);
                activity.setResult(Activity.RESULT_OK, intent);
                activity.finish();
            } else {
                dysplayInvalidCodeErrorMsg(activity);
            }
        } else {
            // The client key from Engine is used for decoding and for every OTP generated in this
            // method.
            byte[] ckey = Engine.getInstance().getCkey();
            // A null result falls through to the invalid-code dialog in the final else.
            resultBarcode = FenveDexService.getInstance(activity.getApplicationContext()).getBarcodeInfo(scannedBarcode, ckey);
            String isTABLET = String.valueOf(Engine.isTabletDevice(activity));
            // Clears Engine's Bluetooth flag before any login or registration begins from this
            // scan.
            Engine.getInstance().setFromBluetooth(false);
            if (resultBarcode != null) {
                if (resultBarcode instanceof ILBarcode) {
                    // Read from the intent, not the constructor flag of the same name. Login and
                    // registration codes are refused when the scanner was opened from the public
                    // flow.
                    boolean isFromPublic = activity.getIntent().getBooleanExtra("isFromPublic", false);
                    if (isFromPublic) {
                        dysplayInvalidCodeErrorMsg(activity);
                    } else {
                        ILBarcode barcode = (ILBarcode) resultBarcode;
                        // The OTP comes from the client key and Engine's counter. It is passed on
                        // to instant registration and to the choice dialogs.
                        returnCodeOTP = FenveDexService.getInstance(activity.getApplicationContext()).getGenericTOTPCode(ckey, Engine.getInstance().getOtpCounter());
                        session = barcode.getSessionId();
                        appType = barcode.getAppType();
                        usernameForlogin = null;
                        appKey = barcode.getAppKey();
                        ip = barcode.getIp();
                        domain = barcode.getDomain();
                        Engine.getInstance().setDomain(domain);
                        // With isFromAuth set, the fields and the Engine domain are filled in, but
                        // no login is started.
                        Boolean isFromAuth = activity.getIntent().getBooleanExtra("isFromAuth", false);
                        if (!isFromAuth) {
                            instantLogin(activity);
                        }

                    }
                } else if (resultBarcode instanceof IRBarcode) {
                    // Same field setup as the IL branch, but it continues to instant registration.
                    boolean isFromPublic = activity.getIntent().getBooleanExtra("isFromPublic", false);
                    if (isFromPublic) {
                        dysplayInvalidCodeErrorMsg(activity);
                    } else {
                        IRBarcode barcode = (IRBarcode) resultBarcode;
                        returnCodeOTP = FenveDexService.getInstance(activity.getApplicationContext()).getGenericTOTPCode(ckey, Engine.getInstance().getOtpCounter());
                        session = barcode.getSessionId();
                        appType = barcode.getAppType();
                        usernameForlogin = null;
                        appKey = barcode.getAppKey();
                        ip = barcode.getIp();
                        domain = barcode.getDomain();
                        Engine.getInstance().setDomain(domain);
                        instantRegistration(activity);
                    }
                } else if (resultBarcode instanceof ILRBarcode) {
                    boolean isFromPublic = activity.getIntent().getBooleanExtra("isFromPublic", false);
                    if (isFromPublic) {
                        dysplayInvalidCodeErrorMsg(activity);
                    } else {
                        ILRBarcode barcode = (ILRBarcode) resultBarcode;
                        returnCodeOTP = FenveDexService.getInstance(activity.getApplicationContext()).getGenericTOTPCode(ckey, Engine.getInstance().getOtpCounter());
                        session = barcode.getSessionId();
                        appType = barcode.getAppType();
                        usernameForlogin = null;
                        appKey = barcode.getAppKey();
                        ip = barcode.getIp();
                        domain = barcode.getDomain();
                        Engine.getInstance().setDomain(domain);
                        instantLogin(activity);
                    }
                } else if (resultBarcode instanceof WLBarcode) {
                    boolean isFromPublic = activity.getIntent().getBooleanExtra("isFromPublic", false);
                    if (isFromPublic) {
                        dysplayInvalidCodeErrorMsg(activity);
                    } else {
                        WLBarcode barcode = (WLBarcode) resultBarcode;
                        returnCodeOTP = FenveDexService.getInstance(activity.getApplicationContext()).getGenericTOTPCode(ckey, Engine.getInstance().getOtpCounter());
                        session = barcode.getSessionId();
                        // The flags value is converted to an Integer through its string form. The
                        // computer id is stored as clientId, which selects the computer-login
                        // authenticators later.
                        isRdpDesktopFlag = Integer.parseInt(String.valueOf(barcode.getFlags()));
                        clientId = barcode.getComputerId();
                        usernameForlogin = null;
                        appKey = barcode.getAppKey();
                        windowsLogin(activity);
                    }
                } else if (resultBarcode instanceof TDSBarcode) {
                    // Rejected here, the same as an unrecognised code.
                    dysplayInvalidCodeErrorMsg(activity);
                } else if (resultBarcode instanceof TwoDecodeBarcode) {
                    // Both branches show the invalid-code dialog, so this type is rejected
                    // whatever its content.
                    TwoDecodeBarcode barcode = (TwoDecodeBarcode) resultBarcode;
                    String content = ((TwoDecodeBarcode) resultBarcode).getContent().toString();
                    if (content != null) {
                        dysplayInvalidCodeErrorMsg(activity);
                    } else {
                        dysplayInvalidCodeErrorMsg(activity);
                    }
                } else if (resultBarcode instanceof OTPAuthBarcode) {
                    // Unlike the branches above, this one does not check isFromPublic first. The
                    // public flag only decides where the values go once the URL is accepted.
                    app_name = ((OTPAuthBarcode) resultBarcode).getService();
                    userName = ((OTPAuthBarcode) resultBarcode).getUsername();
                    secretKey = ((OTPAuthBarcode) resultBarcode).getSecret();
                    otpaouth = ((OTPAuthBarcode) resultBarcode).getOtpauthurl();

                    // The URL is checked by generating a code from it. A null or empty code means
                    // the wrong-OTP error is shown and nothing is stored.
                    String returnAuthenticatorCode = FenveDexService.getInstance(activity.getApplicationContext()).generateOTPAuthOTP(otpaouth,ckey);

                    if (returnAuthenticatorCode != null && returnAuthenticatorCode.length() > 0) {
                        // The secret is written only once the OTP URL is accepted. commit() writes
                        // synchronously.
                        SharedPreferences sharedPreferences = activity.getSharedPreferences("forSecretKey", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = sharedPreferences.edit();
                        editor.putString("keySecret", secretKey);
                        editor.commit();

                        boolean isFromPublic = activity.getIntent().getBooleanExtra("isFromPublic", false);
                        boolean isFromMain = activity.getIntent().getBooleanExtra("IS FROM MAIN", false);

                        // Outside the public flow, or inside it when opened from main, the
                        // authenticator screen opens. Otherwise the four values go back to the
                        // caller with result code 10 and the scanner closes.
                        if (!isFromPublic) {
                            addAuthenticator(activity);
                        } else if (isFromMain) {
                            addAuthenticator(activity);
                        } else {
                            Intent intent = new Intent();
                            intent.putExtra("extra_app_name", app_name);
                            intent.putExtra("extra_user_name", userName);
                            intent.putExtra("extra_secret_key", secretKey);
                            intent.putExtra("extra_otp_aouth", otpaouth);
                            activity.setResult(10, intent);
                            activity.finish();
                            activity.overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
                        }
                    } else {
                        ErrorDialog.getInstance(
                                activity,
                                activity.getString(R.string.ADD_AUTHENTICATOR_INVALID_OTPAUTH_URL_MSG),
                                new WrongOtpDialogClick(activity));
                    }
                }
            } else {
                dysplayInvalidCodeErrorMsg(activity);
            }
        }
    }


    /**
     * The click handler gets true when either constructor flag is set, whatever the intent extras
     * say.
     */
    private void dysplayInvalidCodeErrorMsg(Activity activity) {
        ErrorDialog.getInstance(activity, activity.getString(R.string.GEN_MSG_INVALID_CODE),
                new InvalidCodeDialogClick(activity, (isFromPublic || isFromWelcomeAddNewDevice)));
    }

    /**
     * Hands the decoded otpauth values to PublicServiceDetailsActivity and closes the scanner.
     * When the host is a CaptureActivity, menuActivity(false) is called on it first. CLEAR_TOP
     * lets an existing instance of the target in this task be reused rather than stacked again.
     */
    private void addAuthenticator(Activity activity) {
        if (activity instanceof CaptureActivity) {
            ((CaptureActivity) activity).menuActivity(false);
        }
        Intent intent = new Intent(activity, PublicServiceDetailsActivity.class);
        intent.putExtra("is_from_capture_activity", true);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("extra_app_name", app_name);
        intent.putExtra("extra_user_name", userName);
        intent.putExtra("extra_secret_key", secretKey);
        intent.putExtra("extra_otp_aouth", otpaouth);
        intent.putExtra("is_from_capture_activity", true);
        intent.putExtra("isFromAuth", true);

        activity.startActivity(intent);
        activity.finish();
        activity.overridePendingTransition(R.anim.push_right_in,
                R.anim.push_right_out);
    }

    /**
     * Completes a computer login. The connector app key goes straight to Engine. Any other key
     * counts the stored accounts for appKey and the computer-login authenticators for clientId,
     * and the two counts decide between direct login, a missing-password warning, an error, or a
     * choice dialog.
     */
    private void windowsLogin(Activity activity) {
        List<Account> sortedAccountListForAppKey = new ArrayList<>();
        List<Authenticator> sortedAuthenticatorListForAppKey = new ArrayList<>();
        // With a null appKey the account list stays empty, so only authenticators can match.
        if (appKey != null) {
            sortedAccountListForAppKey = DBController.getAllApplicationsByAppKey(activity.getApplicationContext(), appKey);
        }
        Engine.getInstance().setAppKey(appKey);
        List<ComputerLogin> computerLoginAuthenticators = DBController.getLoginServiceAuthenticators(activity, clientId);

        // Both lookups have already run, but the connector key ignores their results.
        if (appKey != null && appKey.equals(Constant.AppKeyComputerLoginConnector)) {
            Engine.getInstance().makeComputerDesktopInstantLogin(activity, session, isRdpDesktopFlag, appKey, clientId);
        } else {
            // Nothing is stored for this key or this computer, so an error is shown whose click
            // handler reopens capture.
            if (sortedAccountListForAppKey.size() <= 0 && computerLoginAuthenticators.size() <= 0) {
                ErrorDialog.getInstance(activity, activity.getString(R.string.COMPUTER_LOGIN_NO_ACCOUNT_MSG), new OpenCaptureActivityToast(activity));
            } else {
                // in case we have only one authenticator
                if (computerLoginAuthenticators.size() == 1 && sortedAccountListForAppKey.size() == 0) {
                    // The stored ComputerLogin is cast to Authenticator to reach its password, key
                    // and id.
                    Authenticator authenticator = (Authenticator) computerLoginAuthenticators.get(0);
                    authId = authenticator.getAuthId();
                    String password = authenticator.getPassword();
                    Engine.getInstance().setCurrentAuth(authenticator);
                    // A null or empty stored password cannot be sent. The warning's click handler
                    // receives the authenticator so the password can be supplied.
                    if (password != null && !password.equals("")) {
                        String userName = authenticator.getUsername();
                        String key = authenticator.getKey(activity.getApplicationContext());
                        Engine.getInstance().setUsernameForlogin(userName);
                        byte[] ckey = Engine.getInstance().getCkey();
                        // Replaces the client-key OTP set in processBarcode with one generated
                        // from this authenticator's own key.
                        returnCodeOTP = FenveDexService.getInstance(activity.getApplicationContext()).generateOTPAuthOTP(key,ckey);
                        RestComputerLogin.ComputerAuthenticatorInstantLogin authInstantLoginRequest = new RestComputerLogin.ComputerAuthenticatorInstantLogin(session, isRdpDesktopFlag, clientId, authId, password);
                        Engine.getInstance().makeInstantLoginComputer(activity, authInstantLoginRequest);
                    } else {
                        WarningPendingDialog dialog = WarningPendingDialog.getInstance(activity.getString(R.string.ERROR_TEXT), activity.getString(R.string.COMPUTER_LOGIN_NO_PASS_SAVED));
                        dialog.setOnPositiveClick(new PersonalComputerLoginPasswordMissingClick(activity, authenticator));
                        dialog.setTitleColor(R.color.red_normal);
                        DialogControler.showDialog(activity, dialog);
                    }
                    // in case we have only one app for this serviceKey
                } else if (sortedAccountListForAppKey.size() == 1 && computerLoginAuthenticators.size() == 0) {
                    Account app = sortedAccountListForAppKey.get(0);
                    String password = app.getPassword();
                    Engine.getInstance().setCurrentAccount(app);
                    if (password != null && !password.equals("")) {
                        String userName = app.getUsername();
                        Engine.getInstance().setUsernameForlogin(userName);

                        // For example, a domain account whose getLoginRequiresPassword is false
                        // sends a null password, although a stored password was required to get
                        // here.
                        String dominLoginPassword = null;
                        // The password is sent only if the account requires it
                        // or it is a non-domain computer login
                        boolean loginRequiresPassword = app
                                .getLoginRequiresPassword(activity);
                        if (loginRequiresPassword
                                || AccountsType.isNonDomainComputerLogin(app
                                .getAppType())) {
                            dominLoginPassword = password;
                        }

                        RestComputerLogin.ComputerAccountInstantLogin appInstantLoginRequest = new RestComputerLogin.ComputerAccountInstantLogin(session, isRdpDesktopFlag, clientId, app.getAccId(), appKey, dominLoginPassword, app.getAppType(), app.getUsername(), app.getComputerLoginKey());
                        Engine.getInstance().makeInstantLoginComputer(activity, appInstantLoginRequest);
                    } else {
                        WarningPendingDialog dialog = WarningPendingDialog.getInstance(activity.getString(R.string.ERROR_TEXT), activity.getString(R.string.COMPUTER_LOGIN_NO_PASS_SAVED));
                        dialog.setOnPositiveClick(new DomainComputerLoginPasswordMissingClick(activity, app));
                        dialog.setTitleColor(R.color.red_normal);
                        DialogControler.showDialog(activity, dialog);
                    }
                } else {
                    // Any other mix reaches this point, such as one account with one
                    // authenticator, or two accounts. The user then chooses in the dialog, which
                    // receives the current fields.
                    Engine.getInstance().setLoginType(TYPE_WINDOWS_LOGIN);
                    DialogControler.showDialog(
                            activity,
                            InstantRegistrationDialog.getInstance(activity,
                                    TYPE_WINDOWS_LOGIN, activity
                                            .getString(R.string.INSTANT_LOGIN_CHOOSE_TIT),
                                    activity.getString(R.string.INSTANT_LOGIN_CHOOSE_MSG),
                                    session, appKey, returnCodeOTP, domain,
                                    appType, ip, clientId, isRdpDesktopFlag));
                }
            }
        }
    }

    /**
     * Checks are made in order. The saaspass-web key is tried first, then the default apps for
     * appKey, then all stored accounts for appKey. The first one that matches decides the login.
     */
    private void instantLogin(Activity activity) {
        List<Account> sortedAccountListForAppKey = new ArrayList<>();
        String isTABLET = String.valueOf(Engine.isTabletDevice(activity));
        // Both lists are queried before the checks, even when the saaspass-web path will not use
        // them.
        sortedAccountListForAppKey = DBController.getAllApplicationsByAppKey(activity.getApplicationContext(), appKey);
        List<Account> sortedAccountListByCatId = DBController.getAllDefaultApps(activity.getApplicationContext(), appKey);
        Engine.getInstance().setAppKey(appKey);
        // saaspass-web logs in with the username held by FenveDexService, so no stored account is
        // needed.
        if (appKey != null && appKey.equals("saaspass-web")) {
            FenveDexService ss = FenveDexService.getInstance(activity.getApplicationContext());
            String userName22 = new String(ss.getUsername());
            usernameForlogin = userName22;
            Engine.getInstance().setUsernameForlogin(usernameForlogin);
            Engine.getInstance().makeInstantLogin(activity, session, null, null);
        } else if (sortedAccountListByCatId != null && sortedAccountListByCatId.size() > 0) {
            // We have found the app is defined as default - start
            // instant login
            Engine.getInstance().makeInstantLogin(activity, session,
                    null, sortedAccountListByCatId.get(0));
        } else if (sortedAccountListForAppKey != null && sortedAccountListForAppKey.size() > 0) {
            // Exactly one account logs in directly. Two or more open the choice dialog.
            if (sortedAccountListForAppKey.size() == 1) {
                // instant login
                usernameForlogin = sortedAccountListForAppKey.get(0).getUsername().toString();
                Engine.getInstance().setUsernameForlogin(usernameForlogin);
                Engine.getInstance().makeInstantLogin(activity, session, null, sortedAccountListForAppKey.get(0));
            } else {
                Engine.getInstance().setLoginType(TYPE_INSTANT_LOGIN);
                // dsplay choose dialog activity
                DialogControler.showDialog(activity,
                        InstantRegistrationDialog.getInstance(activity, TYPE_INSTANT_LOGIN,
                                activity.getString(R.string.INSTANT_LOGIN_CHOOSE_TIT),
                                activity.getString(R.string.INSTANT_LOGIN_CHOOSE_MSG),
                                session, appKey, returnCodeOTP, domain,
                                appType, ip, clientId, isRdpDesktopFlag));
            }
        } else {
            // instantLogin is called only from the IL and ILR branches, so one of these two
            // dialogs is always shown when nothing matches. IL offers OK back to capture; ILR
            // offers to register.
            if (resultBarcode instanceof ILBarcode) {
                WarningPendingDialog dialog = WarningPendingDialog.getInstance(activity.getString(R.string.ERROR_TEXT), activity.getString(R.string.INSTANT_LOGIN_NO_ACCOUNT_MSG), activity.getString(R.string.GENERIC_BTN_OK));
                dialog.setButtonColor(R.color.gray_normal);
                dialog.setOnPositiveClick(new ShowCaptureActivityClick());
                DialogControler.showDialog(activity, dialog);
            } else if (resultBarcode instanceof ILRBarcode) {
                WarningPendingDialog dialog = WarningPendingDialog.getInstance(activity.getString(R.string.ERROR_TEXT), activity.getString(R.string.INSTANT_LOGIN_SYNC_OR_REGISTER_MSG), activity.getString(R.string.INSTANT_REG_REGISTER_TEXT));
                dialog.setButtonColor(R.color.gray_normal);
                dialog.setOnPositiveClick(new RegisterAccountClick());
                DialogControler.showDialog(activity, dialog);
            }
        }
    }

    /**
     * Chooses the profile for a new registration, then calls Engine or asks the user. It reads
     * session, appKey, OTP, domain, appType and ip from the fields, so processBarcode must have
     * filled them first.
     */
    public void instantRegistration(Activity activity) {

        Engine.getInstance().setAppKey(appKey);
        List<Account> sortedAccountListForAppKey = new ArrayList<>();
        String isTABLET = String.valueOf(Engine.isTabletDevice(activity));
        ArrayList<Profile> profiles = (ArrayList<Profile>) DBController.getAllProfiles(activity.getApplicationContext());
        // With no profiles the user is offered to add one or go back to the menu.
        if (profiles == null || profiles.size() == 0) {
            CustomDialogRotated dialog11 = CustomDialogRotated.getInstance(activity.getString(R.string.ERROR_TEXT), activity.getString(R.string.INSTANT_REG_NO_PROFILE_MSG));
            dialog11.setOnPositiveClick(new AddProfileClick());
            dialog11.setOnNegativeClick(new ShowMenuScreenActivityClick());
            // Show
            DialogControler.showDialog(activity, dialog11);
        } else {

            Profile defaultProfile = null;
            // The loop keeps the last profile marked default, so with two defaults the later one
            // wins.
            for (int i = 0; i < profiles.size(); i++) {
                if (profiles.get(i).isDefault()) {
                    defaultProfile = profiles.get(i);
                }
            }
            // A single profile is used even when it is not marked default.
            if (profiles.size() == 1) {
                defaultProfile = profiles.get(0);
            }
            if (defaultProfile != null) {
                Long defaultProfileId = defaultProfile.getProfileId();
                // For saaspass-web the username comes from FenveDexService. For other keys
                // usernameForlogin stays null, as the IR branch set it.
                if (appKey.equals("saaspass-web")) {
                    FenveDexService ss = FenveDexService.getInstance(activity.getApplicationContext());
                    String userName22 = new String(ss.getUsername());
                    this.usernameForlogin = userName22;
                }
                Engine.getInstance().setUsernameForlogin(usernameForlogin);
                Engine.getInstance().makeInstantRegistration(activity,
                        session, appKey, usernameForlogin, returnCodeOTP,
                        domain, appType, ip, defaultProfileId);
            } else {
                // Several profiles with none marked default leave the choice to the user.
                Engine.getInstance().setLoginType(TYPE_INSTANT_REGISTRATION);
                DialogControler.showDialog(activity,
                        InstantRegistrationDialog.getInstance(activity, TYPE_INSTANT_REGISTRATION,
                                activity.getString(R.string.INSTANT_REG_CHOOSE_TIT),
                                activity.getString(R.string.INSTANT_REG_CHOOSE_MSG),
                                session, appKey, returnCodeOTP, domain,
                                appType, ip, clientId, isRdpDesktopFlag));
            }
        }
    }
}
