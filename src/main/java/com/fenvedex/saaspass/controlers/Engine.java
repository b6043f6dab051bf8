/*
 * Keeps the client's app-wide state in one lazily created Engine: session keys, the lists and
 * positions shown on screens, collapse and reorder flags, login context and cached public-service
 * catalogs. Login, lock and authentication requests leave either over Bluetooth through
 * BLEController or over the network through Connection, often only after a biometric prompt when
 * the account asks for one. The crypto helpers wrap FenveDexService with ckey and bkey, which must
 * be set before any encrypt, decrypt or OTP call; startDefaultActivity sets them after the PIN
 * check. Settings live in the "xmlFile" preferences and in SPController stores such as
 * "myCustomSharedPrefs". Several methods read the shared context field, so setContext or
 * showDialog must have run before them. doUnbindService drops the singleton, so the next
 * getInstance starts with default state.
 */
package com.fenvedex.saaspass.controlers;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.TouchDelegate;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.rennora.fenvedex.client.eventbased.SecureRandomUtil;
import com.rennora.fenvedex.client.eventbased.FenveDexService;
import com.rennora.fenvedex.client.util.encoders.Base64;
import com.google.android.gms.wearable.Asset;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.fenvedex.saaspass.BaseActivity;
import com.fenvedex.saaspass.CaptureActivity;
import com.fenvedex.saaspass.ComputerDomainActivity;
import com.fenvedex.saaspass.LoadingPage;
import com.fenvedex.saaspass.MainActivity;
import com.fenvedex.saaspass.MenuScreenActivity;
import com.fenvedex.saaspass.R;
import com.fenvedex.saaspass.SettingsRemoveDataActivity;
import com.fenvedex.saaspass.TimeOutBaseActivity;
import com.fenvedex.saaspass.TutorialActivity;
import com.fenvedex.saaspass.adapters.AuthenticatorRemoveAdapter;
import com.fenvedex.saaspass.adapters.EmailRemoveAdapter;
import com.fenvedex.saaspass.adapters.PasswordManagerRemoveAdapter;
import com.fenvedex.saaspass.adapters.ProfileRemoveAdapter;
import com.fenvedex.saaspass.adapters.RemoveLoginServiceAdapter;
import com.fenvedex.saaspass.controlers.biometric.BiometricHelper;
import com.fenvedex.saaspass.db.DBController;
import com.fenvedex.saaspass.db.DBHelperData;
import com.fenvedex.saaspass.db.preferences.ExplanationScreenPref;
import com.fenvedex.saaspass.db.preferences.PublicServicesUrlPref;
import com.fenvedex.saaspass.dialogs.DialogAddNew;
import com.fenvedex.saaspass.dialogs.DialogDomainComputerList;
import com.fenvedex.saaspass.dialogs.ErrorDialog;
import com.fenvedex.saaspass.dialogs.MultipleAccountsCustomAppDialog;
import com.fenvedex.saaspass.dialogs.clicks.NoPasswordClick;
import com.fenvedex.saaspass.enums.AccountsType;
import com.fenvedex.saaspass.enums.LockType;
import com.fenvedex.saaspass.enums.LoginType;
import com.fenvedex.saaspass.enums.MenuItemType;
import com.fenvedex.saaspass.enums.RequestType;
import com.fenvedex.saaspass.enums.ResponseCodes;
import com.fenvedex.saaspass.enums.SecurityCheckupItemType;
import com.fenvedex.saaspass.enums.UpdateType;
import com.fenvedex.saaspass.helpers.PersianReshape;
import com.fenvedex.saaspass.interfaces.ComputerLogin;
import com.fenvedex.saaspass.interfaces.PublicServiceInterface;
import com.fenvedex.saaspass.model.Account;
import com.fenvedex.saaspass.model.ActiveDirectoryComputer;
import com.fenvedex.saaspass.model.Authenticator;
import com.fenvedex.saaspass.model.EmailAddress;
import com.fenvedex.saaspass.model.MainMenu;
import com.fenvedex.saaspass.model.Note;
import com.fenvedex.saaspass.model.Phone;
import com.fenvedex.saaspass.model.Profile;
import com.fenvedex.saaspass.model.RestComputerLock;
import com.fenvedex.saaspass.model.RestComputerLogin;
import com.fenvedex.saaspass.model.RestInstantLogin;
import com.fenvedex.saaspass.model.SecurityCheckupItem;
import com.fenvedex.saaspass.model.SecurityCheckupMenu;
import com.fenvedex.saaspass.model.SharedAccounts;
import com.fenvedex.saaspass.model.UpdateAccountPassword;
import com.fenvedex.saaspass.model.xmpp.nodes.NewPublicService;
import com.fenvedex.saaspass.model.xmpp.nodes.PublicServices;
import com.fenvedex.saaspass.model.xmpp.requests.Data;
import com.fenvedex.saaspass.services.BLEController;
import com.fenvedex.saaspass.util.BleUtil;
import com.fenvedex.saaspass.util.Constant;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class is a singleton class implementation which contains useful methods
 * for the whole application instance
 */
public final class Engine {

    /**
     * Static flag shared by every Engine instance. setIsWeb2AppCall(false) clears it, and it
     * outlives doUnbindService because the singleton reset does not touch statics.
     */
    public static boolean ACTION_ON_WEB_2_APP;
    public static boolean IS_LOGIN;
    public static final int DIALOG_ROOTED_DEVICE = 201;
    /**
     * Name of the SharedPreferences file that holds every update entry and previousVersionCode;
     * the string constants below are keys inside that file.
     */
    public static final String XMLFILE = "xmlFile";
    public static final String updateCurrentVersion = "updateCurrentVersion";
    public static final String updateNewVersion = "updateNewVersion";
    public static final String updateType = "updateType";
    public static final String updateInfo = "updateInfo";
    public static final String updateUrl = "updateUrl";
    /**
     * Prefix of a per-version key. setUpdateOptionalChecked and getUpdateOptionalCheck append the
     * known version to it, so each offered version has its own flag.
     */
    private static final String updateOptionalChecked = "isUpdateOptionalChecked";
    public static final String previousVersionCode = "previousVersionCode";
    /**
     * Static, so it survives a new singleton; only setCodeForReactivate and doUnbindService change
     * it, the latter back to UNKNOWN.
     */
    private static ResponseCodes codeForReactivate = ResponseCodes.UNKNOWN;
    public static final String platform = "ANDROID";
    /**
     * Compiled-in default that getUpdateNewVersion, getUpdateCurrentVersion and getCurrentVersion
     * overwrite with the installed versionName. getVersion and getKnownVersion read it without
     * refreshing.
     */
    public static String version = "2.2.40";
    /**
     * startDefaultActivity compares the stored previous version code with this value; a lower
     * stored code sends the user to the data-update loading page before the main screens.
     */
    public static int versionCode = 96;
    public static int versionCode_57 = 57;
    public static int puhProximityID;
    /**
     * The singleton. getInstance creates it lazily and doUnbindService sets it to null so the next
     * call builds a fresh instance.
     */
    private static Engine me = null;
    public static boolean isInBackground;
    /**
     * Static rather than per instance, so setSaasPassId on any Engine changes it for all, and it
     * keeps its value across doUnbindService.
     */
    private static String saasPassId = "";
    private boolean isWeb2AppCall = false;
    /**
     * Package-private and set by setContext and by showDialog. getOTPAuth, saveItemReorderd,
     * makeInstantLoginComputer, continueInstantLogin and savePublicServicesJsonString all read it,
     * so it must be non-null before they run.
     */
    Context context;
    final Activity activity = null;
    private final boolean isProduction;
    private final String PROTOCOL;
    private String session;
    /**
     * Created only in getInstance, right after construction. An Engine built with new directly has
     * no list, and addActivity or clearStack on it would throw a NullPointerException.
     */
    private List<Activity> activities;
    private String message;
    private Authenticator authenticator;
    private int accountItemPosition;
    private int compLoginItemPosition;
    private int authenticatorItemPosition;
    private int sharedAccItemPosition;
    private int passManagerItemPosition;
    private int dataPosition;
    private int dataPositionPassManager;
    private List<EmailAddress> emailAddresses;
    private List<ComputerLogin> computerLogins;
    /**
     * Holds only the single pair stored by the last putRequestsIntoMap call.
     */
    private List<Map<String, String>> list;
    private Typeface typeface;
    private EmailRemoveAdapter emailRemoveAdapter;
    private AuthenticatorRemoveAdapter authRemoveAdapter;
    private PasswordManagerRemoveAdapter passManagerRemoveAdapter;
    private RemoveLoginServiceAdapter removeLoginServiceAdapter;
    private String usernameForlogin;
    private String domain;
    private ActiveDirectoryComputer activeDirectoryComputer;
    private String recoveryPhoneNumber;
    private String barcodeContent;
    private Phone phone;
    private List<Account> accounts;
    private List<SecurityCheckupItem> securityCheckupItems;
    private List<SharedAccounts> sharedAccounts;
    private List<Authenticator> passManager;
    private List<Authenticator> authenticators;
    private List<Phone> phones;
    private List<Profile> profiles;
    private Account currentAccount;
    private Authenticator currentAuth;
    private String computerName;
    private Long compLoginId;
    private String loginType;
    private Long clientId;
    private Integer isRdpDesktopFlag;
    private String returnCodeOTP;
    private String otpAuth;
    private PublicServiceInterface publicServiceInterface;
    /**
     * Written by setAppKey and overwritten by continueInstantLogin with the account's app key; the
     * login branches then compare this field rather than a local value.
     */
    private String appKey;
    private String smsVerificationSchemeContent;
    private String otpAuthSchemeContent;
    private String trackerIdForCustomLogin;
    private String usernameForCustomLogin;
    private boolean forceClose = false;
    private boolean forceCloseOnTimeout = false;
    private List<NewPublicService> authPublicServices;
    /**
     * Caches of the catalog file: listPasswordManagerServicesCache is the whole file and
     * listAuthenticatorServicesCache the filtered part. savePublicServicesJsonString nulls both so
     * the next read reloads.
     */
    private List<NewPublicService> listAuthenticatorServicesCache;
    private List<NewPublicService> listPasswordManagerServicesCache;
    private List<NewPublicService> passManagerPublicServices;
    /**
     * Filled by handleCustomAppCall with the accounts that match the caller's app key.
     */
    private List<Account> accountsByAppkey = new ArrayList<>();
    /**
     * Scratch list that continueInstantLoginComputer overwrites while it searches for a saved
     * password.
     */
    private List<Account> test = new ArrayList<>();

    /**
     * Key passed to the locker, legacy decryption and OTP calls of FenveDexService. While it is
     * null, isTimeouted reports a timeout.
     */
    private byte[] ckey;
    /**
     * Key passed to encryptUserData, decryptUserData and getMAC. isRunningSessionActivated needs
     * it to be non-null.
     */
    private byte[] bkey;
    private boolean isAccountItemReordered;
    private boolean isCompLoginItemReordered;

    private boolean isSharedAccItemReordered;
    private boolean isPassManagerItemReordered;
    private boolean isAithItemReordered;
    private boolean isPhoneItemReordered;
    private boolean isProfileItemReordered;
    private boolean isEmailItemReordered;
    private boolean isSecurityCheckupReordered;
    private Integer timerCount;

    /**
     * Counter handed, together with ckey, to getGenericTOTPCode by getOtpCode and setOtpCode.
     */
    private int otpCounter;

    /**
     * Last code produced by getOtpCode or setOtpCode.
     */
    private String otpCode;

    private int authCount;

    private int loginServicesCount;
    private int registrationProfilesCount;

    private int emailsCount;

    private int otpListCount;
    private int otpCount;
    private int phoneNumbersCount;

    public int listsCount;
    public String two;

    public int TYPE_OF_BTN;

    private int counterBtnClick;

    private String customAppPackage;
    public boolean isLockTypePattern = false;

    private boolean isVersionUpdate;

    private boolean isAccountsListEmpty;
    private boolean isSharedAccListEmpty;
    private boolean isAuthListEmpty;
    private boolean isPassManagerListEmpty;
    private boolean isCompLoginListEmpty;
    private boolean isPhoneListEmpty;
    private boolean isEmailListEmpty;
    private boolean isProfileListEmpty;
    private int profilePosition;
    private List<Profile> listProfile;
    /**
     * Starts true so the first build of the main menu happens. setAuthUpdate(true),
     * setLogServUpdate(true) and saveItemReorderd all set it true again.
     */
    private boolean needToUpdateMainMenu = true;
    // Saves Main Menu Hide/show states for different account types
    private boolean isCollapsedMail;
    private boolean isCollapsedPhone;
    private boolean isCollapsedAccounts;
    private boolean isCollapsedProfile;
    private boolean isAuthUpdate = true;
    private boolean isLogServUpdate = true;
    /**
     * Defaults to FINISHED. Nothing in this class changes it except setStatus, so it only reflects
     * what callers store.
     */
    private AsyncTask.Status status = AsyncTask.Status.FINISHED;
    private boolean isCollapsedComputerLogin;
    private boolean isCollapsedSharedAcc;
    public Integer BTN_CLICK_TYPE = null;

    /**
     * Decides in every login and lock method whether the reply goes through BLEController instead
     * of Connection. It stays set until setFromBluetooth changes it.
     */
    private boolean isFromBluetooth = false;
    private boolean isCollapsedAuth;
    private boolean isCollapsedPassManager;
    /**
     * PIN kept in memory after the PIN screen. startDefaultActivity passes it to checkPinOnType
     * and into the next screen's extras, syncMenuScreenActivity gives it to the sync connection,
     * and doUnbindService clears it.
     */
    private String pin;
    private ImageSavingQueue imageSavingQueue;
    private int emailItemPosition;
    private int phoneItemPosition;
    private int profileItemPosition;
    private byte[] random1 = null;
    private byte[] random2 = null;
    private String pushNotificationTitle;

    /**
     * Plain holder for a task status that callers store and read back.
     */
    public AsyncTask.Status getStatus() {
        return status;
    }

    public void setStatus(AsyncTask.Status status) {
        this.status = status;
    }

    public boolean isVersionUpdate() {
        return isVersionUpdate;
    }

    public void setIsVersionUpdate(boolean isVersionUpdate) {
        this.isVersionUpdate = isVersionUpdate;
    }

    public boolean isLockTypePattern() {
        return isLockTypePattern;
    }

    public void setIsLockTypePattern(boolean isLockTypePattern) {
        this.isLockTypePattern = isLockTypePattern;
    }

    public String getCustomAppPackage() {
        return customAppPackage;
    }

    public void setCustomAppPackage(String customAppPackage) {
        this.customAppPackage = customAppPackage;
    }

    public int getCounterBtnClick() {
        return counterBtnClick;
    }

    public void setCounterBtnClick(int counterBtnClick) {
        this.counterBtnClick = counterBtnClick;
    }

    public int getOtpCounter() {
        return otpCounter;
    }

    public void setOtpCounter(int otpCounter) {
        this.otpCounter = otpCounter;
    }

    public boolean isFromBluetooth() {
        return isFromBluetooth;
    }

    public void setFromBluetooth(boolean isFromBluetooth) {
        this.isFromBluetooth = isFromBluetooth;
    }

    public boolean isAuthUpdate() {
        return isAuthUpdate;
    }

    public void setAuthUpdate(boolean isAuthUpdate) {
        this.isAuthUpdate = isAuthUpdate;
        // Only a true value raises needToUpdateMainMenu. Passing false leaves that flag as it was,
        // so a pending menu rebuild is never cancelled here.
        if (isAuthUpdate)
            setNeedToUpdateMainMenu(isAuthUpdate);
    }

    public boolean isCollapsedMail() {
        return isCollapsedMail;
    }

    public void setIsCollapsedMail(boolean isCollapsedMail) {
        this.isCollapsedMail = isCollapsedMail;
    }

    public boolean isCollapsedProfile() {
        return isCollapsedProfile;
    }

    public void setIsCollapsedProfile(boolean isCollapsedProfile) {
        this.isCollapsedProfile = isCollapsedProfile;
    }

    public boolean isCollapsedPhone() {
        return isCollapsedPhone;
    }

    public void setIsCollapsedPhone(boolean isCollapsedPhone) {
        this.isCollapsedPhone = isCollapsedPhone;
    }

    public boolean isCollapsedAccounts() {
        return isCollapsedAccounts;
    }

    public void setIsCollapsedAccounts(boolean isCollapsedAccounts) {
        this.isCollapsedAccounts = isCollapsedAccounts;
    }

    public boolean isCollapsedComputerLogin() {
        return isCollapsedComputerLogin;
    }

    public void setIsCollapsedComputerLogin(boolean isCollapsedComputerLogin) {
        this.isCollapsedComputerLogin = isCollapsedComputerLogin;
    }

    public boolean isCollapsedSharedAcc() {
        return isCollapsedSharedAcc;
    }

    public void setIsCollapsedSharedAcc(boolean isCollapsedSharedAcc) {
        this.isCollapsedSharedAcc = isCollapsedSharedAcc;
    }

    public boolean isCollapsedAuth() {
        return isCollapsedAuth;
    }

    public void setIsCollapsedAuth(boolean isCollapsedAuth) {
        this.isCollapsedAuth = isCollapsedAuth;
    }

    public boolean isCollapsedPassManager() {
        return isCollapsedPassManager;
    }

    public void setIsCollapsedPassManager(boolean isCollapsedPassManager) {
        this.isCollapsedPassManager = isCollapsedPassManager;
    }

    public boolean isAccountItemReordered() {
        return isAccountItemReordered;
    }

    public void setIsAccountItemReordered(boolean isAccountItemReordered) {
        this.isAccountItemReordered = isAccountItemReordered;
    }

    public boolean isCompLoginItemReordered() {
        return isCompLoginItemReordered;
    }

    public void setIsCompLoginItemReordered(boolean isCompLoginItemReordered) {
        this.isCompLoginItemReordered = isCompLoginItemReordered;
    }

    public boolean isSharedAccItemReordered() {
        return isSharedAccItemReordered;
    }

    public void setIsSharedAccItemReordered(boolean isSharedAccItemReordered) {
        this.isSharedAccItemReordered = isSharedAccItemReordered;
    }

    public boolean isPassManagerItemReordered() {
        return isPassManagerItemReordered;
    }

    public void setIsPassManagerItemReordered(boolean isPassManagerItemReordered) {
        this.isPassManagerItemReordered = isPassManagerItemReordered;
    }

    public boolean isPhoneItemReordered() {
        return isPhoneItemReordered;
    }

    public void setIsPhoneItemReordered(boolean isPhoneItemReordered) {
        this.isPhoneItemReordered = isPhoneItemReordered;
    }

    public boolean isProfileItemReordered() {
        return isProfileItemReordered;
    }

    public void setIsProfileItemReordered(boolean isProfileItemReordered) {
        this.isProfileItemReordered = isProfileItemReordered;
    }

    public boolean isSecurityCheckupReordered() {
        return isSecurityCheckupReordered;
    }

    public void setIsSecurityCheckypReordered(boolean isSecurityCheckupReordered) {
        this.isSecurityCheckupReordered = isSecurityCheckupReordered;
    }

    public boolean isAithItemReordered() {
        return isAithItemReordered;
    }

    public void setIsAithItemReordered(boolean isAithItemReordered) {
        this.isAithItemReordered = isAithItemReordered;
    }

    public Long getCompLoginId() {
        return compLoginId;
    }

    public void setCompLoginId(Long compLoginId) {
        this.compLoginId = compLoginId;
    }

    public boolean isEmailItemReordered() {
        return isEmailItemReordered;
    }

    public void setIsEmailItemReordered(boolean isEmailItemReordered) {
        this.isEmailItemReordered = isEmailItemReordered;
    }

    public boolean isPhoneListEmpty() {
        return isPhoneListEmpty;
    }

    public void setIsPhoneListEmpty(boolean isPhoneListEmpty) {
        this.isPhoneListEmpty = isPhoneListEmpty;
    }

    public boolean isCompLoginListEmpty() {
        return isCompLoginListEmpty;
    }

    public void setIsCompLoginListEmpty(boolean isCompLoginListEmpty) {
        this.isCompLoginListEmpty = isCompLoginListEmpty;
    }

    public boolean isPassManagerListEmpty() {
        return isPassManagerListEmpty;
    }

    public void setIsPassManagerListEmpty(boolean isPassManagerListEmpty) {
        this.isPassManagerListEmpty = isPassManagerListEmpty;
    }

    public boolean isAccountsListEmpty() {
        return isAccountsListEmpty;
    }

    public void setIsAccountsListEmpty(boolean isAccountsListEmpty) {
        this.isAccountsListEmpty = isAccountsListEmpty;
    }

    public boolean isSharedAccListEmpty() {
        return isSharedAccListEmpty;
    }

    public void setIsSharedAccListEmpty(boolean isSharedAccListEmpty) {
        this.isSharedAccListEmpty = isSharedAccListEmpty;
    }

    public boolean isAuthListEmpty() {
        return isAuthListEmpty;
    }

    public void setIsAuthListEmpty(boolean isAuthListEmpty) {
        this.isAuthListEmpty = isAuthListEmpty;
    }

    public boolean isEmailListEmpty() {
        return isEmailListEmpty;
    }

    public void setIsEmailListEmpty(boolean isEmailListEmpty) {
        this.isEmailListEmpty = isEmailListEmpty;
    }

    public boolean isProfileListEmpty() {
        return isProfileListEmpty;
    }

    public void setIsProfileListEmpty(boolean isProfileListEmpty) {
        this.isProfileListEmpty = isProfileListEmpty;
    }

    public List<NewPublicService> getAuthPublicServices() {
        return authPublicServices;
    }

    public void setAuthPublicServices(List<NewPublicService> authPublicServices) {
        this.authPublicServices = authPublicServices;
    }

    public List<NewPublicService> getPassManagerPublicServices() {
        return passManagerPublicServices;
    }

    public void setPassManagerPublicServices(List<NewPublicService> passManagerPublicServices) {
        this.passManagerPublicServices = passManagerPublicServices;
    }

    public int getAccountItemPosition() {
        return accountItemPosition;
    }

    public void setAccountItemPosition(int accountItemPosition) {
        this.accountItemPosition = accountItemPosition;
    }

    public int getCompLoginItemPosition() {
        return compLoginItemPosition;
    }

    public void setCompLoginItemPosition(int compLoginItemPosition) {
        this.compLoginItemPosition = compLoginItemPosition;
    }

    public int getAuthenticatorItemPosition() {
        return authenticatorItemPosition;
    }

    public void setAuthenticatorItemPosition(int authenticatorItemPosition) {
        this.authenticatorItemPosition = authenticatorItemPosition;
    }

    public int getSharedAccItemPosition() {
        return sharedAccItemPosition;
    }

    public void setSharedAccItemPosition(int sharedAccItemPosition) {
        this.sharedAccItemPosition = sharedAccItemPosition;
    }

    public int getPassManagerItemPosition() {
        return passManagerItemPosition;
    }

    public void setPassManagerItemPosition(int passManagerItemPosition) {
        this.passManagerItemPosition = passManagerItemPosition;
    }

    public int getPhoneItemPosition() {
        return phoneItemPosition;
    }

    public void setPhoneItemPosition(int phoneItemPosition) {
        this.phoneItemPosition = phoneItemPosition;
    }

    public int getProfileItemPosition() {
        return profileItemPosition;
    }

    public void setProfileItemPosition(int profileItemPosition) {
        this.profileItemPosition = profileItemPosition;
    }

    public int getEmailItemPosition() {
        return emailItemPosition;
    }

    public void setEmailItemPosition(int emailItemPosition) {
        this.emailItemPosition = emailItemPosition;
    }

    public List<EmailAddress> getEmailAddresses() {
        return emailAddresses;
    }

    public void setEmailAddresses(List<EmailAddress> emailAddresses) {
        this.emailAddresses = emailAddresses;
    }

    public List<Account> getAccounts() {
        return accounts;
    }

    public void setAccounts(List<Account> accounts) {
        this.accounts = accounts;
    }

    public List<SecurityCheckupItem> getSecurityCheckup() {
        return securityCheckupItems;
    }

    public void setSecurityCheckup(List<SecurityCheckupItem> securityChaeckupItems) {
        this.securityCheckupItems = securityChaeckupItems;
    }

    public List<ComputerLogin> getComputerLogins() {
        return computerLogins;
    }

    public void setComputerLogins(List<ComputerLogin> computerLogins) {
        this.computerLogins = computerLogins;
    }

    public List<SharedAccounts> getSharedAccounts() {
        return sharedAccounts;
    }

    public void setSharedAccounts(List<SharedAccounts> sharedAccounts) {
        this.sharedAccounts = sharedAccounts;
    }

    public List<Authenticator> getPassManager() {
        return passManager;
    }

    public void setPassManager(List<Authenticator> passManager) {
        this.passManager = passManager;
    }

    public List<Authenticator> getAuthenticators() {
        return authenticators;
    }

    public void setAuthenticators(List<Authenticator> authenticators) {
        this.authenticators = authenticators;
    }

    public List<Phone> getPhones() {
        return phones;
    }

    public void setPhones(List<Phone> phones) {
        this.phones = phones;
    }

    public List<Profile> getProfiles() {
        return profiles;
    }

    public void setProfiles(List<Profile> profiles) {
        this.profiles = profiles;
    }

    public boolean isLogServUpdate() {
        return isLogServUpdate;
    }

    public void setLogServUpdate(boolean isLogServUpdate) {
        this.isLogServUpdate = isLogServUpdate;
        // Same rule as setAuthUpdate: true marks the main menu for rebuild, and false does not
        // clear the mark.
        if (isLogServUpdate) {
            setNeedToUpdateMainMenu(isLogServUpdate);
        }
    }

    public boolean getNeedToUpdateMainMenu() {
        return needToUpdateMainMenu;
    }

    public void setNeedToUpdateMainMenu(boolean needToUpdateMainMenu) {
        this.needToUpdateMainMenu = needToUpdateMainMenu;
    }

    public String getPushNotificationTitle() {
        return pushNotificationTitle;
    }

    public void setPushNotificationTitle(String pushNotificationTitle) {
        this.pushNotificationTitle = pushNotificationTitle;
    }

    public String getLoginType() {
        return loginType;
    }

    public void setLoginType(String loginType) {
        this.loginType = loginType;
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

    public String getReturnCodeOTP() {
        return returnCodeOTP;
    }

    public void setReturnCodeOTP(String returnCodeOTP) {
        this.returnCodeOTP = returnCodeOTP;
    }

    public String getOtpAuth() {
        return otpAuth;
    }

    public void setOtpAuth(String otpAuth) {
        this.otpAuth = otpAuth;
    }

    public PublicServiceInterface getPublicServiceInterface() {
        return publicServiceInterface;
    }

    public void setPublicServiceInterface(PublicServiceInterface publicServiceInterface) {
        this.publicServiceInterface = publicServiceInterface;
    }

    public String getSmsVerificationSchemeContent() {
        return smsVerificationSchemeContent;
    }

    public void setSmsVerificationSchemeContent(String smsVerificationSchemeContent) {
        this.smsVerificationSchemeContent = smsVerificationSchemeContent;
    }

    public String getOtpAuthSchemeContent() {
        return otpAuthSchemeContent;
    }

    public void setOtpAuthSchemeContent(String otpAuthSchemeContentTotp) {
        this.otpAuthSchemeContent = otpAuthSchemeContentTotp;
    }

    public String getBarcodeContent() {
        return barcodeContent;
    }

    public void setBarcodeContent(String barcodeContent) {
        this.barcodeContent = barcodeContent;
    }

    public boolean isWeb2AppCall() {
        return isWeb2AppCall;
    }

    public void setIsWeb2AppCall(boolean isWeb2AppCall) {
        this.isWeb2AppCall = isWeb2AppCall;
        // Only the false case touches the static ACTION_ON_WEB_2_APP, clearing it too. Setting
        // true leaves the static untouched.
        if (!isWeb2AppCall) {
            ACTION_ON_WEB_2_APP = isWeb2AppCall;
        }
    }

    public byte[] getCkey() {
        return ckey;
    }

    public void setCkey(byte[] ckey) {
        this.ckey = ckey;

    }

    public byte[] initCkey() {
        // Returns a fresh 128-byte buffer when no ckey is held, without storing it.
        // startDefaultActivity passes this buffer to checkPinOnType and then stores it with
        // setCkey.
        return (ckey == null) ? new byte[128] : ckey;
    }

    public byte[] getBkey() {
        return bkey;
    }

    public void setBkey(byte[] bkey) {
        this.bkey = bkey;

    }

    public byte[] initBkey() {
        // Same as initCkey, but for bkey: the new buffer is kept only once setBkey stores it.
        return (bkey == null) ? new byte[128] : bkey;
    }

    public boolean isRunningSessionActivated(Context context) {
        // True only when bkey is in memory and getDBKey returns non-null, which needs a stored
        // database password. DecryptString returns an empty string instead of null on failure, so
        // a stored but undecryptable value still counts as activated.
        return getInstance().getBkey() != null && getInstance().getDBKey(context) != null;
    }

    public boolean isLockerDataDeleted() {
        return isLockerDataDeleted;
    }

    public void setIsLockerDataDeleted(boolean isLockerDataDeleted) {
        this.isLockerDataDeleted = isLockerDataDeleted;
    }

    private boolean isLockerDataDeleted;

    public ImageSavingQueue getImageSavingQueue() {
        // Created on first use; later calls return the same queue until setImageSavingQueue
        // replaces it.
        if (imageSavingQueue == null) {
            imageSavingQueue = new ImageSavingQueue();
        }
        return imageSavingQueue;
    }

    public void setImageSavingQueue(ImageSavingQueue imageSavingQueue) {
        this.imageSavingQueue = imageSavingQueue;
    }

    public PublicServiceDetails getPublicServiceDetails() {
        // Created on first use and then reused. There is no setter, so only a new Engine gets a
        // fresh one.
        if (publicServiceDetails == null) {
            publicServiceDetails = new PublicServiceDetails();
        }
        return publicServiceDetails;
    }

    private PublicServiceDetails publicServiceDetails;

    public String getSession() {
        return session;
    }

    public void setSession(String intent) {
        session = intent;
    }

    public Engine() {
        isProduction = true;
        PROTOCOL = "HPK";
        two = "krqUUKV4X6t4A5hEYcB2Q93JeczNDzuMYbsEW/UeE7/PKwLMP1lVjmFaxz/qR3OnPBwWDMdahPiB0t/Fbg9C3bg2er1/k4tJxFxO6F1cpEM4uAk7NoO8Jmd/5GWF1TnrF3zwy9KdXcStrQYh6gUoLrHYD6rSe0X6aUhXmuhm75GyzJh6QYVMhMc0+6cIxGFssjt0Bp7ojCh/OQxGbHezhth2TiYMybJxXjZVp8RucEoiLwI22xPKHblONPVVtMQ1deI/ammNmSMETpXZkoyZUvPxVnF4/3DylEnO/ZBa5DK53ItQJzdMMohhSSJp0Vb7L1ktS/XDByFPt/WHlyT60BA50iz/ufyzeJRV6Bj3CfZnJRYOA6iOe5DgOJNMNUbTEm/ZLuh3obt+DLC1fdc0lZaGdr5DEgf8qxU4mbAAyibKqKhQin+iUCp0HUyZGQSo5bO806js+poFJmFwi7zawjr5suVx2wWTZI1vpYpptGmaUFRpHb6WaKSvtEsRKPkZ+OmBTw6BH9L5Tqp7hP+T0FGuqodDkDfVD15w4CUhN1zn0w/yB32tKDeU/UtSgMU/GKp7iUihqrvlw6+WQggyrgRtFNwSLnmqtlGX9NzMB7cWxB+AEBAOC/joY7piNPHUKQyuIm6go/cuQsQYp8W8jF9/2K+kvMtH/VQR1IDn2QNX02lSvOO54wfYGpic5DOYzLQaVGkCWdOwGYYSF5OlIBy20FIfxI8p8mnsMxIKAxpg/R7+Vc+xS7B+5yl3KUkccaIpfGRApFLjw9vPm1JkHoEl5hMaE+MOyMHsx2QxknNq0weEBYxb7O4aq717KUx8l9TKE4VV+CNVYNuBGNsDICPDoptKV8O2+dj5oRoX+8eIP0LvxntKGtm4BcHZT4L3hN1wQ4ym3pNR0D5xVx3L4oV0F5mjZ/LkLu3B+QW+X7kwMR2PAIIlKRVP3E8oSW91KG38OKnKPFq+/XXAAKD/h2d4ZUVgRAJVS/TyK2YnL1WRG7b4g79N3PhwekoMVRMc7tdXcO/ThoLhpyOJE/Bv26tJTTc46/6ah/hx3YtuXnvLZJsc9NqMREs36hnVh6SSWfhl5lNcntjoDW7OFcVBc9N2QQ3ocVHO4W0fAsAVtgifiiXgq68ljFNlaIU+vlIWnclw6bpn2MSr3XON6QUDO3BrWPHINg2dLfb37pzQ9FmGyFdbBYQEADYNLVVg93UvAhJi3Dei+egN49TYEFu5RTNGCsibh6Rxw7DK18utoyocGJ5Vc4uEb1HX/CwPYYGhdMih2r/Am7bUTH6qe6Z+sydFlMfdRGAWaSiTtSHVU/ywfrRy6UFWenpAkQF2jr3Uld+i/b4q/6bdDun3G+vQekdNqxZdp4Gchfd2/mkxj2kRmlP8C2HMFdhZLlC/VPBPKRNPp16sSQ2hypN7M+Bs0+3v2AGtDNE8z5WHOy827FVhmk3v6RRFgReIAqtY4SVwukKbin+fUSYqSULOnngEOTDnTrSrsLV/knQNUIe4xSvD8GDgi83gj6ezoOtLVhU18YVEE2XRSDYzAI0kRzYtQsk10vQ1YlcGfBCwc1MSV6X/xq6aKCT1lW1+SJvgwvirHPingxeKnTzg8KJRvjrtDZwLLz87CeDQv39JimXQYMwb7lWTEh7lxHnMYkQ7zbOqr3w98V4F1lAHWfDWBVpTOgaWAjAxtqmucD7rHCzhnP+Sj46hSdr5tUM8kDzUeMRc584c2YQ";
    }

    public static ResponseCodes getCodeForReactivate() {
        return codeForReactivate;
    }

    public static void setCodeForReactivate(ResponseCodes codeForReactivate) {
        Engine.codeForReactivate = codeForReactivate;
    }

    /**
     * Method to get engine instance
     *
     * @return Engine
     */
    public static synchronized Engine getInstance() {
        // synchronized, so two threads cannot both see null and create two instances. The
        // activities list is attached here, which is why only instances from this method have one.
        if (me == null) {
            me = new Engine();
            me.activities = new ArrayList<Activity>();
        }
        return me;
    }

    public static byte[] getRandom(int size) {
        // Delegates to SecureRandomUtil; size is the number of random bytes returned.
        return SecureRandomUtil.getRandomBytes(size);
    }

    public static String getVersion() {
        return version;
    }

    public static boolean isTabletDevice(Context context) {
        // Below API 11 a device is never treated as a tablet. Otherwise the R.bool.isTablet
        // resource decides, and its value can vary with resource qualifiers.
        if (Build.VERSION.SDK_INT >= 11) {
            return context.getResources().getBoolean(R.bool.isTablet);
        }
        return false;
    }

    /**
     * Method to get the protocol name
     *
     * @return PROTOCOL Name
     */
    public String getProtocol() {
        return PROTOCOL;
    }

    public int getGenericAppsCodeVersionIntroduced() {
        return 37;
    }

    public int getTranferPasswordCodeVersionIntroduced() {
        return 37;
    }

    public int getLocationsLastUpdateVersion() {
        return 74;
    }

    public boolean isProduction() {
        return true;
    }

    /**
     * Adds Activity into the activities list for using later
     *
     * @param a activity parameter
     */
    public void addActivity(Activity a) {
        activities.add(a);
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public Authenticator getAuthenticator() {
        return authenticator;
    }

    public void setAuthenticator(Authenticator authenticator) {
        this.authenticator = authenticator;
    }

    public int getDataPosition() {
        return dataPosition;
    }

    public void setDataPosition(int dataPosition) {
        this.dataPosition = dataPosition;
    }

    public int getDataPositionPassManager() {
        return dataPositionPassManager;
    }

    public void setDataPositionPassManager(int dataPositionPassManager) {
        this.dataPositionPassManager = dataPositionPassManager;
    }

    public EmailRemoveAdapter getEmailRemoveAdapter() {
        return emailRemoveAdapter;
    }

    public void setEmailRemoveAdapter(EmailRemoveAdapter emailRemoveAdapter) {
        this.emailRemoveAdapter = emailRemoveAdapter;
    }

    public AuthenticatorRemoveAdapter getAuthRemoveAdapter() {
        return authRemoveAdapter;
    }

    public void setAuthRemoveAdapter(AuthenticatorRemoveAdapter authRemoveAdapter) {
        this.authRemoveAdapter = authRemoveAdapter;
    }

    public PasswordManagerRemoveAdapter getPassManagerRemoveAdapter() {
        return passManagerRemoveAdapter;
    }

    public void setPassManagerRemoveAdapter(PasswordManagerRemoveAdapter passManagerRemoveAdapter) {
        this.passManagerRemoveAdapter = passManagerRemoveAdapter;
    }

    public String getUsernameForlogin() {
        return usernameForlogin;
    }

    public void setUsernameForlogin(String usernameForlogin) {
        this.usernameForlogin = usernameForlogin;
    }

    public RemoveLoginServiceAdapter getRemoveLoginServiceAdapter() {
        return removeLoginServiceAdapter;
    }

    public void setRemoveLoginServiceAdapter(
            RemoveLoginServiceAdapter removeLoginServiceAdapter) {
        this.removeLoginServiceAdapter = removeLoginServiceAdapter;
    }

    public String getDomain() {
        return domain;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public ActiveDirectoryComputer getActiveDirectoryComputer() {
        return activeDirectoryComputer;
    }

    public void setActiveDirectoryComputer(
            ActiveDirectoryComputer activeDirectoryComputer) {
        this.activeDirectoryComputer = activeDirectoryComputer;
    }

    public String getRecoveryPhoneNumber() {
        return recoveryPhoneNumber;
    }

    public void setRecoveryPhoneNumber(String recoveryPhoneNumber) {
        this.recoveryPhoneNumber = recoveryPhoneNumber;
    }

    public Phone getPhone() {
        return phone;
    }

    public void setPhone(Phone phone) {
        this.phone = phone;
    }

    public int getAuthCount() {
        return authCount;
    }

    public void setAuthCount(int authCount) {
        this.authCount = authCount;
    }

    public int getLoginServicesCount() {
        return loginServicesCount;
    }

    public void setLoginServicesCount(int loginServicesCount) {
        this.loginServicesCount = loginServicesCount;
    }

    public int getRegistrationProfilesCount() {
        return registrationProfilesCount;
    }

    public void setRegistrationProfilesCount(int registrationProfilesCount) {
        this.registrationProfilesCount = registrationProfilesCount;
    }

    public int getEmailsCount() {
        return emailsCount;
    }

    public void setEmailsCount(int emailsCount) {
        this.emailsCount = emailsCount;
    }

    public int getOtpListCount() {
        return otpListCount;
    }

    public void setOtpListCount(int otpListCount) {
        this.otpListCount = otpListCount;
    }

    public int getOtpCount() {
        return otpCount;
    }

    public void setOtpCount(int otpCount) {
        this.otpCount = otpCount;
    }

    public int getPhoneNumbersCount() {
        return phoneNumbersCount;
    }

    public void setPhoneNumbersCount(int phoneNumbersCount) {
        this.phoneNumbersCount = phoneNumbersCount;
    }

    public Integer getTimerCount() {
        return timerCount;
    }

    public void setTimerCount(Integer timerCount) {
        this.timerCount = timerCount;
    }

    public int getMainOtpRemainingTime() {
        // The current wall-clock time in milliseconds is the only input, so the countdown follows
        // the device clock.
        Calendar now = Calendar.getInstance();
        // The remainder is the part of the current period already elapsed, so time is what is left
        // of it, between 1 and the full period in milliseconds.
        long time = Constant.TOTP_STARTING_COUNTER - now.getTimeInMillis() % Constant.TOTP_STARTING_COUNTER;
        if (time > 0) {
            // The cast binds before the division, and the milliseconds are truncated to whole
            // seconds: 17999 ms left gives 17, and 999 ms left gives 0.
            int at = (int) time / 1000;
            return at;
        } else
            return 0;
    }

    public String getAppKey() {
        return appKey;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public String getTrackerIdForCustomLogin() {
        return trackerIdForCustomLogin;
    }

    public void setTrackerIdForCustomLogin(String trackerIdForCustomLogin) {
        this.trackerIdForCustomLogin = trackerIdForCustomLogin;
    }

    public String getUsernameForCustomLogin() {
        return usernameForCustomLogin;
    }

    public void setUsernameForCustomLogin(String usernameForCustomLogin) {
        this.usernameForCustomLogin = usernameForCustomLogin;
    }

    public final String getComLoginComName() {
        return computerName;
    }

    public void setComLoginComName(String comLoginComName) {
        this.computerName = comLoginComName;
    }

    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public boolean isForceClose() {
        return forceClose;
    }

    public void setForceClose(boolean forceClose) {
        this.forceClose = forceClose;
    }

    public boolean isForceCloseOnTimeout() {
        return forceCloseOnTimeout;
    }

    public void setForceCloseOnTimeout(boolean forceCloseOnTimeout) {
        this.forceCloseOnTimeout = forceCloseOnTimeout;
    }

    public int getListsCount() {
        try {
            return loginServicesCount + authCount + registrationProfilesCount +
                    otpListCount + Integer.parseInt(saasPassId) + otpCount + emailsCount + phoneNumbersCount;
        } catch (Exception e) {
            return 0;
        }
    }

    public ProfileRemoveAdapter getProfileRemoveAdapter() {
        return profileRemoveAdapter;
    }

    private ProfileRemoveAdapter profileRemoveAdapter;

    public void setProfileRemoveAdapter(
            ProfileRemoveAdapter profileRemoveAdapter) {
        this.profileRemoveAdapter = profileRemoveAdapter;
    }

    public List<Profile> getListProfile() {
        return listProfile;
    }

    public void setListProfile(List<Profile> listProfile) {
        this.listProfile = listProfile;
    }

    public int getProfilePosition() {
        return profilePosition;
    }

    public void setProfilePosition(int profilePosition) {
        this.profilePosition = profilePosition;
    }

    /**
     * Method to set the arabic font type
     *
     * @param c Context param
     */
    public void setArabicTypeFace(Context c) {
        // Loads DroidSans.ttf from the assets. setArabixText applies whatever typeface is held, so
        // this must run first.
        typeface = Typeface.createFromAsset(c.getAssets(), "DroidSans.ttf");
    }

    /**
     * Method to get arabic font type
     *
     * @return Typeface
     */
    public Typeface getTypeFace() {
        return typeface;
    }

    /**
     * Method to change the font type of the TextView according the locale and
     * device
     *
     * @param view TextView param
     */
    public void setArabixText(TextView... view) {
        for (TextView t : view) {
            // Null entries in the varargs are skipped, so one missing view does not stop the
            // others from being updated.
            if (t == null)
                continue;
            t.setTypeface(typeface);
            // After the typeface is set, the view's current text is replaced by its
            // PersianReshape.reshape form.
            t.setText(PersianReshape.reshape(t.getText().toString()));
        }
    }

    /**
     * Method to clear whole activity stack
     */
    public void clearStack() {
        if (activities.size() > 0) {
            // Activities are removed from the front and finished in the order they were added,
            // until the list is empty.
            while (!activities.isEmpty()) {
                Activity act = activities.remove(0);
                act.finish();
            }
        }
    }

    /**
     * Method for displaying the rooted device alert
     *
     * @param c  Context param
     * @param id Integer for dialog id to display
     * @return the dialog
     */
    public Dialog showDialog(Activity c, int id) {
        Dialog dialog = new Dialog(c);
        // Side effect: stores the application context in the shared context field that other
        // methods read later.
        context = c.getApplicationContext();
        // Only DIALOG_ROOTED_DEVICE builds a configured dialog through DialogControler. Any other
        // id returns the plain Dialog created above.
        switch (id) {
            case DIALOG_ROOTED_DEVICE:
                dialog = DialogControler.getInstance().getDialog(
                        c,
                        10,
                        DIALOG_ROOTED_DEVICE,
                        c.getString(R.string.VULNERABLE_DEVICE_DIALOG_MESSAGE),
                        c.getString(R.string.GENERIC_TIT_WARNING));
                break;
        }
        return dialog;
    }

    public void AddDialogAuthenticator(Authenticator authenticator2) {
        // Same effect as setAuthenticator; it only stores the given authenticator.
        authenticator = authenticator2;

    }

    public String getPin() {
        return pin;
    }

    public void setPin(String pin) {
        this.pin = pin;
    }

    public String getSaasPassId() {
        return saasPassId;
    }

    /**
     * Writes the static field through an instance method, so every Engine sees the new value.
     */
    public void setSaasPassId(String saasPassId) {
        Engine.saasPassId = saasPassId;
    }

    public byte[] getRandom1() {
        return random1;
    }

    public void setRandom1(byte[] random1) {
        this.random1 = random1;
    }

    public byte[] getRandom2() {
        return random2;
    }

    public void setRandom2(byte[] random2) {
        this.random2 = random2;
    }

    public void sendCustomMobileAppAuthenticationRequest(final Activity activity, final String appKey, final Long accountId, final String mobileAppDesc,
                                                         final String sdkVersion, Account accountTemp) {
        // A null account sends nothing and shows nothing.
        if (accountTemp != null) {
            // When the account requires biometrics, the request waits for a successful prompt; a
            // failed or cancelled prompt sends nothing. BiometricHelper needs the activity to be a
            // FragmentActivity.
            if (accountTemp.getRequiresfp()) {
                BiometricHelper biometricHelper = new BiometricHelper((FragmentActivity) activity);
                biometricHelper.authenticateLogin(new BiometricHelper.BiometricAuthenticationListener() {
                    @Override
                    public void onBiometricAuthenticationFinished(boolean success) {
                        if (success) {
                            Connection conn = new Connection(activity);
                            conn.showDialog(RequestType.CUSTOM_MOBILE_APP_AUTHENTICATION);
                            // The request name comes first, then the account id as a string, app
                            // key, description and SDK version, in that order.
                            conn.execute(RequestType.CUSTOM_MOBILE_APP_AUTHENTICATION.name(), "" + accountId, appKey, mobileAppDesc, sdkVersion);
                        }
                    }
                });
            } else {
                Connection conn = new Connection(activity);
                conn.showDialog(RequestType.CUSTOM_MOBILE_APP_AUTHENTICATION);
                conn.execute(RequestType.CUSTOM_MOBILE_APP_AUTHENTICATION.name(), "" + accountId, appKey, mobileAppDesc, sdkVersion);
            }
        }
    }

    public void makeInstantLogin(final Activity activity, final String intent,
                                 final String compLoginComName, final Account accountTemp) {
        // Same biometric gate as for custom app calls: only success continues. Without an account,
        // or without the requirement, the login continues at once.
        if (accountTemp != null && accountTemp.getRequiresfp()) {
            BiometricHelper biometricHelper = new BiometricHelper((FragmentActivity) activity);
            biometricHelper.authenticateLogin(new BiometricHelper.BiometricAuthenticationListener() {
                @Override
                public void onBiometricAuthenticationFinished(boolean success) {
                    if (success) {
                        continueInstantLogin(activity, intent, compLoginComName, accountTemp);
                    }
                }
            });
        } else {
            continueInstantLogin(activity, intent, compLoginComName, accountTemp);
        }
    }

    public void continueInstantLogin(Activity activity, String session, String computerName, Account accountTemp) {
        // The account's app key goes into the shared appKey field, and the branches below compare
        // that field with the web app key. With a null account, the previous value stays.
        if(accountTemp != null)
        appKey = accountTemp.getAppKey();
        // An account that needs a computer but has none chosen goes to the domain-computer flow,
        // but only from CaptureActivity or a Bluetooth request; from other screens nothing
        // happens.
        if (accountTemp != null && accountTemp.getApplicationsListItem(context) !=
                null && accountTemp.getIlRequiresComputer(context) && computerName == null) {

            if ((activity instanceof CaptureActivity || Engine.getInstance().isFromBluetooth())) {
                activeDirectoryComputerILStartPoint(activity, accountTemp, accountTemp.getPassword(), session);
            }
        } else {
            Connection con = new Connection(activity);
            // A session starting with "#V#" marks a verification confirmation rather than a login.
            if (session != null && session.startsWith("#V#")) {
                // Verification confirmation

                if (Engine.getInstance().isFromBluetooth()) {

                    RestInstantLogin.RequestWebInstantLogin request = new RestInstantLogin.RequestWebInstantLogin(session, appKey);
                    // Over Bluetooth the reply is sent only if the device supports proximity and a
                    // BLEController exists; otherwise nothing is sent.
                    if (BleUtil.isProximitySupported(activity.getApplicationContext())) {
                        //send ble request
                        if (BLEController.getInstance() != null)
                            BLEController.getInstance().sendResponseBack(request, RequestType.VERIFICATION_CONFIRMATION);
                    }
                } else {
                    con.showDialog(RequestType.VERIFICATION_CONFIRMATION);
                    con.execute(RequestType.VERIFICATION_CONFIRMATION.name(), session, appKey);
                }
            } else {
                // Bluetooth requests answer through BLEController. The web app key sends a web
                // instant login with session and key, and any other key sends a company login that
                // carries the account id.
                if (Engine.getInstance().isFromBluetooth()) {
                    if (appKey.equals("saaspass-web")) {
                        RestInstantLogin.RequestWebInstantLogin request = new RestInstantLogin.RequestWebInstantLogin(session, appKey);
                        if (BLEController.getInstance() != null)
                            BLEController.getInstance().sendResponseBack(request, RequestType.WEB_INSTANT_LOGIN);
                    } else {
                        // company

                        RestInstantLogin.Request req = new RestInstantLogin.Request(
                                accountTemp.getAccId(), appKey,  session);
                        if (BLEController.getInstance() != null)
                            BLEController.getInstance().sendResponseBack(req, RequestType.COMPANY_ACCOUNTS_INSTANT_LOGGER);
                    }
                } else {
                    // Instant Login
                    if (appKey.equals("saaspass-web")) {
                        con.showDialog(RequestType.COMPANY_ACCOUNTS_INSTANT_LOGGER);
                        con.execute(RequestType.WEB_INSTANT_LOGIN.name(), session, appKey);
                    } else {
                        // A company login that needs a computer but has none opens the
                        // add-computer dialog instead of sending a request.
                        if ((computerName == null && (accountTemp.getIlRequiresComputer(activity) || accountTemp.isComputerLogin()))) {
                            DialogAddNew dialogAddNew = DialogAddNew.getInstance(activity.getString(R.string.PG_ADD_NEW_COMPUTER_TITLE),
                                    activity.getString(R.string.GENERIC_BTN_SAVE), activity.getString(R.string.GENERIC_BTN_CANCEL));

                            DialogControler.showDialog(activity, dialogAddNew);
                        } else {
                            con.showDialog(RequestType.COMPANY_ACCOUNTS_INSTANT_LOGGER);
                            RestComputerLogin.CompanyAccountGenericLoggerRequest request;
                            String message = null;
                            // The password goes into the request only when the login needs one and
                            // it is not kept on the server; otherwise message stays null.
                            if (accountTemp.getLoginRequiresPassword(activity)) {
                                if (!accountTemp.keepPasswordOnServer(context))
                                    message = accountTemp.getPassword();
                            }
                            // When the login needs a password and none is stored locally, the
                            // no-password error with NoPasswordClick is shown instead of sending.
                            if ((accountTemp.getPassword() == null ||
                                    accountTemp.getPassword().length() == 0) && accountTemp.getLoginRequiresPassword(context)) {
                                ErrorDialog.getInstance(activity,
                                        activity.getString(R.string.ACCOUNT_NO_PASSWORD_SAVED), new NoPasswordClick(activity, accountTemp));
                            } else {
                                request = new RestComputerLogin.CompanyAccountGenericLoggerRequest(
                                        accountTemp.getAccId(),
                                        accountTemp.getAppKey(),
                                        session, message, computerName);

                                // The request object is serialized to JSON and passed as the
                                // single parameter after the request name.
                                con.execute(RequestType.COMPANY_ACCOUNTS_INSTANT_LOGGER.name(), request.toJson());
                            }
                        }
                    }
                }
            }
        }
    }

    public void makeComputerDesktopInstantLogin(Context context,
                                                String session, Integer isRDP, String authenticatorId, Long clientId) {

        // Bluetooth sends the request object through BLEController. The network path converts
        // isRDP and clientId with toString, so both must be non-null there.
        if (Engine.getInstance().isFromBluetooth()) {
            RestComputerLogin.ComputerDesktopInstantLogin request = new RestComputerLogin.ComputerDesktopInstantLogin(
                    session, isRDP, clientId, authenticatorId);
            if (BLEController.getInstance() != null)
                BLEController.getInstance().sendResponseBack(request,
                        RequestType.COMPUTER_DESKTOP_INSTANT_LOGIN);
        } else {
            Connection conn = new Connection(context);
            conn.showDialog(RequestType.COMPUTER_DESKTOP_INSTANT_LOGIN);
            conn.execute(RequestType.COMPUTER_DESKTOP_INSTANT_LOGIN.name(), session,
                    isRDP.toString(), authenticatorId, clientId.toString());
        }
    }

    public void makeInstantLoginComputer(final Activity activity, final Data data) {
        Account tempAccount = null;
        // Only account-type data can carry a biometric requirement. The account is looked up by
        // app key and id through the shared context field.
        if (data instanceof RestComputerLogin.ComputerAccountInstantLogin) {
            tempAccount = DBController.getAllAccountsByAppKeyAndAccID(context, ((RestComputerLogin.ComputerAccountInstantLogin) data).getAppKey(),
                    ((RestComputerLogin.ComputerAccountInstantLogin) data).getAccountId());
        }
        if(tempAccount != null && tempAccount.getRequiresfp()) {
            BiometricHelper biometricHelper = new BiometricHelper((FragmentActivity) activity);
            biometricHelper.authenticateLogin(new BiometricHelper.BiometricAuthenticationListener() {
                @Override
                public void onBiometricAuthenticationFinished(boolean success) {
                    if(success) {
                        continueInstantLoginComputer(activity, data);
                    }
                }
            });
        }else{
            continueInstantLoginComputer(activity, data);
        }
    }

    public void continueInstantLoginComputer(Activity activity, final Data data) {
        Connection conn = new Connection(activity);

        // Bluetooth replies go out only when proximity is supported. Unsupported devices, and data
        // of any other type, send nothing.
        if (Engine.getInstance().isFromBluetooth()) {
            // checking existence of the proximity sensor
            if (BleUtil.isProximitySupported(activity.getApplicationContext())) {
                //send ble request
                if (data instanceof RestComputerLogin.ComputerAuthenticatorInstantLogin) {
                    BLEController.getInstance().sendResponseBackComputerLogin(data,
                            RequestType.COMPUTER_AUTHENTICATOR_INSTANT_LOGIN);
                } else if (data instanceof RestComputerLogin.ComputerAccountInstantLogin) {
                    BLEController.getInstance().sendResponseBackComputerLogin(data,
                            RequestType.COMPUTER_ACCOUNT_INSTANT_LOGIN);
                }
            }
        } else {
            // Authenticator data is sent unchanged. Both data kinds show the
            // INSTANT_LOGIN_COMPUTER dialog but use their own request names.
            if (data instanceof RestComputerLogin.ComputerAuthenticatorInstantLogin) {
                conn.showDialog(RequestType.INSTANT_LOGIN_COMPUTER);
                conn.execute(RequestType.COMPUTER_AUTHENTICATOR_INSTANT_LOGIN.name(), data.toJson());
            } else if (data instanceof RestComputerLogin.ComputerAccountInstantLogin) {
                RestComputerLogin.ComputerAccountInstantLogin tempObj = (RestComputerLogin.ComputerAccountInstantLogin) data;
                // When the request has no password, the local accounts with the same app key are
                // scanned. The password of the last one with the same username and a non-null
                // password is copied in; tempObj is the same object as data, so the JSON sent
                // below includes it.
                if (tempObj.getPassword() == null || tempObj.getPassword().equals("")) {
                    test = DBController.getAllApplicationsByAppKey(context, tempObj.getAppKey());
                    for (Account ac : test) {
                        if (tempObj.getUsername().equals(ac.getUsername())) {
                            if (ac.getPassword() != null) {
                                tempObj.setPassword(ac.getPassword());
                            }
                        }
                    }
                }
                conn.showDialog(RequestType.INSTANT_LOGIN_COMPUTER);
                conn.execute(RequestType.COMPUTER_ACCOUNT_INSTANT_LOGIN.name(), data.toJson());
            }
        }
    }

    public void makeInstantLoginComputerReverse(Context context, RestComputerLogin.ComputerAuthenticatorRemoteLogin data) {
        // Sends the authenticator remote login over the network right away, with no biometric
        // check and no Bluetooth route.
        Connection conn = new Connection(context);
        conn.showDialog(RequestType.COMPUTER_AUTHENTICATOR_REMOTE_LOGIN);
        conn.execute(RequestType.COMPUTER_AUTHENTICATOR_REMOTE_LOGIN.name(), data.toJson());
    }

    public void makeInstantLoginComputerReverseDomain(final Context context, final RestComputerLogin.ComputerAccountRemoteLogin data) {
        // Same biometric gate as makeInstantLoginComputer. The context must be a FragmentActivity
        // when the account requires biometrics.
        Account accountTemp = DBController.getAllAccountsByAppKeyAndAccID(context, data.getAppKey(),
                data.getAccountId());
        if(accountTemp != null && accountTemp.getRequiresfp()) {
            BiometricHelper biometricHelper = new BiometricHelper((FragmentActivity) context);
            biometricHelper.authenticateLogin(new BiometricHelper.BiometricAuthenticationListener() {
                @Override
                public void onBiometricAuthenticationFinished(boolean success) {
                    if(success) {
                        continueInstantLoginComputerReverseDomain(context, data);
                    }
                }
            });
        }else{
            continueInstantLoginComputerReverseDomain(context, data);
        }
    }

    public void continueInstantLoginComputerReverseDomain(Context context, RestComputerLogin.ComputerAccountRemoteLogin data) {
        // The entry point after the biometric gate; it sends the remote account login without
        // further checks.
        Connection conn = new Connection(context);
        conn.showDialog(RequestType.COMPUTER_ACCOUNT_REMOTE_LOGIN);
        conn.execute(RequestType.COMPUTER_ACCOUNT_REMOTE_LOGIN.name(), data.toJson());
    }

    public void makeInstantRegistration(Activity activity, String token,
                                        String deviceToken, String pinCode, String buildType,
                                        String passKey, String buildVersion, String buildVersionName,
                                        Long clientId) {

        // Only token, deviceToken and clientId are sent, and clientId must be non-null because of
        // toString.
        Connection conn = new Connection(activity);
        conn.showDialog(RequestType.INSTANT_REGISTRATION);
        conn.execute(RequestType.INSTANT_REGISTRATION.name(), token, deviceToken,
                clientId.toString());
    }

    public boolean isOptionalUpdate(Context c) {
        SharedPreferences prefs = c.getSharedPreferences(XMLFILE,
                Context.MODE_PRIVATE);
        // A missing entry counts as NO_UPDATE, so this stays false until an update type has been
        // saved in xmlFile. isMandatoryUpdate reads the same key the same way.
        String lastUpdate = prefs.getString(updateType,
                UpdateType.NO_UPDATE.name());
        if (lastUpdate.compareTo(UpdateType.OPTIONAL.name()) == 0)
            return true;
        else
            return false;
    }

    public boolean isMandatoryUpdate(Context c) {
        SharedPreferences prefs = c.getSharedPreferences(XMLFILE,
                Context.MODE_PRIVATE);
        String lastUpdate = prefs.getString(updateType,
                UpdateType.NO_UPDATE.name());
        if (lastUpdate.compareTo(UpdateType.MANDATORY.name()) == 0)
            return true;
        else
            return false;
    }

    /**
     * Removes the five update entries. The optional-update dismissal flags and previousVersionCode
     * are kept.
     */
    public void ClearUpdate(Context c) {
        SharedPreferences prefs = c.getSharedPreferences(XMLFILE,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.remove(updateNewVersion);
        editor.remove(updateCurrentVersion);
        editor.remove(updateType);
        editor.remove(updateUrl);
        editor.remove(updateInfo);
        editor.commit();
    }

    public String getUpdateNewVersion(Context c) {
        try {
            // Refreshes the static version from the installed package so it can serve as the
            // default below. If the package lookup fails, version keeps its previous value.
            version = c.getPackageManager().getPackageInfo(c.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e1) {
            e1.printStackTrace();
        }
        SharedPreferences prefs = c.getSharedPreferences(XMLFILE,
                Context.MODE_PRIVATE);

        // With no stored new version the installed version is returned, so comparing it with
        // getCurrentVersion shows no pending update.
        return prefs.getString(updateNewVersion, version);

    }

    public String getUpdateCurrentVersion(Context c) {
        try {
            version = c.getPackageManager().getPackageInfo(c.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e1) {
            e1.printStackTrace();
        }
        SharedPreferences prefs = c.getSharedPreferences(XMLFILE,
                Context.MODE_PRIVATE);

        // Refreshes version as a side effect, but returns only the stored value, or null when none
        // was saved.
        return prefs.getString(updateCurrentVersion, null);
    }

    public String getCurrentVersion(Context c) {
        try {
            version = c.getPackageManager().getPackageInfo(c.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e1) {
            e1.printStackTrace();
        }
        return version;

    }

    public String getKnownVersion(Context c) {
        SharedPreferences prefs = c.getSharedPreferences(XMLFILE,
                Context.MODE_PRIVATE);

        // Unlike the getters above, this does not refresh version, so the default is whatever
        // version currently holds.
        return prefs.getString(updateNewVersion, getVersion());
    }

    public String getUpdateType(Context c) {
        SharedPreferences prefs = c.getSharedPreferences(XMLFILE,
                Context.MODE_PRIVATE);
        // The update type is returned as its stored enum name, or NO_UPDATE when nothing is
        // stored.
        String lastUpdate = prefs.getString(updateType,
                UpdateType.NO_UPDATE.name());
        return lastUpdate;
    }

    public String getUpdateUrl(Context c) {
        SharedPreferences prefs = c.getSharedPreferences(XMLFILE,
                Context.MODE_PRIVATE);
        // Returns "" when no update URL has been stored.
        String lastUrl = prefs.getString(updateUrl, "");
        return lastUrl;
    }

    public String getUpdateInfo(Context c, String defaultInfo) {

        String lastInfo = "";

        SharedPreferences prefs = c.getSharedPreferences(XMLFILE,
                Context.MODE_PRIVATE);
        String jsonInfo = prefs.getString(updateInfo, "");

        // The current language code, for example "de", is matched in upper case against the keys
        // of the stored JSON object.
        String lang = TranslationCtrl.getCurrentLanguage(c).getLanguage();

        lastInfo = getMessageFromJsonObject(lang, jsonInfo);
        // An empty match, which includes invalid or missing JSON, falls back to defaultInfo.
        if (lastInfo.length() == 0) {
            lastInfo = defaultInfo;
        }
        return lastInfo;

    }

    /**
     * Parses jsonStr as an object such as {"EN":"text","DE":"Text"} and returns the value whose
     * key equals lang in upper case; for "de" that is "Text". Unparsable JSON, including an empty
     * string, or no matching key gives "".
     */
    private String getMessageFromJsonObject(String lang, String jsonStr) {
        JSONObject objects = null;
        try {
            objects = new JSONObject(jsonStr);
            Iterator<?> keys = objects.keys();

            while (keys.hasNext()) {
                String key = (String) keys.next();
                if (key.equals(lang.toUpperCase())) {
                    try {
                        return objects.getString(key);
                    } catch (JSONException e) {
                    }
                }
            }
        } catch (JSONException e) {
        }
        return "";
    }

    public Account getCurrentAccount() {
        return currentAccount;
    }

    public void setCurrentAccount(Account currentAccount) {
        this.currentAccount = currentAccount;
    }

    public Authenticator getCurrentAuth() {
        return currentAuth;
    }

    public void setCurrentAuth(Authenticator currentAuth) {
        this.currentAuth = currentAuth;
    }

    public void setUpdateOptionalChecked(Context c, boolean checked) {
        SharedPreferences prefs = c.getSharedPreferences(XMLFILE,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        // The key is the fixed prefix plus the known version: known version "3.1" gives
        // "isUpdateOptionalChecked3.1". A dismissal therefore covers that version only, and a
        // newer offered version starts unchecked again.
        editor.putBoolean(updateOptionalChecked
                + getInstance().getKnownVersion(c), checked);
        editor.commit();
    }

    public boolean getUpdateOptionalCheck(Context c) {
        SharedPreferences prefs = c.getSharedPreferences(XMLFILE,
                Context.MODE_PRIVATE);
        // Reads the same per-version key; false when the currently known version was never
        // dismissed.
        return prefs.getBoolean(updateOptionalChecked
                + getInstance().getKnownVersion(c), false);
    }

    public synchronized void clearApplicationData(Context activity) {
        // Resets the language, deletes the private files "sp" and "sp_b", then deletes every entry
        // of the app data directory except "lib".
        TranslationCtrl.resetLanguage(activity);
        activity.deleteFile("sp");
        clearApplicationBackupData(activity);

        File cache = activity.getCacheDir();
        // The parent of the cache directory is the app's data directory, and that directory is the
        // one walked below.
        File appDir = new File(cache.getParent());
        if (appDir.exists()) {
            String[] children = appDir.list();
            for (String s : children) {
                if (!s.equals("lib")) {
                    deleteDir(new File(appDir, s));
                }
            }
        }
    }

    public void deleteAppData(Activity activity) {
        try {
            Log.e("delete data", "delete app data");
            // clearing app data
            String packageName = context.getPackageName();
            Runtime runtime = Runtime.getRuntime();
            runtime.exec("pm clear " + packageName);
            BaseActivity.startNewMainActivity(activity, MainActivity.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Deletes depth first and returns false at the first child that cannot be deleted; the
     * remaining siblings are left in place.
     */
    private static boolean deleteDir(File dir) {
        if (dir != null && dir.isDirectory()) {
            String[] children = dir.list();
            for (String aChildren : children) {
                boolean success = deleteDir(new File(dir, aChildren));
                if (!success) {
                    return false;
                }
            }
        }
        // The directory is now empty so delete it
        if (dir != null && !dir.getName().equalsIgnoreCase("IO.xml")) {
            // An entry named IO.xml, in any letter case, is kept and reported as success. A
            // directory that still holds it then fails to delete because it is not empty.
            return dir.delete();
        } else {
            return true;
        }

    }

    public synchronized void clearApplicationBackupData(Context activity) {
        // Deletes only the private file "sp_b"; clearApplicationData calls this as well.
        activity.deleteFile("sp_b");
    }

    public Bitmap resizeImage(Drawable d, int newWidth) {
        // d must be a BitmapDrawable, or the cast throws ClassCastException.
        Bitmap bitmapOrig = ((BitmapDrawable) d).getBitmap();
        if (bitmapOrig != null) {
            // The height keeps the aspect ratio: a 200x100 bitmap resized to width 50 gives 50 /
            // 200 * 100 = 25.
            int height = (int) ((float) newWidth / (float) bitmapOrig.getWidth() * (float) bitmapOrig.getHeight());
            // The final true turns on filtering while scaling.
            Bitmap resizedBitmap = Bitmap.createScaledBitmap(bitmapOrig, newWidth, height, true);
            return resizedBitmap;
        } else {
            return null;
        }
    }

    public void doUnbindService(Context context) {
        // Drops the singleton so the next getInstance builds a fresh Engine with default state.
        // The lines below reset fields on this old instance and the static reactivation code; the
        // static saasPassId and ACTION_ON_WEB_2_APP are untouched.
        me = null;
        pin = null;
        isAuthUpdate = true;
        isLogServUpdate = true;
        codeForReactivate = ResponseCodes.UNKNOWN;
    }

    public String getMAC(Context context) {
        String mac = null;
        try {
            // FenveDexService computes the MAC from bkey. Any exception is printed and null is
            // returned.
            byte[] bkey = Engine.getInstance().getBkey();
            FenveDexService ws = FenveDexService.getInstance(context);
            mac = ws.getMAC(bkey);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return mac;
    }

    public String getOtpCode(Context context) {
        try {
            // Without a non-empty ckey, no code is computed and null is returned. Otherwise the
            // code from ckey and otpCounter is returned and also kept in otpCode.
            if (getInstance().getCkey() != null && getInstance().getCkey().length > 0) {

                byte[] ckey = getInstance().getCkey();
                byte[] bkey = getInstance().getBkey();
                FenveDexService ws = FenveDexService.getInstance(context);
                otpCode = ws.getGenericTOTPCode(ckey, me.otpCounter);
                return otpCode;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public String setOtpCode(Context context) {
        // Same computation as getOtpCode, but without the check on ckey and without the exception
        // guard.
        byte[] ckey = getInstance().getCkey();
        FenveDexService ws = FenveDexService.getInstance(context);
        otpCode = ws.getGenericTOTPCode(ckey, me.otpCounter);
        return otpCode;
    }

    public boolean isValidPatternedText(String pattern, String txt) {
        CharSequence inputStr = txt;
        // The pattern is compiled case-insensitively on every call, and matches() requires the
        // whole text to match: "[a-z]+" accepts "ABC" but not "ABC1".
        Pattern patt = Pattern.compile(pattern, Pattern.CASE_INSENSITIVE);
        Matcher matcher = patt.matcher(inputStr);

        if (matcher.matches()) {
            return true;
        } else {
            return false;
        }
    }

    public String readRaw(Context context, int resId) {
        InputStream inputStream = context.getResources().openRawResource(resId);
        BufferedReader buffreader = new BufferedReader(
                new InputStreamReader(inputStream));
        String line = "";
        String result = "";
        // Lines are joined with no separator, so line breaks in the resource vanish; a script line
        // ending in a // comment would swallow everything after it.
        while (line != null) {
            try {
                line = buffreader.readLine();
                if (line != null) {
                    result += line;
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        try {
            inputStream.close();
            buffreader.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }

    public synchronized String EncryptString(Context context, String str) {
        // Null or empty input gives an empty string. Otherwise the UTF-8 bytes are encrypted with
        // bkey and Base64 encoded, and a null cipher result also gives "".
        if (str != null && str.length() > 0) {

            byte[] inputString = str.getBytes((StandardCharsets.UTF_8));
            byte[] bkey = Engine.getInstance().getBkey();
            FenveDexService service = FenveDexService.getInstance(context.getApplicationContext());
            byte[] encStringByte = service.encryptUserData(inputString, bkey);
            String temp = "";
            if (encStringByte != null) {
                temp = new String(Base64.encode(encStringByte), StandardCharsets.UTF_8);
            }
            return temp;
        } else {
            return "";
        }
    }

    /**
     * Inverse of EncryptString: Base64 decode, decrypt with bkey, decode as UTF-8. It returns ""
     * when the service is unavailable, when the input is null or empty, or when any step throws,
     * so callers cannot tell a failure from empty data.
     */
    public synchronized String DecryptString(Context context, String str) {
        if (FenveDexService.getInstance(context.getApplicationContext()) == null)
            return "";
        if (str == null) {
            return "";
        }
        if (str.length() == 0) {
            return "";
        }
        String result = "";
        try {
            byte[] bkey = Engine.getInstance().getBkey();
            byte[] inputByte = Base64.decode(str);
            FenveDexService service = FenveDexService.getInstance(context.getApplicationContext());
            byte[] inputString = service.decryptUserData(inputByte, bkey);
            result = new String(inputString, StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public synchronized String DecryptOldCoreString(Context context, String str) {
        if (FenveDexService.getInstance(context.getApplicationContext()) == null)
            return "";
        if (str == null) {
            return "";
        }
        if (str.length() == 0) {
            return "";
        }

        String result = "";
        try {
            // Uses ckey and decryptUserDataLegacy instead of bkey and decryptUserData. Otherwise
            // it follows DecryptString, including "" on any failure.
            byte[] ckey = Engine.getInstance().getCkey();

            byte[] inputByte = Base64.decode(str);
            FenveDexService service = FenveDexService.getInstance(context.getApplicationContext());

            byte[] inputString = service.decryptUserDataLegacy(inputByte, ckey);
            result = new String(inputString, StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public synchronized byte[] encryptLockerNote(Context context, Note obj) {
        byte[] objectBytes = null;

        byte[] encStringByte = null;
        // A null note returns null. Otherwise the note is serialized and encrypted with ckey by
        // encryptLockerData.
        if (obj != null) {
            try {
                objectBytes = obj.serialize();
            } catch (IOException e) {
                e.printStackTrace();
            }

            byte[] ckey = Engine.getInstance().getCkey();
            FenveDexService ws = FenveDexService.getInstance(context.getApplicationContext());
            encStringByte = ws.encryptLockerData(objectBytes, ckey);
        }
        return encStringByte;
    }

    public synchronized Note decryptLockerNote(Context context, byte[] encObjectByte) {
        // Null or empty input gives null, and any decryption or deserialization failure is printed
        // and also gives null.
        if (encObjectByte == null) {
            return null;
        }
        if (encObjectByte.length == 0) {
            return null;
        }
        Note returnedObj = null;
        try {
            byte[] ckey = Engine.getInstance().getCkey();
            FenveDexService ws = FenveDexService.getInstance(context.getApplicationContext());
            byte[] decBytes = ws.decryptLockerData(encObjectByte, ckey);
            returnedObj = Note.deserialize(decBytes);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return returnedObj;
    }

    public synchronized List<Note> decryptListNotes(Context context, byte[] encObjectByte) {

        // Null input, or a null decryption result, gives an empty list rather than null.
        if (encObjectByte == null) {
            return new ArrayList<>();
        }

        byte[] ckey = Engine.getInstance().getCkey();
        FenveDexService ws = FenveDexService.getInstance(context.getApplicationContext());
        byte[] decBytes = ws.decryptLockerData(encObjectByte, ckey);

        if (decBytes == null) {
            return new ArrayList<>();
        }

        // convert bytes array to decrypted list
        List<Note> notesList = new ArrayList<>();
        ByteArrayInputStream bis = new ByteArrayInputStream(decBytes);
        try {
            // The decrypted bytes are read as one Java-serialized object and cast to a list of
            // notes without a type check. A read failure leaves the empty list created above.
            notesList = (List<Note>) new ObjectInputStream(bis).readObject();
        } catch (IOException | ClassNotFoundException e) {
            e.printStackTrace();
        }

        return notesList;
    }

    public int getScreenWidth(Context context) {
        // Uses the resources' current display metrics, so the value follows the orientation in
        // effect at call time.
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public String getEncryptionCorporateUsers(Context ctx, String PushToken, String mac, String companyName, String packageName){
        // Fills a fixed JSON template with the four values through String.format and passes the
        // text to encryptSSOMessage; the values are inserted as given.
        String content = String.format("{\"deviceToken\":\"%s\",\"mac\":\"%s\",\"corporateId\":\"%s\",\"applicationId\":\"%s\"}", PushToken, mac, companyName, packageName);
        return FenveDexService.getInstance(ctx).encryptSSOMessage(content);
    }

    public String getEncryptionPublicAccounts(Context ctx, String PushToken, String mac, String companyID){
        // Same template approach, with an account id in place of the corporate and application
        // fields.
        String content = String.format("{\"deviceToken\":\"%s\",\"mac\":\"%s\",\"accountId\":\"%s\"}", PushToken, mac, companyID);
        return FenveDexService.getInstance(ctx).encryptSSOMessage(content);
    }

    public String getEncryptionEnterSaaspassWeb(Context ctx, String intent, String sAASPASS_WEB) {
        // The second argument is placed under the "mac" key of the template.
        String content = String.format("{\"tokenId\":\"%s\",\"mac\":\"%s\"}", intent, sAASPASS_WEB);
        return FenveDexService.getInstance(ctx).encryptSSOMessage(content);
    }

    public String getOTPAuth(String content) {
        byte[] ckey = getInstance().getCkey();
        // Needs the shared context field to be set, and uses ckey.
        FenveDexService ws = FenveDexService.getInstance(context.getApplicationContext());
        return ws.generateOTPAuthOTP(content, ckey);
    }

    public final long returnTimeRemaining(Context context) {
        Calendar now = Calendar.getInstance();
        // The "waitingTime" store holds both the wrong-PIN counter and the time of the last wrong
        // entry.
        SPController spController = new SPController(context, "waitingTime");
        long nowMillisecond = now.getTimeInMillis();
        // The wrong-PIN count picks the lockout: 2 uses WAITING_TIME_DIFFERENCE, 3 uses
        // WAITING_TIME_DIFFERENCE_1, and any other count returns 0 at once.
        int wrongPinCount = spController.getValue("enterWorngPinNumber", 0);
        long waitingTime;
        long wrongPinTime;
        switch (wrongPinCount) {
            case 2:
                waitingTime = Constant.WAITING_TIME_DIFFERENCE;
                // A missing timestamp defaults to now, which leaves the full waiting time.
                wrongPinTime = spController.getValue("waitingTimeWrongPin", nowMillisecond);
                break;
            case 3:
                waitingTime = Constant.WAITING_TIME_DIFFERENCE_1;
                wrongPinTime = spController.getValue("waitingTimeWrongPin", nowMillisecond);
                break;
            default:
                return 0L;
        }
        // The remaining time is the waiting period minus the time since the stored timestamp. For
        // a period W and a wrong entry 10000 ms ago, the result is W - 10000, and it goes negative
        // once the period has passed.
        return waitingTime - (nowMillisecond - wrongPinTime);
    }

    public final int returnWrongPinNumber(Context context) {
        // Reads the same counter that returnTimeRemaining switches on; 0 when none is stored.
        SPController spController = new SPController(context, "waitingTime");
        return spController.getValue("enterWorngPinNumber", 0);
    }

    public final void remoteLockPublicAccount(Context context, Authenticator authenticator) {
        // The authenticator is stored in the engine before the request, so getAuthenticator
        // returns it while the request runs.
        getInstance().setAuthenticator(authenticator);
        RestComputerLock.RestComputerAuthenticatorRemoteLockRequest request =
                new RestComputerLock.RestComputerAuthenticatorRemoteLockRequest(authenticator.getAuthId());
        String content = Connection.getGson().toJson(request);
        Connection conn = new Connection(context);
        conn.showDialog(RequestType.COMPUTER_AUTHENTICATOR_REMOTE_LOCK);
        conn.execute(RequestType.COMPUTER_AUTHENTICATOR_REMOTE_LOCK.name(), content);
    }

    public final void remoteLockComputerAccount(final Context context, final Account item, final String computerName) {
        // Biometric gate as in the login methods. The context must be a FragmentActivity when the
        // account requires biometrics.
        if (item != null && item.getRequiresfp()) {
            BiometricHelper biometricHelper = new BiometricHelper((FragmentActivity) context);
            biometricHelper.authenticateLogin(new BiometricHelper.BiometricAuthenticationListener() {
                @Override
                public void onBiometricAuthenticationFinished(boolean success) {
                    if (success) {
                        continueRemoteLockComputerAccount(context, item, computerName);
                    }
                }
            });
        } else {
            continueRemoteLockComputerAccount(context, item, computerName);
        }
    }

    public final void continueRemoteLockComputerAccount(Context context, Account account, String computerName) {
        // Account and computer name are stored first, so getCurrentAccount below always returns
        // this account.
        getInstance().setCurrentAccount(account);
        getInstance().setComLoginComName(computerName);
        // An explicit computer name sends the lock at once and skips the lookup of saved
        // computers.
        if (computerName != null) {
            RestComputerLock.RestComputerAccountsRemoteLockRequest request =
                    new RestComputerLock.RestComputerAccountsRemoteLockRequest(account.getAccId(),
                            account.getAppKey(), computerName);
            String content = Connection.getGson().toJson(request);
            Connection conn = new Connection(context);
            conn.showDialog(RequestType.COMPUTER_ACCOUNT_REMOTE_LOCK);
            conn.execute(RequestType.COMPUTER_ACCOUNT_REMOTE_LOCK.name(), content);
            return;
        }
        // The account's saved computers are read through the application context.
        List<ActiveDirectoryComputer> computers = account.getActiveDirectoryComputers(context.getApplicationContext());
        if (computers.size() > 0) {
            for (int i = 0; i < computers.size(); i++) {
                computerName = computers.get(i).getComputerName();
                // The first saved computer marked as default wins; it is stored as the current
                // computer before the lock is sent.
                if (computers.get(i).isDefault()) {
                    getInstance().setComLoginComName(computerName);
                    getInstance().setCurrentAccount(account);
                    getInstance().setActiveDirectoryComputer(computers.get(i));
                    RestComputerLock.RestComputerAccountsRemoteLockRequest request =
                            new RestComputerLock.RestComputerAccountsRemoteLockRequest(account.getAccId(),
                                    account.getAppKey(), computerName);
                    String content = Connection.getGson().toJson(request);
                    Connection conn = new Connection(context);
                    conn.showDialog(RequestType.COMPUTER_ACCOUNT_REMOTE_LOCK);
                    conn.execute(RequestType.COMPUTER_ACCOUNT_REMOTE_LOCK.name(), content);
                    return;
                }
            }
            // Without a default computer, only an Activity context can go on. Non-domain logins
            // lock with the account's own computer name, and domain logins get the computer
            // chooser with call type 2.
            if (context instanceof Activity) {
                if (getInstance().getCurrentAccount().isNonDomainComputerLogin()) {
                    getInstance().setCurrentAccount(account);
                    getInstance().setComLoginComName(computerName);
                    RestComputerLock.RestComputerAccountsRemoteLockRequest request =
                            new RestComputerLock.RestComputerAccountsRemoteLockRequest(
                                    getInstance().getCurrentAccount().getAccId(),
                                    getInstance().getCurrentAccount().getAppKey(),
                                    getInstance().getCurrentAccount().getComputerName());
                    String content = Connection.getGson().toJson(request);
                    Connection conn = new Connection(context);
                    conn.showDialog(RequestType.COMPUTER_ACCOUNT_REMOTE_LOCK);
                    conn.execute(RequestType.COMPUTER_ACCOUNT_REMOTE_LOCK.name(), content);
                } else {
                    Activity activity = (Activity) context;
                    getInstance().setCurrentAccount(account);
                    DialogDomainComputerList dialogDomainComputerList = DialogDomainComputerList.getInstance(
                            activity.getString(R.string.PG_CHOOSE_COMPUTER_TO_LOGIN_TITLE),
                            activity.getString(R.string.PG_CHOOSE_COMPUTER_TO_LOGIN_LABEL), session);
                    dialogDomainComputerList.setDialogCallType(2);
                    DialogControler.showDialog(activity, dialogDomainComputerList);
                }
            }
        } else if (context instanceof Activity) {
            // With no saved computers, a non-domain login shows the progress dialog at once and
            // sends the lock with the account's computer name after 2000 ms.
            if (getInstance().getCurrentAccount().isNonDomainComputerLogin()) {
                getInstance().setCurrentAccount(account);
                getInstance().setComLoginComName(computerName);
                RestComputerLock.RestComputerAccountsRemoteLockRequest request =
                        new RestComputerLock.RestComputerAccountsRemoteLockRequest(
                                getInstance().getCurrentAccount().getAccId(),
                                getInstance().getCurrentAccount().getAppKey(),
                                getInstance().getCurrentAccount().getComputerName());
                final String content = Connection.getGson().toJson(request);
                final Connection conn = new Connection(context);
                conn.showDialog(RequestType.COMPUTER_ACCOUNT_REMOTE_LOCK);
                // new Handler() binds to the calling thread's Looper, so this route must run on a
                // thread that has one, such as the main thread.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        conn.execute(RequestType.COMPUTER_ACCOUNT_REMOTE_LOCK.name(), content);
                    }
                }, 2000L);
            } else {
                Activity activity = (Activity) context;
                // A domain login with no saved computer gets a placeholder computer with an empty
                // name, followed by the add-computer dialog with call type 2.
                ActiveDirectoryComputer computer = new ActiveDirectoryComputer(null,
                        getInstance().getCurrentAccount().getAccId(), getInstance().getCurrentAccount().getAppKey(),
                        "", false);
                getInstance().setActiveDirectoryComputer(computer);
                DialogAddNew dialogAddNew = DialogAddNew.getInstance(activity.getString(R.string.PG_ADD_NEW_COMPUTER_TITLE),
                        activity.getString(R.string.GENERIC_BTN_SAVE), activity.getString(R.string.GENERIC_BTN_CANCEL));
                dialogAddNew.setDialogCallType(2);
                DialogControler.showDialog(activity, dialogAddNew);
            }
        }
    }

    public final void activeDirectoryComputerILStartPoint(Activity activity, Account account, String password, String session) {
        // A login that needs a password but got none stops here. If the password is kept on the
        // server, the no-password error is shown; otherwise ComputerDomainActivity opens with the
        // account passed as JSON.
        if (account.getLoginRequiresPassword(activity) && password == null) {
            if (account.keepPasswordOnServer(activity)) {
                ErrorDialog.getInstance(activity, activity.getString(R.string.ACCOUNT_NO_PASSWORD_SAVED),
                        new NoPasswordClick(activity, account));
            } else {
                Intent intent = new Intent(activity.getApplicationContext(), ComputerDomainActivity.class);
                intent.putExtra("extra_account", new Gson().toJson(account));
                activity.startActivity(intent);
                activity.overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
            }
        } else {
            List<ActiveDirectoryComputer> computers = account.getActiveDirectoryComputers(activity.getApplicationContext());
            // The session is stored in the engine for every branch below, including the ones that
            // only open a dialog.
            getInstance().setSession(session);
            if (computers.size() > 0) {
                for (int i = 0; i < computers.size(); i++) {
                    String computerName = computers.get(i).getComputerName();
                    if (computers.get(i).isDefault()) {
                        getInstance().setCurrentAccount(account);
                        getInstance().setActiveDirectoryComputer(computers.get(i));
                        // With a default computer, an account whose instant login needs a computer
                        // goes through makeInstantLogin with that computer's name. The non-null
                        // name keeps continueInstantLogin from routing back here.
                        if (account.getIlRequiresComputer(activity)) {
                            getInstance().makeInstantLogin(activity, session, computerName, account);
                        } else {
                            // The password is sent when the login does not need one or when it is
                            // not kept on the server. For example, needs-password true and
                            // kept-on-server true gives null.
                            String loginPassword = !account.getLoginRequiresPassword(activity)
                                    || !account.keepPasswordOnServer(activity) ? account.getPassword() : null;
                            RestComputerLogin.ComputerAccountRemoteLogin login = new RestComputerLogin.ComputerAccountRemoteLogin(
                                    account.getAccId(), account.getAppKey(), loginPassword, computerName);
                            getInstance().makeInstantLoginComputerReverseDomain(activity, login);
                        }
                        return;
                    }
                }
                // Saved computers exist but none is the default, so the chooser dialog lists them
                // with the session.
                getInstance().setCurrentAccount(account);
                DialogControler.showDialog(activity,
                        DialogDomainComputerList.getInstance(activity.getString(R.string.PG_CHOOSE_COMPUTER_TO_LOGIN_TITLE),
                                activity.getString(R.string.PG_CHOOSE_COMPUTER_TO_LOGIN_LABEL), session));
            } else {
                getInstance().setCurrentAccount(account);
                // No saved computers: a placeholder computer with an empty name becomes the
                // current one before any of the three routes below.
                ActiveDirectoryComputer computer = new ActiveDirectoryComputer(null,
                        getInstance().getCurrentAccount().getAccId(), getInstance().getCurrentAccount().getAppKey(),
                        "", false);
                getInstance().setActiveDirectoryComputer(computer);
                if (account.getIlRequiresComputer(activity)) {
                    // This route casts the activity to CaptureActivity, so it only works when
                    // called from that screen. It passes the request type, account and session to
                    // MenuScreenActivity through extras.
                    Intent intent = new Intent(activity.getApplicationContext(), MenuScreenActivity.class);
                    intent.putExtra("extra_send_request_sp", true);
                    intent.putExtra("extra_send_request_type", RequestType.COMPANY_ACCOUNTS_INSTANT_LOGGER.name());
                    intent.putExtra("extra_send_request_account", account);
                    intent.putExtra("extra_send_request_session", session);
                    ((CaptureActivity) activity).menuActivity(true, intent);
                } else if (account.getLoginRequiresPassword(activity)) {
                    // Passes null as the computer name. getIlRequiresComputer is false on this
                    // route, so continueInstantLogin sends the login without coming back here.
                    getInstance().makeInstantLogin(activity, session, null, account);
                } else {
                    DialogControler.showDialog(activity,
                            DialogAddNew.getInstance(activity.getString(R.string.PG_ADD_NEW_COMPUTER_TITLE),
                                    activity.getString(R.string.GENERIC_BTN_SAVE),
                                    activity.getString(R.string.GENERIC_BTN_CANCEL)));
                }
            }
        }
    }

    public boolean isEmulator() {
        return inEmulator();
    }

    private static boolean inEmulator() {
        // Heuristics on Build fields. Any match reports an emulator, and the later checks run only
        // when the earlier ones found nothing.
        boolean result = Build.FINGERPRINT.startsWith("generic")
                || Build.FINGERPRINT.startsWith("unknown")
                || Build.MODEL.contains("google_sdk")
                || Build.MODEL.contains("Emulator")
                || Build.MODEL.contains("Android SDK built for x86");
        if (result) return true;
        result |= Build.BRAND.startsWith("generic") && Build.DEVICE.startsWith("generic");
        if (result) return true;
        result |= "google_sdk".equals(Build.PRODUCT);
        return result;
    }

    public static boolean isApplicationSentToBackground(final Context context) {
        // The context argument is not used; TimeOutBaseActivity gives the answer.
        return TimeOutBaseActivity.isRunningInBackground();
    }

    public static boolean isScreenLocked(Context context) {
        KeyguardManager myKM = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        // True while the keyguard restricts input, which is while the lock screen shows.
        return myKM.inKeyguardRestrictedInputMode();
    }

    public static boolean isAppRunning(final Context context, final String packageName) {
        final ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Compares exact process names. A null list from the system gives false.
        final List<ActivityManager.RunningAppProcessInfo> procInfos = activityManager.getRunningAppProcesses();
        if (procInfos != null) {
            for (final ActivityManager.RunningAppProcessInfo processInfo : procInfos) {
                if (processInfo.processName.equals(packageName)) {
                    return true;
                }
            }
        }
        return false;
    }

    public void setCurrentLockType(Context context, LockType lockType) {
        SPController spController = new SPController(context, "myCustomSharedPrefs");
        // Stores the enum name. getCurrentLockType reads it back with valueOf and defaults to PIN.
        spController.save("KEY_VALUE_LOCK_TYPE", lockType.name());
    }

    public LockType getCurrentLockType(Context context) {
        SPController spController = new SPController(context, "myCustomSharedPrefs");
        // A stored name that no LockType constant has makes valueOf throw
        // IllegalArgumentException.
        return LockType.valueOf(
                spController.getValue("KEY_VALUE_LOCK_TYPE", LockType.PIN.name()));
    }

    public boolean isAskForPairedDevices(Context context) {
        SPController spController = new SPController(context, "myCustomSharedPrefs");
        // Defaults to false until the flag is stored.
        return spController.getValue("KEY_VALUE_ASK_FOR_PAIRED_DEVICES", false);
    }

    public boolean isAskForPairedDevicesNeedToShowDialogForPin(Context context, boolean askedForContinueWithoutPin) {
        // True only when asking for paired devices is off and the user has not already chosen to
        // continue without a PIN.
        return !isAskForPairedDevices(context) && !askedForContinueWithoutPin;
    }


    public static Asset createAssetFromBitmap(Bitmap bitmap) {

        ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
        // PNG is lossless, so the quality argument of 100 does not change the output.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, byteStream);
        return Asset.createFromBytes(byteStream.toByteArray());
    }

    public String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        // A model that already starts with the manufacturer is returned alone, in upper case.
        // Otherwise the upper-cased manufacturer is put in front: for manufacturer "Acme", model
        // "Acme X1" gives "ACME X1", while model "x1" gives "ACME x1" with the model's case kept.
        if (model.startsWith(manufacturer)) {
            return model.toUpperCase();
        } else {
            return manufacturer.toUpperCase() + " " + model;
        }
    }

    public boolean isNetworkAvailable(Context ctx) {
        ConnectivityManager connectivityManager = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Only the active network counts here, unlike isConnectingToInternet, which accepts any
        // connected network.
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    public void turnOffVerifivation(final Activity
            activity, final WebView wv){
        // The raw script is read with readRaw, formatted, and loaded into the WebView on the UI
        // thread, where WebView calls must run.
        String temp = readRaw(activity, R.raw.gmail_turnoff_2sv);
        // String.format with no arguments still processes the template, so a literal percent sign
        // in the script must be written as %%.
        final String finalScript = String.format(temp);
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        wv.loadUrl(finalScript);
                    }
                });
    }

    public void enableTwoStepDropbox(final Activity activity, final WebView wv) {
        String temp = readRaw(activity, R.raw.dropbox_last_script);
        // The template gets one string argument through its first format specifier; the same
        // pattern is used by the other script loaders below.
        final String finalScript = String.format(temp, "DROPBOX");
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                wv.loadUrl(finalScript);
            }
        });
    }

    public void enableTwoStepEvernote(final Activity activity, final WebView wv) {
        String temp = readRaw(activity, R.raw.evernote_last_confirmation_script);
        final String finalScript = String.format(temp, "EVERNOTE");
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                wv.loadUrl(finalScript);
            }
        });
    }

    public void turnOffVerifivationGitHub(final Activity
            activity, final WebView wv){
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Clicks the first element that has all three button classes. If none
                        // exists, the script throws inside the page and nothing is clicked.
                        wv.loadUrl("javascript:document.getElementsByClassName('btn btn-sm btn-danger')[0].click();");
                    }
                });
    }

    public void turnOffVerificationAWS(final Activity activity, final WebView
            wv){
        String temp = readRaw(activity.getApplicationContext(), R.raw.deactivate_aws_tfa);
        // The template is read through the application context and receives one argument.
        final String finalScript = String.format(temp, "AMAZON");

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                wv.loadUrl(finalScript);
            }
        });
    }

    public void turnOffVerificationSlack(final Activity activity, final WebView
            wv, final String mac){
        String temp = readRaw(activity.getApplicationContext(), R.raw.slack_disable_2fa);
        // The template receives mac first and the tag second, matching its specifiers in that
        // order.
        final String finalScript = String.format(temp, mac, "SLACK");

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                wv.loadUrl(finalScript);
            }
        });

    }

    public void enableTwoStepAmazon(final Activity activity, final WebView wv){
        String temp = readRaw(activity, R.raw.amazon_last_confirmation_script);
        final String finalScript = String.format(temp, "Amazon");
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        wv.loadUrl(finalScript);
                    }
                });

    }

    public boolean isCoreUpgradeDone(Context context) {
        SPController spController = new SPController(context, "myCustomSharedPrefs");
        // Defaults to false until setCoreUpgradeDone stores true; nothing in this class resets it.
        return spController.getValue("KEY_VALUE_UPGRADE_DONE", false);
    }

    public void setCoreUpgradeDone(Context context) {
        SPController spController = new SPController(context, "myCustomSharedPrefs");
        spController.save("KEY_VALUE_UPGRADE_DONE", true);
    }

    public int hasFrontCamera(Context cntx) {
        int cameraId = -1;
        int numberOfCameras = Camera.getNumberOfCameras();
        for (int i = 0; i < numberOfCameras; i++) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            Camera.getCameraInfo(i, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                cameraId = i;
            }
        }

        return cameraId;
    }

    public String getDBKey(Context context) {
        // The database password is stored encrypted under KEY_VALUE_DB_PASSWORD by
        // doCheeksAfterPinEntered. A missing entry gives null; otherwise it is decrypted with bkey
        // through DecryptString, which gives "" on failure.
        SPController spController = new SPController(context, "myCustomSharedPrefs");
        String dbPassword = spController.getValue("KEY_VALUE_DB_PASSWORD", null);
        if (dbPassword == null) {
            return null;
        }
        return getInstance().DecryptString(context, dbPassword);
    }

    public ArrayList<MainMenu> getMenuOrdering(Context context) {
        SPController spController = new SPController(context, "myCustomSharedPrefs");
        boolean isExplanationScreen = ExplanationScreenPref.with(context).getIsExplanationScreen();
        // While the explanation-screen flag is set, any saved order is ignored and the default
        // order is returned.
        String menuOrdering = (isExplanationScreen ? null :
                spController.getValue("KEY_VALUE_MAIN_MENU_ORDERING", null));

        ArrayList<MainMenu> mainMenuList = new ArrayList<>();
        if (menuOrdering == null) {
            // Default order: fourteen entries numbered 1 to 14 in the order shown, with titles
            // from the string resources.
            mainMenuList.add(new MainMenu(MenuItemType.APPLICATIONS.name(), context.getString(R.string.CAPSULE_COMPANY_APPLICATIONS_TIT), 1));
            mainMenuList.add(new MainMenu(MenuItemType.SHARED_ACCOUNTS.name(), context.getString(R.string.CAPSULE_SHARED_ACCOUNT_TIT), 2));
            mainMenuList.add(new MainMenu(MenuItemType.PASSWORD_MANAGER.name(), context.getString(R.string.AUTHENTICATOR_PASSWORD_MANAGER_LBL), 3));
            mainMenuList.add(new MainMenu(MenuItemType.AUTHENTICATORS.name(), context.getString(R.string.CAPSULE_AUTHENTICATOR_TIT), 4));
            mainMenuList.add(new MainMenu(MenuItemType.LOCKER.name(), context.getString(R.string.LOCKER_PAGE_TEXT), 5));
            mainMenuList.add(new MainMenu(MenuItemType.COMPUTER_LOGIN.name(), context.getString(R.string.CAPSULE_PC_LOGIN_TIT), 6));
            mainMenuList.add(new MainMenu(MenuItemType.SECURITY_CHECKUP.name(), context.getString(R.string.SECURITY_CHECKUP_TEXT), 7));
            mainMenuList.add(new MainMenu(MenuItemType.PASSWORD_GENERATOR.name(), context.getString(R.string.PASSWORD_GENERATOR_TXT), 8));
            mainMenuList.add(new MainMenu(MenuItemType.ONE_TIME_PASSWORD.name(), context.getString(R.string.CAPSULE_OTP_TIT), 9));
            mainMenuList.add(new MainMenu(MenuItemType.PROXIMITY.name(), context.getString(R.string.PROXIMITY_TIT), 10));
            mainMenuList.add(new MainMenu(MenuItemType.MOBILE_NUMBERS.name(), context.getString(R.string.CAPSULE_MOBILE_NUMBER_TIT), 11));
            mainMenuList.add(new MainMenu(MenuItemType.EMAILS.name(), context.getString(R.string.CAPSULE_EMAIL_TIT), 12));
            mainMenuList.add(new MainMenu(MenuItemType.PROFILES.name(), context.getString(R.string.CAPSULE_REGISTRATION_PROFILE_TIT), 13));
            mainMenuList.add(new MainMenu(MenuItemType.COMPANY_SING_UP.name(), context.getString(R.string.COMPANY_REGISTRATION_TIT), 14));
        } else {
            Type listType = new TypeToken<ArrayList<MainMenu>>() {
            }.getType();
            // A saved order is the Gson JSON written by setMenuOrdering, so its titles are the
            // ones stored at save time, not the current resource strings.
            mainMenuList = new Gson().fromJson(menuOrdering, listType);
        }

        return mainMenuList;
    }

    public void setMenuOrdering(Context context, ArrayList<MainMenu> mainMenuList) {
        // Serializes the whole list with Gson. getMenuOrdering reads it back unless the
        // explanation screen is on.
        String orderingToString = new Gson().toJson(mainMenuList);
        SPController spController = new SPController(context, "myCustomSharedPrefs");
        spController.save("KEY_VALUE_MAIN_MENU_ORDERING", orderingToString);
    }

    public ArrayList<SecurityCheckupMenu> getSecurityMenuOrdering(Context context) {
        SPController spController = new SPController(context, "myCustomSharedPrefs");
        // Same scheme as getMenuOrdering, with three default entries and no explanation-screen
        // override.
        String menuOrdering = spController.getValue("KEY_VALUE_SECURITY_MENU_ORDERING", null);

        ArrayList<SecurityCheckupMenu> mainMenuList = new ArrayList<>();
        if (menuOrdering == null) {
            mainMenuList.add(new SecurityCheckupMenu(SecurityCheckupItemType.DUPLICATE_PASSWORDS.name(), context.getString(R.string.DUPLICATE_PASSWORDS_TitleCase), 1));
            mainMenuList.add(new SecurityCheckupMenu(SecurityCheckupItemType.ADD_AUTHENTICATOR.name(), context.getString(R.string.ADD_AUTHENTICATOR_TitleCase), 2));
            mainMenuList.add(new SecurityCheckupMenu(SecurityCheckupItemType.WEAK_PASSWORDS.name(), context.getString(R.string.WEAK_PASSWORDS_TitleCase), 3));
        } else {
            Type listType = new TypeToken<ArrayList<SecurityCheckupMenu>>() {
            }.getType();
            mainMenuList = new Gson().fromJson(menuOrdering, listType);
        }
        return mainMenuList;
    }

    public void setSecurityMenuOrdering(Context context, ArrayList<SecurityCheckupMenu> mainMenuList) {
        // Overwrites any earlier saved security order with the serialized list.
        String orderingToString = new Gson().toJson(mainMenuList);
        SPController spController = new SPController(context, "myCustomSharedPrefs");
        spController.save("KEY_VALUE_SECURITY_MENU_ORDERING", orderingToString);
    }


    public boolean isConnectingToInternet(Context context) {
        ConnectivityManager connectivity = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivity != null) {
            // True as soon as any network reports CONNECTED.
            NetworkInfo[] info = connectivity.getAllNetworkInfo();
            if (info != null)
                for (int i = 0; i < info.length; i++)
                    if (info[i].getState() == NetworkInfo.State.CONNECTED) {
                        return true;
                    }

        }
        return false;
    }

    public String bitmapToBase64String(Bitmap bitmap) {
        if (bitmap != null) {
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            // JPEG at quality 100. Base64.DEFAULT inserts line breaks into the encoded text.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, byteArrayOutputStream);
            byte[] byteArray = byteArrayOutputStream.toByteArray();
            return android.util.Base64.encodeToString(byteArray, android.util.Base64.DEFAULT);
        } else {
            return null;
        }
    }

    /**
     * This method is used to get the hash key from the custom app caller.
     *
     * @param context
     * @return hashKey
     */
    public String getHashKey(Context context) {
        String hashKey = "";

        // The package to check is read from customAppPackage, so setCustomAppPackage must run
        // first, as isValidHashKey does.
        String packageName = Engine.getInstance().getCustomAppPackage();
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(packageName,
                    PackageManager.GET_SIGNATURES);
            // When a package has several signatures, the loop keeps only the hash of the last one.
            for (Signature signature : packageInfo.signatures) {
                // "SHA" selects SHA-1. Its 20-byte digest Base64 encodes to 28 characters,
                // followed by the newline that DEFAULT adds.
                MessageDigest msgDigest = MessageDigest.getInstance("SHA");
                msgDigest.update(signature.toByteArray());
                hashKey = new String(
                        android.util.Base64.encode(msgDigest.digest(), android.util.Base64.DEFAULT));
                Log.e("HASH_KEY", hashKey);
                Log.e("HASH_KEY_LENGTH", hashKey.length() + "");
            }
        } catch (PackageManager.NameNotFoundException e) {
            // Any failure leaves hashKey empty, and the empty string is returned unchanged below.
            Log.e("name not found", e.toString());
        } catch (NoSuchAlgorithmException e) {
            Log.e("no such an algorithm", e.toString());
        } catch (Exception e) {
            Log.e("exception", e.toString());
        }

        // keep only the Base64 digest, without the trailing line break
        if (hashKey.length() > 0) {
            hashKey = hashKey.substring(0, 28);
        }
        return hashKey;
    }


    /**
     * This method is used to handle the request coming from custom app caller.
     *
     * @param activity
     */
    public void handleCustomAppCall(Activity activity) {

        String sdkVersion = activity.getIntent().getStringExtra(
                "EXTRA_SDK_VERSION_FROM_CUSTOME_APP");
        String sdkVersionNumber = activity.getIntent().getStringExtra(
                "EXTRA_SDK_VERSION_NUMBER_FROM_CUSTOM_APP");

        String appKey = activity.getIntent().getStringExtra(
                "EXTRA_APP_KEY_FROM_CUSTOM_APP");

        String requestCallData = activity.getIntent().getStringExtra(
                "EXTRA_REQUEST_CALL_DATA");

        boolean isFromShortcutController = activity.getIntent().getBooleanExtra(
                "EXTRA_IS_FROM_SHORTCUT_CONTROLER", false);

        String message = null;

        // The request is handled only when it came through the shortcut controller; any other
        // intent returns without effect.
        if (isFromShortcutController) {
            String data = "";

            // The hash of the custom app package held in the engine, computed before any reply is
            // sent back.
            String hashKey = getHashKey(activity.getApplicationContext());
            String packageName = getCustomAppPackage();
            // The data sent back to the caller is its hash key and package joined by "&&", the
            // same shape isValidHashKey parses.
            data = hashKey + "&&" + packageName;
            if (data != null) {

                // A missing or unsupported SDK version number gets an error reply to the caller
                // instead of a login.
                if (sdkVersionNumber == null || sdkVersionNumber.length() == 0 ||
                        !VersionController.checkSDKSupportedVersion(Integer.parseInt(sdkVersionNumber))) {
                    message = "Invalid request. Update EXAMPLEAPP SDK";
                    // The reply goes through CustomAppController with the caller's original
                    // request data, the message and the joined hash data.
                    CustomAppController.sendCustomAppRequest(activity, requestCallData, message, data, sdkVersion);

                } else {
                    // Only SDK support level 10 with a non-empty app key goes on; any other level
                    // gets no reply from this method.
                    if (VersionController.getSDKSupportedVersion(
                            Integer.parseInt(sdkVersionNumber)) == 10
                            && appKey != null && appKey.length() > 0) {

                        // The matching accounts are kept in the accountsByAppkey field.
                        accountsByAppkey = DBController.getAllApplicationsByAppKey(
                                activity.getApplicationContext(), appKey);

                        if (accountsByAppkey != null && accountsByAppkey.size() > 0) {
                            // One matching account is used directly. With several, the default one
                            // is used, and the loop keeps the last default if more than one is
                            // marked.
                            if (accountsByAppkey.size() == 1) {
                                sendCustomMobileAppAuthenticationRequest(activity,
                                        appKey, accountsByAppkey.get(0).getAccId(),
                                        data, sdkVersion, accountsByAppkey.get(0));
                            } else {
                                Account defaultAccount = null;
                                for (int j = 0; j < accountsByAppkey.size(); j++) {
                                    if (accountsByAppkey.get(j).isDefault()) {
                                        defaultAccount = accountsByAppkey.get(j);
                                    }
                                }
                                if (defaultAccount != null) {
                                    sendCustomMobileAppAuthenticationRequest(activity,
                                            appKey, defaultAccount.getAccId(),
                                            data, sdkVersion, defaultAccount);
                                } else {
                                    // Several accounts with no default open a dialog for choosing
                                    // one.
                                    DialogControler
                                            .showDialog(
                                                    activity,
                                                    MultipleAccountsCustomAppDialog
                                                            .getInstance(activity, appKey,
                                                                    sdkVersion));
                                }

                            }
                        } else {
                            // No local account with this app key sends an error reply to the
                            // caller.
                            message = "Application does not exists on EXAMPLEAPP";
                            CustomAppController.sendCustomAppRequest(activity, requestCallData, message, data, sdkVersion);
                        }
                    }
                }

            } else {
                message = "Invalid call";
                CustomAppController.sendCustomAppRequest(activity, requestCallData, message, data, sdkVersion);


            }
        }
    }

    /**
     * This method is used to check the existence of custom app.
     *
     * @param activity
     * @param requestData
     * @param packageName
     */
    public void isCustomAppExist(Activity activity, String requestData, String packageName) {
        String message = null;
        String hashkey = "";

        hashkey = getHashKey(activity.getApplicationContext());
        if (hashkey != null && hashkey.length() > 0) {
            message = "Invalid key hash";
            CustomAppController.sendCustomAppRequest(activity, requestData, message, packageName, "");
        } else {
            ErrorDialog.getInstance(activity, context.getString(R.string.LOGIN_ERROR_INVALID_APP_CALL));
        }

    }

    /**
     * Method to check the availability of the acceptable hash key for custom app call
     * from custom devices to our sdk.
     *
     * @param context
     * @param hash    keys separated by ";;", followed by "&&" and the package name
     * @return boolean value
     */
    public boolean isValidHashKey(Context context, String hash) {
        boolean isAvailable = false;
        // For "k1;;k2&&com.example.app", the text after the last "&&" becomes the package, and
        // "k1;;k2" is the key part that is split into k1 and k2.
        int index = hash.lastIndexOf("&&");
        String packageName = hash.substring(index + 2);
        // The package must be stored before the loop because getHashKey reads it from the engine.
        Engine.getInstance().setCustomAppPackage(packageName);
        // In the regex "\\&&" the backslash only escapes the first ampersand, so the split is on
        // the literal "&&".
        String newHash[] = hash.split("\\&&");
        String[] keys = newHash[0].split(";;");

        for (int i = 0; i < keys.length; i++) {
            // getHashKey runs again for every key; the first key that matches ends the loop with
            // true.
            if (keys[i].equals(getHashKey(context))) {
                isAvailable = true;
                break;
            }
        }
        return isAvailable;
    }

    public boolean isTimeouted(Context context) {
        SPController spController = new SPController(context, "myCustomSharedPrefs");
        // The allowed inactivity defaults to TimeOutBaseActivity.DISCONNECT_TIMEOUT. The time of
        // leaving defaults to 0, which means no timeout is pending.
        long timeDifference = spController.getValue(
                "timeDifference",
                TimeOutBaseActivity.DISCONNECT_TIMEOUT);
        long timeBeforeImplementingTimeout = spController
                .getValue("KEY_VALUE_TIME_WHEN_TIMEOUT", 0L);

        Calendar now = Calendar.getInstance();
        long nowMillisecond = now.getTimeInMillis();

        Engine engine = Engine.getInstance();
        // Timed out when a leave time exists, more than timeDifference milliseconds have passed
        // since it, and the service is activated. For example, leaving at t and checking at t +
        // timeDifference + 1 gives true.
        if (timeBeforeImplementingTimeout > 0
                && (nowMillisecond - timeBeforeImplementingTimeout) > timeDifference
                && FenveDexService.getInstance(context) != null &&
                FenveDexService.getInstance(context).isActivated())
            return true;

        // A pending enter-PIN warning from BLEController also counts as timed out.
        if (BLEController.getInstance().needToShowWarrningForEnterPin())
            return true;

        // if there is no ckey (PIN code not entered)
        if (engine.getCkey() == null)
            return true;
        return false;
    }

    public int getCurrentVersionCode(Context context) {
        // Returns 0 when the package lookup fails.
        int versionCode = 0;
        try {
            versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (final PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionCode;
    }

    public int getPreviousCodeVersion(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(XMLFILE,
                Context.MODE_PRIVATE);
        // Defaults to the current code, so a first run with nothing stored looks like no version
        // change.
        return prefs.getInt(previousVersionCode, getCurrentVersionCode(context));
    }

    public void updatePreviousCodeVersion(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(XMLFILE,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        // Records the installed version code as the previous one, which ends the version-change
        // state that startDefaultActivity checks.
        editor.putInt(previousVersionCode, getCurrentVersionCode(context));
        editor.commit();
    }

    public boolean isTransferPasswordNeeded(Context context) {
        SPController spController = new SPController(context, "myCustomSharedPrefs");
        // Defaults to true, so the transfer keeps running until setTransferPasswordNeeded stores
        // false.
        return spController.getValue("KEY_VALUE_PASSWORD_TRANSFERED", true);
    }

    public void transferrPasswords(Context context) {
        // Returns without sending anything once the flag is false.
        if (!isTransferPasswordNeeded(context))
            return;
        List<Account> accountList = DBController.getAllApplications(context);
        List<UpdateAccountPassword> accountPasswordList = new ArrayList<>();
        for (Account account : accountList) {
            // Only accounts whose password is kept on the server and that have a non-empty local
            // password are collected.
            if (account.keepPasswordOnServer(context)) {
                if (account.getPassword() != null && account.getPassword().length() > 0) {
                    accountPasswordList.add(new UpdateAccountPassword(
                            account.getAccId(),
                            account.getAppKey(),
                            account.getPassword()));
                }
            }
        }
        // The request is sent even when the list is empty, and the flag is not changed here.
        final Connection connection = new Connection(context);
        connection.execute(RequestType.TRANSFER_PASSWORD_SERVICE.toString(),
                new Gson().toJson(accountPasswordList));
    }

    public void setTransferPasswordNeeded(Context context, boolean transferPasswordNeeded) {
        SPController spController = new SPController(context, "myCustomSharedPrefs");
        spController.save("KEY_VALUE_PASSWORD_TRANSFERED", transferPasswordNeeded);
    }

    public boolean isAskPinForPushLogin(Context context) {
        SPController spController = new SPController(context, "myCustomSharedPrefs");
        return spController.getValue("KEY_VALUE_ASK_PIN_PUSH_LOGIN", true);
    }

    public boolean keepLockerOnServer(Context context) {
        SPController spController = new SPController(context, "myCustomSharedPrefs");
        return spController.getValue("KEY_VALUE_KEEP_LOCKER_ON_SERVER", false);
    }

    public String getNotes(Context context) {
        SPController spController = new SPController(context, "myCustomSharedPrefs");
        return spController.getValue("KEY_VALUE_KEEP_LOCKER_ON_SERVER_NOTES", "");
    }

    public PublicServices getPublicService(Context context, String authName) {
        // The local database is tried first. Only when it has nothing is the cached catalog
        // searched by name, which also queues a fetch, so the first call for a service not yet
        // stored returns null.
        PublicServices services = DBController.getPublicServiceByTypeName(authName, context);
        if (services == null) {
            NewPublicService newPublicService = getInstance().getPublicServiceByAppName(context, authName);
            if (newPublicService != null) {
                services = getInstance().getDetailPublicServices(context, newPublicService.getN());
            }
        }
        return services;
    }

    /**
     * Names already requested from the server by getDetailPublicServices. The list lives as long
     * as this Engine, so each name is requested at most once until doUnbindService replaces the
     * instance.
     */
    private List<String> detailRequestedPublicServices = new ArrayList<>();

    /**
     * method to get the public service data
     *
     * @param context
     * @param name
     * @return
     */
    public PublicServices getDetailPublicServices(Context context, String name) {
        PublicServices services = DBController.getPublicServiceByTypeName(name, context);
        // A name requested before returns the local copy without another request, even if that
        // copy is still null.
        if (detailRequestedPublicServices.contains(name)) {
            return services;
        } else {
            detailRequestedPublicServices.add(name);
            NewPublicService nps = getListLoginServiceByAppName(context, name);
            List<String> listName = new ArrayList<>();
            if (nps != null && name.equals(nps.getN())) {
                // A fetch is queued when nothing is stored or when the catalog's getU() is newer
                // than the stored update time: stored 100 with catalog 120 fetches, stored 120
                // with catalog 120 does not.
                if (services == null || nps.getU() > services.getUpdateTime()) {
                    listName.add(name);
                }
            }
            if (!listName.isEmpty()) {
                String content = Connection.getGson().toJson(listName);
                Connection connection = new Connection(context);
                connection.execute(RequestType.PUBLIC_SERVICES_GETTER.name(), content);
            }
            // The stored value, possibly null or outdated, is returned at once while the fetch
            // runs separately.
            return services;
        }
    }

    public void sendConnForDetailMsg(Context context, List<String> listName) {
        // Null or empty lists send nothing.
        if (listName != null && listName.size() > 0) {
            String content = Connection.getGson().toJson(listName);
            Connection connection = new Connection(context);
            connection.execute(RequestType.PUBLIC_SERVICES_GETTER.name(), content);
        }
    }


    public boolean isCollapseEmail(Context context) {
        SPController spController = new SPController(context, "myCustomSharedPrefs");
        return spController.getValue("KEY_VALUE_IS_COLLAPSE_EMAIL", false);
    }

    public void setIsCollapseEmail(Context context, boolean isCollapseEmail) {
        SPController spController = new SPController(context, "myCustomSharedPrefs");
        // Each of these setters writes the preference and then copies it into the matching
        // in-memory collapse flag, so the two stay in step.
        spController.save("KEY_VALUE_IS_COLLAPSE_EMAIL", isCollapseEmail);
        setIsCollapsedMail(isCollapseEmail);
    }

    public boolean isCollapseProfile(Context context) {
        SPController spController = new SPController(context, "myCustomSharedPrefs");
        return spController.getValue("KEY_VALUE_IS_COLLAPSE_PROFILE", false);
    }

    public void setIsCollapseProfile(Context context, boolean isCollapseEmail) {
        SPController spController = new SPController(context, "myCustomSharedPrefs");
        spController.save("KEY_VALUE_IS_COLLAPSE_PROFILE", isCollapseEmail);
        setIsCollapsedProfile(isCollapseEmail);
    }

    public boolean isCollapsePhone(Context context) {
        SPController spController = new SPController(context, "myCustomSharedPrefs");
        return spController.getValue("KEY_VALUE_IS_COLLAPSE_PHONE", false);
    }

    public void setIsCollapsePhone(Context context, boolean isCollapseEmail) {
        SPController spController = new SPController(context, "myCustomSharedPrefs");
        spController.save("KEY_VALUE_IS_COLLAPSE_PHONE", isCollapseEmail);
        setIsCollapsedPhone(isCollapseEmail);
    }

    public boolean isCollapseAuth(Context context) {
        SPController spController = new SPController(context, "myCustomSharedPrefs");
        return spController.getValue("KEY_VALUE_IS_COLLAPSE_AUTHENTICATORS", false);
    }

    public void setIsCollapseAuth(Context context, boolean isCollapseEmail) {
        SPController spController = new SPController(context, "myCustomSharedPrefs");
        spController.save("KEY_VALUE_IS_COLLAPSE_AUTHENTICATORS", isCollapseEmail);
        setIsCollapsedAuth(isCollapseEmail);
    }

    public boolean isCollapsePassManager(Context context) {
        SPController spController = new SPController(context, "myCustomSharedPrefs");
        return spController.getValue("KEY_VALUE_IS_COLLAPSE_PASS_MANAGER", false);
    }

    public void setIsCollapsePassManger(Context context, boolean isCollapseEmail) {
        SPController spController = new SPController(context, "myCustomSharedPrefs");
        spController.save("KEY_VALUE_IS_COLLAPSE_PASS_MANAGER", isCollapseEmail);
        setIsCollapsedPassManager(isCollapseEmail);
    }

    public boolean isCollapseAccounts(Context context) {
        SPController spController = new SPController(context, "myCustomSharedPrefs");
        return spController.getValue("KEY_VALUE_IS_COLLAPSE_ACCOUNTS", false);
    }

    public void setIsCollapseAccounts(Context context, boolean isCollapseEmail) {
        SPController spController = new SPController(context, "myCustomSharedPrefs");
        spController.save("KEY_VALUE_IS_COLLAPSE_ACCOUNTS", isCollapseEmail);
        setIsCollapsedAccounts(isCollapseEmail);
    }

    public boolean isCollapseCompLogin(Context context) {
        SPController spController = new SPController(context, "myCustomSharedPrefs");
        return spController.getValue("KEY_VALUE_IS_COLLAPSE_COMPUTER_LOGIN", false);
    }

    public void setIsCollapseCompLogin(Context context, boolean isCollapseEmail) {
        SPController spController = new SPController(context, "myCustomSharedPrefs");
        spController.save("KEY_VALUE_IS_COLLAPSE_COMPUTER_LOGIN", isCollapseEmail);
        setIsCollapsedComputerLogin(isCollapseEmail);
    }

    public boolean isCollapseSharedAcc(Context context) {
        SPController spController = new SPController(context, "myCustomSharedPrefs");
        return spController.getValue("KEY_VALUE_IS_COLLAPSE_SHARED_ACC", false);
    }

    public void setIsCollapseSharedAcc(Context context, boolean isCollapseEmail) {
        SPController spController = new SPController(context, "myCustomSharedPrefs");
        spController.save("KEY_VALUE_IS_COLLAPSE_SHARED_ACC", isCollapseEmail);
        setIsCollapsedSharedAcc(isCollapseEmail);
    }

    public void saveItemReorderd(Context context, List<Authenticator> listAuthenticator, List<Phone> listPhone,
                                 List<Profile> profiles, List<Account> accountList, List<Authenticator> passManagerList,
                                 List<EmailAddress> emailAddresses, List<SharedAccounts> sharedAccounts,
                                 List<ComputerLogin> computerLogins) {
        // Marks the main menu for rebuild before any saving starts.
        getInstance().setNeedToUpdateMainMenu(true);//need to update main menu list

        SPController spController = new SPController(context, "myCustomSharedPrefs");
        // Only a true comp-login reorder flag is persisted; a false one leaves any earlier stored
        // value. The reorder flags themselves are not reset in this method.
        if (getInstance().isCompLoginItemReordered())
            spController.save("KEY_VALUE_MAIN_COMP_LOGIN_ITEM_ORDERING",
                    getInstance().isCompLoginItemReordered());

        // Opens the database through the shared context field, which must be set, and closes it at
        // the end.
        DBHelperData db = new DBHelperData(this.context);
        db.open();
        //saving EmailAddresses order
        if (getInstance().isEmailItemReordered()) {
            // Each list is rewritten only if its reorder flag is set. Every item is written again
            // with its list index i as its position, so the on-screen order becomes the stored
            // order.
            for (int i = 0; i < emailAddresses.size(); i++) {
                EmailAddress emailAddress = emailAddresses.get(i);
                db.createEmails(emailAddress.getEmailAddress(),
                        emailAddress.getEmailId(),
                        emailAddress.isVerified(),
                        emailAddress.isAllowDelete(),
                        i,
                        true);
            }
        }
        //saving Account order
        if (getInstance().isAccountItemReordered()) {
            for (int i = 0; i < accountList.size(); i++) {
                Account account = accountList.get(i);
                try {
                    // Accounts with a password-manager service name use createApplicationsEPM, and
                    // the others use createApplications; the two take the position arguments at
                    // different places in their parameter lists.
                    if (account.getPsName() != null) {
                        db.createApplicationsEPM(this.context,
                                account.getAccId(), account.getUsername(),
                                account.getStatus(), account.getAppName(), account.getComputerName(),
                                account.getCompanyName(), account.getAppKey(),
                                account.getAppType(), account.getDomain(), null,
                                account.getActiveDirectoryDomain(),
                                account.getNetBiosName(), account.getPassword(),
                                account.getIl(), account.getSso(), account.getAppId(),
                                account.getIsSaml(), account.getApp2app(), account.keepPasswordOnServer(this.context),
                                account.getLoginRequiresPassword(this.context), account.getComputerLoginKey(),
                                account.getAllowAutoLogin(), account.getStorePasswordOnServer(),
                                i,
                                true,
                                account.getPsId(),
                                account.getPsName(),
                                account.getPsUrl(),
                                account.getCanUserSetPass(),
                                account.getCanUserViewPass(),
                                account.getRequiresfp(),
                                account.getCustomIconUrl(),
                                account.getShowNote(),
                                account.getNote());
                    } else {
                        db.createApplications(this.context,
                                account.getAccId(), account.getUsername(),
                                account.getStatus(), account.getAppName(), account.getComputerName(),
                                account.getCompanyName(), account.getAppKey(),
                                account.getAppType(), account.getDomain(), null,
                                account.getActiveDirectoryDomain(), account.getNetBiosName(),
                                account.getPassword(), account.getIl(), account.getSso(), account.getAppId(), account.getIsSaml(),
                                account.getApp2app(), account.keepPasswordOnServer(this.context),
                                account.getLoginRequiresPassword(this.context), account.getComputerLoginKey(),
                                account.getAllowAutoLogin(), account.getStorePasswordOnServer(),
                                account.getRequiresfp(),
                                account.getCustomIconUrl(),
                                account.getShowNote(),
                                account.getNote(),
                                i,
                                true);
                    }
                } catch (Exception e) {
                    // A failing account is printed and skipped, and the rest of the list is still
                    // saved.
                    e.printStackTrace();
                }
            }
        }

        //saving Computer login order
        if (getInstance().isCompLoginItemReordered()) {
            for (int i = 0; i < computerLogins.size(); i++) {
                //Authenticator
                if (computerLogins.get(i).getAccountType() != null && computerLogins.get(i).getAccountType().equals(LoginType.COMPUTER_LOGIN.name())) {
                    Authenticator authenticator = db.getAuthenticatorById(computerLogins.get(i).getId());
                    db.createAuthenticator(
                            authenticator.getUsername(),
                            authenticator.getAuthId(), authenticator.getAppName(),
                            authenticator.getKey(), authenticator.getAccountType(),
                            authenticator.getComputerName(), authenticator.getComType(),
                            authenticator.getServiceUrl(), authenticator.getSsoEnabled(),
                            authenticator.getPassword(), authenticator.getComputerClientId(),
                            authenticator.getAllowAutoLogin(), authenticator.getStorePasswordOnServer(),
                            authenticator.getIsMerged(),
                            authenticator.getDisplayName(),
                            authenticator.getNote(), authenticator.getCustomIcon(), i, true);
                }

                //AD login
                if (computerLogins.get(i).getAppType() != null && AccountsType.isDomainComputerLogin(computerLogins.get(i).getAppType())) {
                    Account temp = db.getAccountById(computerLogins.get(i).getId(), computerLogins.get(i).getApplicationKey());
                    if(temp.getUsername() == null)
                        return;

                    try {
                        if (temp.getPsName() != null) {
                            db.createApplicationsEPM(this.context,
                                    temp.getAccId(), temp.getUsername(),
                                    temp.getStatus(), temp.getAppName(), temp.getComputerName(),
                                    temp.getCompanyName(), temp.getAppKey(),
                                    temp.getAppType(), temp.getDomain(), null,
                                    temp.getActiveDirectoryDomain(), temp.getNetBiosName(),
                                    temp.getPassword(), temp.getIl(), temp.getSso(), temp.getAppId(), temp.getIsSaml(), temp.getApp2app(),
                                    temp.keepPasswordOnServer(this.context), temp.getLoginRequiresPassword(this.context),
                                    temp.getComputerLoginKey(),
                                    temp.getAllowAutoLogin(), temp.getStorePasswordOnServer(),
                                    i,
                                    true,
                                    temp.getPsId(),
                                    temp.getPsName(),
                                    temp.getPsUrl(),
                                    temp.getCanUserSetPass(),
                                    temp.getCanUserViewPass(),
                                    temp.getRequiresfp(),
                                    temp.getCustomIconUrl(),
                                    temp.getShowNote(),
                                    temp.getNote());
                        } else {
                            db.createApplications(this.context,
                                    temp.getAccId(), temp.getUsername(),
                                    temp.getStatus(), temp.getAppName(), temp.getComputerName(),
                                    temp.getCompanyName(), temp.getAppKey(),
                                    temp.getAppType(), temp.getDomain(), null,
                                    temp.getActiveDirectoryDomain(), temp.getNetBiosName(),
                                    temp.getPassword(), temp.getIl(), temp.getSso(), temp.getAppId(), temp.getIsSaml(), temp.getApp2app(),
                                    temp.keepPasswordOnServer(this.context), temp.getLoginRequiresPassword(this.context), temp.getComputerLoginKey(),
                                    temp.getAllowAutoLogin(), temp.getStorePasswordOnServer(),
                                    temp.getRequiresfp(),
                                    temp.getCustomIconUrl(),
                                    temp.getShowNote(),
                                    temp.getNote(),
                                    i,
                                    true);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                //non - AD login
                if (computerLogins.get(i).getAppType() != null && AccountsType.isNonDomainComputerLogin(computerLogins.get(i).getAppType())) {
                    Account temp = db.getAccountById(computerLogins.get(i).getId(), computerLogins.get(i).getApplicationKey());
                    try {
                        if (temp.getPsName() != null) {
                            db.createApplicationsEPM(this.context,
                                    temp.getAccId(), temp.getUsername(),
                                    temp.getStatus(), temp.getAppName(), temp.getComputerName(),
                                    temp.getCompanyName(), temp.getAppKey(),
                                    temp.getAppType(), temp.getDomain(), null,
                                    temp.getActiveDirectoryDomain(), temp.getNetBiosName(),
                                    temp.getPassword(), temp.getIl(), temp.getSso(), temp.getAppId(), temp.getIsSaml(), temp.getApp2app(),
                                    temp.keepPasswordOnServer(this.context), temp.getLoginRequiresPassword(this.context), temp.getComputerLoginKey(),
                                    temp.getAllowAutoLogin(), temp.getStorePasswordOnServer(),
                                    i,
                                    true,
                                    temp.getPsId(),
                                    temp.getPsName(),
                                    temp.getPsUrl(),
                                    temp.getCanUserSetPass(),
                                    temp.getCanUserViewPass(),
                                    temp.getRequiresfp(),
                                    temp.getCustomIconUrl(),
                                    temp.getShowNote(),
                                    temp.getNote());
                        } else {
                            db.createApplications(this.context,
                                    temp.getAccId(), temp.getUsername(),
                                    temp.getStatus(), temp.getAppName(), temp.getComputerName(),
                                    temp.getCompanyName(), temp.getAppKey(),
                                    temp.getAppType(), temp.getDomain(), null,
                                    temp.getActiveDirectoryDomain(), temp.getNetBiosName(),
                                    temp.getPassword(), temp.getIl(), temp.getSso(), temp.getAppId(), temp.getIsSaml(), temp.getApp2app(),
                                    temp.keepPasswordOnServer(this.context), temp.getLoginRequiresPassword(this.context), temp.getComputerLoginKey(),
                                    temp.getAllowAutoLogin(), temp.getStorePasswordOnServer(),
                                    temp.getRequiresfp(),
                                    temp.getCustomIconUrl(),
                                    temp.getShowNote(),
                                    temp.getNote(),
                                    i,
                                    true);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        //saving Shared Acc order
        if (getInstance().isSharedAccItemReordered()) {
            for (int i = 0; i < sharedAccounts.size(); i++) {
                SharedAccounts sharedAccount = sharedAccounts.get(i);
                // Shared accounts are rewritten with the key read through the application context
                // of the shared context field.
                db.createSharedAccounts(sharedAccount.getId(), sharedAccount.getUsername(),
                        sharedAccount.getPassword(), sharedAccount.getAppName(), sharedAccount.getCompanyName(),
                        sharedAccount.getCompanyId(), sharedAccount.getKey(this.context.getApplicationContext()), sharedAccount.getServiceUrl(),
                        sharedAccount.getIconSet(),
                        sharedAccount.getIconSetVersion(), sharedAccount.getIsAuthenticator(), i, true,
                        sharedAccount.isShowOtp(),
                        sharedAccount.isShowPassword(),
                        sharedAccount.getShowNote(),
                        sharedAccount.getNote(),
                        sharedAccount.getCustomIcon());
            }
        }

        //saving Pass Manager order
        if (getInstance().isPassManagerItemReordered()) {
            for (int i = 0; i < passManagerList.size(); i++) {
                Authenticator authenticator = passManagerList.get(i);
                // Password-manager entries reuse createAuthenticator, with index i as the
                // position.
                db.createAuthenticator(authenticator.getUsername(),
                        authenticator.getAuthId(), authenticator.getAppName(),
                        authenticator.getKey(), authenticator.getAccountType(), authenticator.getComputerName(),
                        authenticator.getComType(), authenticator.getServiceUrl(), authenticator.getSsoEnabled(),
                        authenticator.getPassword(),
                        authenticator.getComputerClientId(), authenticator.getAllowAutoLogin(),
                        authenticator.getStorePasswordOnServer(), authenticator.getIsMerged(),
                        authenticator.getDisplayName(),
                        authenticator.getNote(), authenticator.getCustomIcon(), i, true);
            }

        }

        //saving Authenticator order
        if (getInstance().isAithItemReordered()) {
            for (int i = 0; i < listAuthenticator.size(); i++) {
                Authenticator authenticator = listAuthenticator.get(i);
                db.createAuthenticator(authenticator.getUsername(),
                        authenticator.getAuthId(), authenticator.getAppName(),
                        authenticator.getKey(), authenticator.getAccountType(), authenticator.getComputerName(),
                        authenticator.getComType(), authenticator.getServiceUrl(), authenticator.getSsoEnabled(), authenticator.getPassword(),
                        authenticator.getComputerClientId(), authenticator.getAllowAutoLogin(),
                        authenticator.getStorePasswordOnServer(), authenticator.getIsMerged(), authenticator.getDisplayName(),
                        authenticator.getNote(), authenticator.getCustomIcon(), i, true);
            }

        }

        //saving Phone order
        if (getInstance().isPhoneItemReordered()) {
            for (int i = 0; i < listPhone.size(); i++) {
                Phone phone = listPhone.get(i);
                // Phones are rewritten with index i; getConfirmationStatus() must be non-null for
                // its code to be read.
                db.createPhones(phone.getId(), phone.getPhoneNumber(),
                        phone.isVerified(), phone.isAllowDelete(), phone.getPhoneVCode(),
                        phone.isUsedForRecovery(), phone.getConfirmationStatus().getConfirmationCode(), i, true);
            }

        }

        //saving Profile order
        if (getInstance().isProfileItemReordered()) {
            for (int i = 0; i < profiles.size(); i++) {
                Profile profile = profiles.get(i);
                // Profiles are rewritten through createProfile, with index i as the position.
                db.createProfile(profile, i, true);
            }

        }
        db.close();
    }

    public boolean getIsCompLoginItemReordered(Context context) {
        SPController spController = new SPController(context, "myCustomSharedPrefs");
        // Reads the flag persisted by saveItemReorderd; false if it was never stored.
        return spController.getValue(
                "KEY_VALUE_MAIN_COMP_LOGIN_ITEM_ORDERING", false);
    }

    public void savePublicServicesJsonString(String response, String urlPath) {
        // A null response writes nothing, but the caches below are still cleared.
        if (response != null) {
            try {
                // The catalog file lives in the cache directory of the context held by the engine,
                // so setContext must have run.
                File publicServicesFile = new File(getInstance().getContext().getCacheDir(), "public_services.json");
                FileOutputStream fOut = new FileOutputStream(publicServicesFile);
                // getBytes() uses the platform default charset, which is UTF-8 on Android.
                fOut.write(response.getBytes());
                fOut.close();
                // The URL preference is cleared and the new path saved only after the file has
                // been written.
                PublicServicesUrlPref.with(context).clearAll();
                PublicServicesUrlPref.with(context).savePublicServicesUrl(urlPath);
            } catch (Exception e) {
                Log.e("Exception", "File write failed: " + e.toString());
            }
        }
        // Both catalog caches are dropped, so the next getPassManagerList or getAuthList reloads
        // from the file.
        listAuthenticatorServicesCache = null;
        listPasswordManagerServicesCache = null;
    }

    public List<NewPublicService> readPublicServicesList() {
        List<NewPublicService> temListPublicServices = new ArrayList<>();
        try {
            File publicServicesFile = new File(getInstance().getContext().getCacheDir(), "public_services.json");
            // No file yet gives an empty list.
            if (!publicServicesFile.exists()) {
                return temListPublicServices;
            }

            Gson gson = Connection.getGson();

            try {
                JsonReader reader = new JsonReader(new InputStreamReader(
                                new FileInputStream(publicServicesFile)
                        )
                );
                // The file must hold a JSON array of service objects. They are read one at a time,
                // and an error midway keeps the entries read so far.
                reader.beginArray();
                while (reader.hasNext()) {
                    // Each element is parsed with the same Gson from Connection.getGson() that the
                    // request methods use for toJson.
                    temListPublicServices.add((NewPublicService) gson.fromJson(reader, NewPublicService.class));
                }
                reader.endArray();
                reader.close();
            } catch (Exception e) {
                e.printStackTrace();
                Log.e("Exception", "Read failed: " + e.toString());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return temListPublicServices;
    }


    public List<NewPublicService> getAuthList(Context context) {
        // An empty cache counts as not built, so an empty catalog is rebuilt on every call.
        if (listAuthenticatorServicesCache == null || listAuthenticatorServicesCache.isEmpty()) {
            List<NewPublicService> tmpList = getPassManagerList(context);
            List<NewPublicService> filteredList = new ArrayList<>();
            for (NewPublicService newPublicService : tmpList) {
                // The authenticator list is the password-manager catalog filtered to the entries
                // whose getS() is true.
                if (newPublicService.getS()) {
                    filteredList.add(newPublicService);
                }
            }
            listAuthenticatorServicesCache = filteredList;
        }
        // Callers get a copy, so changing the returned list leaves the cache unchanged.
        return new ArrayList<>(listAuthenticatorServicesCache);
    }

    public List<NewPublicService> getPassManagerList(Context context) {
        if (listPasswordManagerServicesCache == null || listPasswordManagerServicesCache.isEmpty()) {
            // Loaded from the catalog file on first use, or after savePublicServicesJsonString
            // cleared the cache.
            listPasswordManagerServicesCache = readPublicServicesList();
        }
        return new ArrayList<>(listPasswordManagerServicesCache);
    }

    public List<String> getUpdateRequiredServiceByAppName(Context context, PublicServices publicServices) {
        List<NewPublicService> fullList = getPassManagerList(context);
        List<String> updateRequiredService = new ArrayList<>();
        for (NewPublicService service : fullList) {
            // Returns at most one name: the first service with the same name whose getU() is newer
            // than the stored update time.
            if (service.getN().equals(publicServices.getAuthName()) && service.getU() > publicServices.getUpdateTime()) {
                updateRequiredService.add(service.getN());
                break;
            }
        }
        return updateRequiredService;
    }

    public NewPublicService getPublicServiceByAppName(Context context, String appName) {
        List<NewPublicService> fullList = getPassManagerList(context);
        for(NewPublicService service : fullList) {
            // Returns the first entry with this name; getListLoginServiceByAppName below returns
            // the last one instead.
            if(service.getN().equals(appName)) {
                return service;
            }
        }
        return null;
    }

    public NewPublicService getListLoginServiceByAppName(Context context, String appName) {
        List<NewPublicService> fullList = getPassManagerList(context);
        NewPublicService service = null;
        if (fullList != null && fullList.size() > 0) {
            for (int i = 0; i < fullList.size(); i++) {
                // The loop does not stop at a match, so with duplicate names the last entry is
                // returned.
                if (fullList.get(i).getN().equals(appName)) {
                    service = fullList.get(i);
                }
            }
        }
        return service;
    }


    public boolean getBluetooth(Context context) {
        SPController spController = new SPController(context, "myCustomSharedPrefs");
        //enable bluetooth by default
        return spController.getValue("KEY_VALUE_BLUETOOTH_SWITCH", true);
    }

    /**
     * expand the given imageview touch area
     *
     * @param imageButton
     * @param context
     */
    public void expandClickArea(ImageView imageButton, Context context) {
        Rect bounds = new Rect();
        // getHitRect gives the view's bounds in its parent's coordinates; before layout they are
        // all zero.
        imageButton.getHitRect(bounds);
        // Each side of the hit rectangle grows by two thirds of the screen width, vertical sides
        // included: on a 1080 px wide screen that is 720 px in every direction.
        bounds.top -= (getScreenWidth(context) * 2 / 3);
        bounds.bottom += (getScreenWidth(context) * 2 / 3);
        bounds.left -= (getScreenWidth(context) * 2 / 3);
        bounds.right += (getScreenWidth(context) * 2 / 3);
        TouchDelegate touchDelegate = new TouchDelegate(bounds, imageButton);
        // The delegate is set on the parent only when the parent is a View, and it replaces any
        // delegate that parent already had.
        if (View.class.isInstance(imageButton.getParent())) {
            ((View) imageButton.getParent()).setTouchDelegate(touchDelegate);
        }
    }

    public void syncMenuScreenActivity(final Context context) {

        // Every call builds a new pool with 60 core and 80 maximum threads, idle threads kept for
        // 10 seconds, and a queue of up to 80 tasks.
        final LinkedBlockingQueue<Runnable> queue = new LinkedBlockingQueue<Runnable>(80);
        final ThreadPoolExecutor threadPoolExecutor = new ThreadPoolExecutor(60, 80, 10,
                TimeUnit.SECONDS, queue);

        (new Handler(Looper.getMainLooper())).postDelayed(new Runnable() {

            @Override
            public void run() {
                try {
                    // After a 200 ms delay on the main looper, a Connection is created with the
                    // stored PIN and runs DATA_SYNCHRONIZATION.
                    Connection conn = new Connection(context);
                    conn.setPin(Engine.getInstance().getPin());

                    // On API 11 and above the task runs on the pool built above; below that, plain
                    // execute is used.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                        conn.executeOnExecutor(threadPoolExecutor, RequestType.DATA_SYNCHRONIZATION.name());
                    } else {
                        conn.execute(RequestType.DATA_SYNCHRONIZATION.name());
                    }
                } catch (NoClassDefFoundError ex) {
                    // A NoClassDefFoundError while creating the connection is logged, so the
                    // posted runnable ends without crashing.
                    Log.e("BaseActivity", "NoClassDefFoundError", ex);
                }
            }
        }, 200L);
    }

    public void doCheeksAfterPinEntered(Context context, Activity act) {
        // When no certificate is stored yet, a new database password is made from 16 random bytes,
        // Base64 encoded and encrypted with EncryptString, so bkey must already be set.
        if (!CertificateSigner.getInstance().isCertificateStored(context)) {
            SPController spController = new SPController(context, "myCustomSharedPrefs");
            spController.save("KEY_VALUE_DB_PASSWORD",
                    getInstance().EncryptString(context, new String(Base64.encode(getRandom(16)), StandardCharsets.UTF_8)));
        }

        // The same check runs again because the first block does not set the stored flag. The
        // values held by CertificateSigner are persisted, the flag is set, and the key pair is
        // saved last.
        if (!CertificateSigner.getInstance().isCertificateStored(context)) {
            CertificateSigner.getInstance().setCertificatePassword(CertificateSigner.getInstance().getCertificatePassword(),
                    context);
            CertificateSigner.getInstance().setClientID(CertificateSigner.getInstance().getClientID(), context);
            CertificateSigner.getInstance().setCsr(context, CertificateSigner.getInstance().getCsr());
            CertificateSigner.getInstance().setPassword(context, CertificateSigner.getInstance().getPassword());
            CertificateSigner.getInstance().setCertificateStored(context, true);
            CertificateSigner.getInstance().getKeypair().saveKeypairLocl(context);
        }
    }

    public void startDefaultActivity(Activity activity) {
        // Fresh 128-byte buffers are used when no keys are held. They are handed to checkPinOnType
        // together with the PIN, and whatever it leaves in them becomes the session keys.
        byte[] ckey = getInstance().initCkey();
        byte[] bkey = getInstance().initBkey();
        if (pin == null) {
            pin = getInstance().getPin();
        }
        FenveDexService ws = FenveDexService.getInstance(activity.getApplicationContext());
        ws.checkPinOnType(pin, ckey, bkey);
            getInstance().setCkey(ckey);
            getInstance().setBkey(bkey);
        getInstance().setPin(pin);
        SPController spController = new SPController(activity.getApplicationContext(), "myCustomSharedPrefs");

        boolean isTutorialSkipped = spController.getValue(
                "isTutorialSkip", false);

        // True when the launching intent asks for the manage-space route.
        boolean isGoRenewCertificate = activity.getIntent().getBooleanExtra("EXTRA_MANAGE_SPACE", false);
        // A pending mandatory update stops here, after the keys are set, without opening any
        // screen.
        if (Engine.getInstance().isMandatoryUpdate(activity.getApplicationContext())) {
            return;
        }
        // Each check below returns after starting its screen, so the first matching condition
        // wins: certificate renewal, the manage-space extra, the tutorial, then a data update.
        if (CertificateRenewalController.doesRequireCertificateRenewal(activity)) {
            Intent intent = new Intent(activity.getApplicationContext(), LoadingPage.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.putExtra("EXTRA_XMPP_CERTIFICATE_RENEWAL", true);
            activity.startActivity(intent);
            activity.finish();
            return;
        }

        //for manage space button
        if (isGoRenewCertificate) {

            Intent intent = new Intent(activity, SettingsRemoveDataActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            activity.startActivity(intent);
            activity.finish();
            activity.overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
            return;
        }

        if (!isTutorialSkipped) {
            // The tutorial is shown until isTutorialSkip is stored as true.
            Intent intent = new Intent(activity, TutorialActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            activity.startActivity(intent);
            activity.finish();
            return;
        } else {
            // Version-change check: with stored previous 90, installed 96 and compiled versionCode
            // 96, 90 < 96 opens the data-update loading page. If the stored code is not below
            // versionCode, the installed code is simply recorded.
            if (Engine.getInstance().getCurrentVersionCode(activity.getApplicationContext()) !=
                    Engine.getInstance().getPreviousCodeVersion(activity.getApplicationContext())) {

                if (Engine.getInstance().getPreviousCodeVersion(activity.getApplicationContext()) < Engine.versionCode) {
                    Intent intent = new Intent(activity, LoadingPage.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    // The previous version code is not updated on this route, so the version
                    // change stays pending until updatePreviousCodeVersion runs.
                    intent.putExtra("EXTRA_USER_DATA_UPDATE", true);
                    // The version-update flag is set in the engine before this screen is left.
                    setIsVersionUpdate(true);
                    activity.startActivity(intent);
                    activity.finish();
                    return;
                } else {
                    Engine.getInstance().updatePreviousCodeVersion(activity.getApplicationContext());
                }
            } else {
                Engine.getInstance().updatePreviousCodeVersion(activity.getApplicationContext());
            }

            // The activity must be a BaseActivity; its scanner setting chooses CaptureActivity or
            // MenuScreenActivity as the next screen.
            if (((BaseActivity) activity).isScannerDefault()) {
                Intent intent = new Intent(activity.getApplicationContext(),
                        CaptureActivity.class);
                // The PIN and the push, notification and custom-app extras of the launching intent
                // are copied over, so the next screen receives the pending request. Missing extras
                // are forwarded with the defaults shown.
                intent.putExtra("PIN_CODE", pin);
                intent.putExtra("EXTRA_SHORT_MESSAGE", activity.getIntent().getStringExtra("EXTRA_SHORT_MESSAGE"));
                intent.putExtra("EXTRA_DETAILED_MESSAGE", activity.getIntent().getStringExtra("EXTRA_DETAILED_MESSAGE"));
                intent.putExtra("EXTRA_DMD_ID", activity.getIntent().getStringExtra("EXTRA_DMD_ID"));
                intent.putExtra("EXTRA_TYPE", activity.getIntent().getStringExtra("EXTRA_TYPE"));
                intent.putExtra("EXTRA_DATE", activity.getIntent().getLongExtra("EXTRA_DATE", 0L));

                intent.putExtra("EXTRA_PUSH_NOTIFICATION_ACTIVITY", activity.getIntent().getBooleanExtra("EXTRA_PUSH_NOTIFICATION_ACTIVITY", false));

                intent.putExtra("EXTRA_TITLE", activity.getIntent().getStringExtra("EXTRA_TITLE"));
                intent.putExtra("EXTRA_REQUIRESFP", activity.getIntent().getBooleanExtra("EXTRA_REQUIRESFP", false));

                intent.putExtra("NOTIFICATION_ID", activity.getIntent().getIntExtra("NOTIFICATION_ID", 0));
                intent.putExtra("EXTRA_LOGIN_APPROVE_BUTTON_CLICK", activity.getIntent().getIntExtra("EXTRA_LOGIN_APPROVE_BUTTON_CLICK", 2));
                intent.putExtra("extra_voice_reply", activity.getIntent().getStringExtra("extra_voice_reply"));
                intent.putExtra("EXTRA_ALLOW_ENTER_PIN", activity.getIntent().getBooleanExtra("EXTRA_ALLOW_ENTER_PIN", false));
                intent.putExtra("EXTRA_START_MAIN_ACTIVITY", activity.getIntent().getIntExtra("EXTRA_START_MAIN_ACTIVITY", -1));
                intent.putExtra("EXTRA_REQUEST_CALL_DATA", activity.getIntent().getStringExtra("EXTRA_REQUEST_CALL_DATA"));
                intent.putExtra("EXTRA_IS_FROM_SHORTCUT_CONTROLER", activity.getIntent().getBooleanExtra("EXTRA_IS_FROM_SHORTCUT_CONTROLER", false));
                intent.putExtra("EXTRA_APP_KEY_FROM_CUSTOM_APP", activity.getIntent().getStringExtra("EXTRA_APP_KEY_FROM_CUSTOM_APP"));
                intent.putExtra("EXTRA_SDK_VERSION_FROM_CUSTOME_APP", activity.getIntent().getStringExtra("EXTRA_SDK_VERSION_FROM_CUSTOME_APP"));
                intent.putExtra("EXTRA_SDK_VERSION_NUMBER_FROM_CUSTOM_APP", activity.getIntent().getStringExtra("EXTRA_SDK_VERSION_NUMBER_FROM_CUSTOM_APP"));
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                activity.startActivity(intent);
                activity.finish();
            } else {
                Intent intent = new Intent(activity.getApplicationContext(),
                        MenuScreenActivity.class);
                // Same forwarding of PIN and extras as for CaptureActivity, with CLEAR_TOP added
                // before the extras.
                intent.putExtra("PIN_CODE", pin);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("EXTRA_SHORT_MESSAGE", activity.getIntent().getStringExtra("EXTRA_SHORT_MESSAGE"));
                intent.putExtra("EXTRA_DETAILED_MESSAGE", activity.getIntent().getStringExtra("EXTRA_DETAILED_MESSAGE"));
                intent.putExtra("EXTRA_DMD_ID", activity.getIntent().getStringExtra("EXTRA_DMD_ID"));
                intent.putExtra("EXTRA_TYPE", activity.getIntent().getStringExtra("EXTRA_TYPE"));
                intent.putExtra("EXTRA_DATE", activity.getIntent().getLongExtra("EXTRA_DATE", 0L));
                intent.putExtra("extra_voice_reply", activity.getIntent().getStringExtra("extra_voice_reply"));
                intent.putExtra("EXTRA_ALLOW_ENTER_PIN", activity.getIntent().getBooleanExtra("EXTRA_ALLOW_ENTER_PIN", false));
                intent.putExtra("EXTRA_PUSH_NOTIFICATION_ACTIVITY", activity.getIntent().getBooleanExtra("EXTRA_PUSH_NOTIFICATION_ACTIVITY", false));
                intent.putExtra("EXTRA_TITLE", activity.getIntent().getStringExtra("EXTRA_TITLE"));
                intent.putExtra("EXTRA_REQUIRESFP", activity.getIntent().getBooleanExtra("EXTRA_REQUIRESFP", false));
                intent.putExtra("NOTIFICATION_ID", activity.getIntent().getIntExtra("NOTIFICATION_ID", 0));
                intent.putExtra("EXTRA_LOGIN_APPROVE_BUTTON_CLICK", activity.getIntent().getIntExtra("EXTRA_LOGIN_APPROVE_BUTTON_CLICK", 2));
                intent.putExtra("EXTRA_START_MAIN_ACTIVITY", activity.getIntent().getIntExtra("EXTRA_START_MAIN_ACTIVITY", -1));
                intent.putExtra("EXTRA_REQUEST_CALL_DATA", activity.getIntent().getStringExtra("EXTRA_REQUEST_CALL_DATA"));
                intent.putExtra("EXTRA_IS_FROM_SHORTCUT_CONTROLER", activity.getIntent().getBooleanExtra("EXTRA_IS_FROM_SHORTCUT_CONTROLER", false));
                intent.putExtra("EXTRA_APP_KEY_FROM_CUSTOM_APP", activity.getIntent().getStringExtra("EXTRA_APP_KEY_FROM_CUSTOM_APP"));
                intent.putExtra("EXTRA_SDK_VERSION_FROM_CUSTOME_APP", activity.getIntent().getStringExtra("EXTRA_SDK_VERSION_FROM_CUSTOME_APP"));
                intent.putExtra("EXTRA_SDK_VERSION_NUMBER_FROM_CUSTOM_APP", activity.getIntent().getStringExtra("EXTRA_SDK_VERSION_NUMBER_FROM_CUSTOM_APP"));
                activity.startActivity(intent);
                activity.finish();
            }
        }
        // Reached only on the final routes; the early returns above skip this transition.
        activity.overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    }

    public void putRequestsIntoMap(String requestType, String json) {
        // Each call replaces the list with a new one holding a single map from requestType to
        // json, so earlier pairs are dropped.
        list = new ArrayList<>();
        Map<String, String> hashMap = new HashMap<>();
        hashMap.put(requestType, json);
        list.add(hashMap);
    }

    public List<Map<String, String>> getRequestsList() {
        return list;
    }

}
