/*
 * Sends one server request per call over an XMPP connection, then turns the server's answer into
 * dialogs, screen changes, stored data and listener callbacks. doInBackground reads a RequestType
 * name from params[0], builds the matching request payload from the other params, and passes it to
 * callPost. callPost wraps the payload with credentials and device details and hands it to
 * ChatCtrl, registering this instance as the receiver. ChatCtrl then delivers the answer to
 * handle(), which routes success to handleSuccessResponse and failure to handleErrorResponse. When
 * no XMPP connection exists yet, a few request types are saved as JSON in Engine and sent later by
 * whichever task waits for the connection to finish starting. Callers show the progress dialog
 * with showDialog(RequestType) and set values such as the PIN or account id before execute,
 * because the answer is handled on the same instance and reads them from its fields.
 */
package com.fenvedex.saaspass.controlers;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.rennora.fenvedex.client.eventbased.FenveDexService;
import com.rennora.fenvedex.client.util.encoders.Base64;
import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.Expose;
import com.fenvedex.saaspass.AuthenticatorDetailedActivity;
import com.fenvedex.saaspass.BaseActivity;
import com.fenvedex.saaspass.CaptureActivity;
import com.fenvedex.saaspass.CloneSaasPassID;
import com.fenvedex.saaspass.LockerActivity;
import com.fenvedex.saaspass.LockerNoteActivity;
import com.fenvedex.saaspass.MenuScreenActivity;
import com.fenvedex.saaspass.PushNotificationDetailMsgBody;
import com.fenvedex.saaspass.R;
import com.fenvedex.saaspass.SettingsDeviceDetaliedActivity;
import com.fenvedex.saaspass.SettingsDevicesActivity;
import com.fenvedex.saaspass.SettingsPushNotificationsNewsFeeds;
import com.fenvedex.saaspass.SettingsRecoveryActivity;
import com.fenvedex.saaspass.SettingsRemoveDataActivity;
import com.fenvedex.saaspass.TutorialActivity;
import com.fenvedex.saaspass.WelcomeRecoveryQuestionAnswerActivity;
import com.fenvedex.saaspass.db.DBController;
import com.fenvedex.saaspass.dialogs.ErrorDialog;
import com.fenvedex.saaspass.dialogs.InfoDialog;
import com.fenvedex.saaspass.dialogs.ProgressDialog;
import com.fenvedex.saaspass.dialogs.SuccessDialog;
import com.fenvedex.saaspass.dialogs.ToastDialog;
import com.fenvedex.saaspass.dialogs.WarningPendingDialog;
import com.fenvedex.saaspass.dialogs.clicks.AuthenticatorAddedSuccessClick;
import com.fenvedex.saaspass.dialogs.clicks.BackToCustomMobileApp;
import com.fenvedex.saaspass.dialogs.clicks.DeleteNumberSuccessClick;
import com.fenvedex.saaspass.dialogs.clicks.GeneralErrorDialogClick;
import com.fenvedex.saaspass.dialogs.toasts.ShowMenuScreenActivityClick;
import com.fenvedex.saaspass.dialogs.clicks.IncorrectQuestionAnswerClick;
import com.fenvedex.saaspass.dialogs.clicks.OnRecoveryPerformCodeRequestedClick;
import com.fenvedex.saaspass.dialogs.clicks.ReactivateDialogClick;
import com.fenvedex.saaspass.dialogs.clicks.RecoveryQuestionAnswerSuccessDisable;
import com.fenvedex.saaspass.dialogs.clicks.RecoveryQuestionAnswerSuccessSave;
import com.fenvedex.saaspass.dialogs.clicks.RemoveRecoverySuccessClick;
import com.fenvedex.saaspass.dialogs.clicks.TurnOffRecoveryDialogClick;
import com.fenvedex.saaspass.dialogs.toasts.AuthenticatorAddedShow;
import com.fenvedex.saaspass.dialogs.toasts.AuthenticatorRemoveDataToastShow;
import com.fenvedex.saaspass.dialogs.toasts.CloneDeviceSuccShow;
import com.fenvedex.saaspass.dialogs.toasts.ComputerLoginSuccShow;
import com.fenvedex.saaspass.dialogs.toasts.DeviceDeletedShow;
import com.fenvedex.saaspass.dialogs.toasts.EmailAddedShow;
import com.fenvedex.saaspass.dialogs.toasts.EmailRemoveDataToastShow;
import com.fenvedex.saaspass.dialogs.toasts.FacebookProfileAddSync;
import com.fenvedex.saaspass.dialogs.toasts.FacebookProfileCopyedSuccShow;
import com.fenvedex.saaspass.dialogs.toasts.FinishActivityAfterSuccessShow;
import com.fenvedex.saaspass.dialogs.toasts.InstantRegistrationSuccessShow;
import com.fenvedex.saaspass.dialogs.toasts.LoginServicesRemoveDataToastShow;
import com.fenvedex.saaspass.dialogs.toasts.MandatoryOptionalUpadateSuccClick;
import com.fenvedex.saaspass.dialogs.toasts.MobileNumberAddShow;
import com.fenvedex.saaspass.dialogs.toasts.PasswordManagerAddedshow;
import com.fenvedex.saaspass.dialogs.toasts.ProfileAddSuccessShow;
import com.fenvedex.saaspass.dialogs.toasts.ProfileRemoveDataToastShow;
import com.fenvedex.saaspass.dialogs.toasts.RecoveryCompletedSuccShow;
import com.fenvedex.saaspass.dialogs.toasts.RecoveryMobileDelVerificationCode;
import com.fenvedex.saaspass.dialogs.toasts.RecoverySetupStartSuccShow;
import com.fenvedex.saaspass.dialogs.toasts.RemoveDataPhoneToastShow;
import com.fenvedex.saaspass.dialogs.toasts.VerifyMobileNumberShow;
import com.fenvedex.saaspass.enums.LoginType;
import com.fenvedex.saaspass.enums.RecoveryConfirmationStatus;
import com.fenvedex.saaspass.enums.RequestType;
import com.fenvedex.saaspass.enums.ResponseCodes;
import com.fenvedex.saaspass.enums.RevisionCategory;
import com.fenvedex.saaspass.helpers.PushNotificationHelper;
import com.fenvedex.saaspass.interfaces.DeviceManagePushLoginInterface;
import com.fenvedex.saaspass.interfaces.PairingListener;
import com.fenvedex.saaspass.interfaces.ProfileListener;
import com.fenvedex.saaspass.interfaces.RecoveryListener;
import com.fenvedex.saaspass.interfaces.XmppResponseListener;
import com.fenvedex.saaspass.model.Account;
import com.fenvedex.saaspass.model.ActiveDirectoryComputer;
import com.fenvedex.saaspass.model.Authenticator;
import com.fenvedex.saaspass.model.EmailAddress;
import com.fenvedex.saaspass.model.ExtendedInfo;
import com.fenvedex.saaspass.model.PersonalInfo;
import com.fenvedex.saaspass.model.Phone;
import com.fenvedex.saaspass.model.Profile;
import com.fenvedex.saaspass.model.RestActivation;
import com.fenvedex.saaspass.model.RestAppLaucnher;
import com.fenvedex.saaspass.model.RestAuthenticator;
import com.fenvedex.saaspass.model.RestComputerLock;
import com.fenvedex.saaspass.model.RestComputerLogin;
import com.fenvedex.saaspass.model.RestComputerManageAutoLogin;
import com.fenvedex.saaspass.model.RestCustomeMobAppAuthentication;
import com.fenvedex.saaspass.model.RestDevice;
import com.fenvedex.saaspass.model.RestDeviceManagePushLogin;
import com.fenvedex.saaspass.model.RestDeviceRemover;
import com.fenvedex.saaspass.model.RestEmail;
import com.fenvedex.saaspass.model.RestInstantLogin;
import com.fenvedex.saaspass.model.RestInstantRegistration;
import com.fenvedex.saaspass.model.RestLocker;
import com.fenvedex.saaspass.model.RestManageDevices;
import com.fenvedex.saaspass.model.RestMaster;
import com.fenvedex.saaspass.model.RestPasswordManager;
import com.fenvedex.saaspass.model.RestPhone;
import com.fenvedex.saaspass.model.RestProfile;
import com.fenvedex.saaspass.model.RestProfileExtended;
import com.fenvedex.saaspass.model.RestProfilePersonal;
import com.fenvedex.saaspass.model.RestPublicServices;
import com.fenvedex.saaspass.model.RestPushLogin;
import com.fenvedex.saaspass.model.RestPushNotification;
import com.fenvedex.saaspass.model.RestRecovery;
import com.fenvedex.saaspass.model.RestTransferPassword;
import com.fenvedex.saaspass.model.RestUpdate;
import com.fenvedex.saaspass.model.RestVersionUpgrade;
import com.fenvedex.saaspass.model.UpdateAccountPassword;
import com.fenvedex.saaspass.model.xmpp.nodes.PublicServices;
import com.fenvedex.saaspass.model.xmpp.requests.Auth;
import com.fenvedex.saaspass.model.xmpp.requests.CertificateRenewerData;
import com.fenvedex.saaspass.model.xmpp.requests.Data;
import com.fenvedex.saaspass.model.xmpp.requests.MainRequest;
import com.fenvedex.saaspass.model.xmpp.requests.PasswordRetriever;
import com.fenvedex.saaspass.model.xmpp.responses.CertificateSignerData;
import com.fenvedex.saaspass.model.xmpp.responses.MainResponse;
import com.fenvedex.saaspass.services.BLEController;
import com.fenvedex.saaspass.util.Constant;
import com.fenvedex.saaspass.xmpp.ChatCtrl;
import org.bouncycastle.operator.OperatorCreationException;

import java.io.IOException;
import java.lang.reflect.Type;
import java.net.ConnectException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.spec.InvalidKeySpecException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The task's generic types are String params, no progress and a String result. params[0] must be a
 * RequestType name and the rest depend on that type. The result is always null, because callPost
 * returns null and every other path returns null as well. Callers should not read the result; the
 * real outcome arrives later through handle().
 */
public final class Connection extends AsyncTask<String, Void, String> {

    /**
     * Static, so every Connection shares one progress dialog reference. showDialog(RequestType)
     * replaces it and dismissDialog dismisses whatever it points to. A second task that shows its
     * dialog before the first answer arrives takes over this reference, and the earlier dialog can
     * no longer be dismissed from here.
     */
    private static InfoDialog dialog;
    /**
     * Set by the constructor and overwritten in handle() with the context the answer is delivered
     * to. Success handlers, dialogs and listener casts all use it, so it must be the screen that
     * should react to the answer.
     */
    private Context context;
    /**
     * Only the EmailAddress constructor sets this. EMAIL_RESEND, EMAIL_DELETE and
     * EMAIL_SEND_SAASPASS_ID read its id, so those types need that constructor or they dereference
     * null.
     */
    private EmailAddress emails;
    /**
     * Supplied by its constructor and read only by PROFILE_EXTENDED_INFO_EDIT.
     */
    private ExtendedInfo extendedInfo;
    /**
     * Supplied by its constructor and read only by PROFILE_PERSONAL_EDIT.
     */
    private PersonalInfo personalInfo;
    /**
     * Set by the Phone constructor and read by PHONE_VERIFY, PHONE_DELETE, RESEND_PHONE and
     * PHONE_RECOVERY. Several success handlers later replace it with the parsed
     * RestRecovery.Response, so after an answer it may hold the server's version rather than the
     * caller's object.
     */
    private Phone phone;
    private String key;
    /**
     * Phone number from params[1] of PHONE_ADD, kept on the instance after the request is built.
     */
    private String getPhoneNum;
    /**
     * Action code parsed from params[1] of PHONE_RECOVERY. handleSuccessResponse switches on it
     * again, so the answer must reach this same instance for the right branch to run.
     */
    private Integer recoveryAction;
    /**
     * Parsed from params[0] in doInBackground, then overwritten in handle() with the type the
     * answer arrives under. It drives handleSuccessResponse, dismissDialog and HandlePinSync.
     */
    private RequestType requestType;
    /**
     * Numeric authenticator id of the last AUTHENTCATOR_DELETE request.
     */
    private Long authID;
    /**
     * Login type of the authenticator being deleted or updated. AUTHENTCATOR_DELETE takes it from
     * params[2], and the add and update cases copy it from params[5]. On success it picks the
     * message: for example, a COMPUTER_LOGIN value shows the PC-login text, and null shows no
     * dialog.
     */
    private String authenticatorTypeDelete;
    private String purchaseToken;

    /**
     * Read by the handlers that turn off or enable two-step verification in a web page. Callers of
     * those request types must call setWebView before the answer arrives.
     */
    public WebView getWebView() {
        return webView;
    }

    public void setWebView(WebView webView) {
        this.webView = webView;
    }

    /**
     * Closes the shared progress dialog through dismissDialog. Under PIN_SYNCHRONIZATION, or after
     * that type has been stored, nothing is dismissed.
     */
    public void hideDialog() {
        dismissDialog(requestType);
    }

    private WebView webView;
    private String sku;
    /**
     * Reset and set during activation in handle() to the result of onlineactivate.
     * handleSuccessResponse then reads it to choose between storing keys and asking the security
     * question. Both run on the same answer, so the order inside handle() matters.
     */
    private boolean activated = false;
    /**
     * Compared with Activity.getLocalClassName() in the CANCEL_SETUP_RECOVERY handler to pick the
     * dialog's follow-up action.
     */
    private final String SETUP_RECOVERY_ACTIVITY_NAME = "SetupRecoveryActivity";

    // Recovery phone number, kept until the server answers the recovery start request.
    private String recoveryPhoneNumber;

    /**
     * Service URL from params[6] of the authenticator add and update cases. The Slack add type
     * passes it to turnOffVerificationSlack when the request fails.
     */
    private String serviceUrl;
    /**
     * PIN used during activation: handle() passes it to onlineactivate and checkPinOnType, and the
     * success handler stores it in Engine. It must be set with setPin before execute for the
     * activation and recovery types.
     */
    private String pin;
    /**
     * Device id from the (Context, String) constructor, sent by MASTER_DEVICE_SETTER.
     */
    private String deviceIdMaster;

    /**
     * URL from params[6] of AUTHENTCATOR_VALIDATE. On success the one-time code is computed for it
     * and the URL is opened in a browser when it is not null.
     */
    private String authServiceUrl;
    /**
     * Password from params[7] of AUTHENTCATOR_VALIDATE, kept on the instance.
     */
    private String authPassword;

    // Variables for mobile apps
    private String mobileAppDesc;
    /**
     * App key from OPEN_IN_MOBILE_APP, passed to Engine.isCustomAppExist when the returned hash
     * key does not validate.
     */
    private String customAppAppKey;
    /**
     * Reason string from params[2] of CUSTOM_MOBILE_APP_INVALID_CALL. The success handler compares
     * it with two literal texts, and any other value becomes content-URI data for the app call.
     */
    private String reason;

    /**
     * Title from params[3] of PUSH_NOTIFICATION_GET_DETAIL_MSG. It is sent to the detail screen as
     * EXTRA_TITLE, because the server answer carries only the body and date.
     */
    private String pushNotificationTitle;
    /**
     * Taken from the context on PROFILE_PERSONAL_EDIT success so the UI-thread runnable can call
     * it. The context must implement ProfileListener.
     */
    private ProfileListener profileListener;
    /**
     * Taken from the context on PROFILE_EXTENDED_INFO_EDIT success for the same reason. The
     * context must implement ProfileListener.ExtendedInfo.
     */
    private ProfileListener.ExtendedInfo profileExtendedInfoListener;
    /**
     * True only when this task opened the XMPP connection itself for PIN_SYNCHRONIZATION.
     * onPostExecute then skips HandlePinSync.
     */
    private boolean isAppLauncher = false;

    /**
     * Login type from params[5] of the add and update cases. On AUTHENTICATOR_UPDATE success,
     * LOGIN_ITEM selects the login-item text.
     */
    private String authenticatorTypeUpdated;

    /**
     * Each constructor sets context plus at most the fields it names. Every other field stays null
     * until doInBackground or a setter fills it, so the constructor must match the request type.
     */
    public Connection(Context context) {
        this.context = context;
    }

    public Connection(Context context, PersonalInfo personalInfo) {
        this.context = context;
        this.personalInfo = personalInfo;
    }

    public Connection(Context context, ExtendedInfo extendedInfo) {
        this.context = context;
        this.extendedInfo = extendedInfo;
    }

    public Connection(Context context, EmailAddress emails) {
        this.context = context;
        this.emails = emails;
    }

    public Connection(Context context, Phone phone) {
        this.context = context;
        this.phone = phone;
    }

    /**
     * Only MASTER_DEVICE_SETTER reads the string given here.
     */
    public Connection(Context context, String deviceIdMaster) {
        this.context = context;
        this.deviceIdMaster = deviceIdMaster;
    }

    /**
     * Keeps a purchase token and SKU on the instance.
     */
    public Connection(Context context, String purchaseToken, String sku) {
        this.context = context;
        this.purchaseToken = purchaseToken;
        this.sku = sku;
    }

    public static Gson getGson() {
        return new GsonBuilder()
                .addSerializationExclusionStrategy(new ExclusionStrategy() {

                    @Override
                    public boolean shouldSkipField(FieldAttributes f) {
                        // Serialization side: a field is excluded only if it is annotated and its
                        // serialize flag is false.
                        Expose expose = f.getAnnotation(Expose.class);
                        return expose != null && !expose.serialize();
                    }

                    @Override
                    public boolean shouldSkipClass(Class<?> clazz) {
                        return false;
                    }
                })
                .addDeserializationExclusionStrategy(new ExclusionStrategy() {

                    @Override
                    public boolean shouldSkipField(FieldAttributes f) {
                        // Deserialization side: a field is excluded only if it is annotated and
                        // its deserialize flag is false.
                        Expose expose = f.getAnnotation(Expose.class);
                        return expose != null && !expose.deserialize();
                    }

                    @Override
                    public boolean shouldSkipClass(Class<?> clazz) {
                        return false;
                    }
                })
                .create();
    }

    /**
     * Shows the error for a failed answer and returns true only when it opened its own warning
     * dialog, telling handle() to return at once without dismissing the progress dialog. The
     * web-to-app flag and barcode content are cleared first for every code, so a failed scan or
     * web call is not resumed later.
     */
    public static boolean handleErrorResponse(final Activity activity, ResponseCodes errorCode, final String message, RequestType reType) {
        Engine.getInstance().setIsWeb2AppCall(false);
        Engine.getInstance().setBarcodeContent(null);
        switch (errorCode) {
            case ERR_101503:
            case ERR_101504:

                // For the two wrong-answer codes, PIN_SYNCHRONIZATION stays silent and returns
                // false, so the caller goes on to dismiss.
                if (reType != RequestType.PIN_SYNCHRONIZATION) {
                    // wrong answer: clear the stored recovery state and show the dialog
                    SPController sharedPref = new SPController(activity.getApplicationContext(), "waitingRecovery");
                    // Removes the "waitingRecovery" preferences that START_RECOVERY_PROCESS
                    // success saved, so the pending recovery code entry is dropped after a wrong
                    // answer.
                    sharedPref.remove();

                    WarningPendingDialog dialog = WarningPendingDialog.getInstance(activity.getString(R.string.ERROR_TEXT), message);
                    dialog.setOnPositiveClick(new IncorrectQuestionAnswerClick());
                    DialogControler.showDialog(activity, dialog);
                    return true;
                }
                return false;
            // Marks the device invalid in the BLE controller if one exists, wipes local
            // application data, then shows a red warning whose button starts reactivation. The
            // steps run while holding the activity's lock, the same lock the activation branch of
            // handle() uses.
            case ERR_101502:
                synchronized (activity) {
                    if (BLEController.getInstance() != null)
                        BLEController.getInstance().setDeviceInvalidated(true);

                    Engine.getInstance().clearApplicationData(activity);
                    WarningPendingDialog dialog = WarningPendingDialog.getInstance(activity.getString(R.string.ERROR_TEXT),
                            message);
                    dialog.setTitleColor(R.color.red_normal);
                    dialog.setOnPositiveClick(new ReactivateDialogClick(activity));
                    DialogControler.showDialog(activity, dialog);
                    return true;
                }
            // Calls jumpMAC with the current bkey and shows the generic error. It returns false,
            // so handle() also dismisses the progress dialog. Unlike the default case, it does not
            // check for PIN_SYNCHRONIZATION.
            case ERR_200015: {
                byte[] key = Engine.getInstance().getBkey();
                FenveDexService.getInstance(activity.getApplicationContext()).jumpMAC(key);
                ErrorDialog.getInstance(activity, message, new GeneralErrorDialogClick(activity));
                return false;
            }

            // Any other code shows the generic error dialog, except for PIN_SYNCHRONIZATION, which
            // fails silently.
            default:
                if (reType != RequestType.PIN_SYNCHRONIZATION) {
                    ErrorDialog.getInstance(activity, message, new GeneralErrorDialogClick(activity));
                }
                return false;
        }
    }

    /**
     * Runs the platform Activity.showDialog(int) on the UI thread, so it can be called from the
     * background thread.
     */
    public static void showDialog(final Activity activity, final int id) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                activity.showDialog(id);
            }
        });
    }

    /**
     * Runs on a background thread. It only builds and sends the request; the answer is processed
     * later in handle().
     */
    @Override
    public String doInBackground(String... params) {

        // While a mandatory update is pending, nothing is parsed or sent. onPostExecute then shows
        // the update dialog instead.
        if (Engine.getInstance().isMandatoryUpdate(context))
            return null;

        final Gson gson = getGson();
        // Throws IllegalArgumentException if params[0] is not exactly an enum constant name.
        requestType = RequestType.valueOf(params[0]);

        // With no XMPP connection, PIN_SYNCHRONIZATION is the one type that opens it. It marks
        // Engine RUNNING so other tasks wait in putAllRequestsIntoHashMap, sends the app-launcher
        // request with the app version, OS release and current revision, and then sets FINISHED.
        // That releases the waiting tasks to send their saved requests.
        if (ChatCtrl.getXmppConnection() == null && requestType.name().equals(RequestType.PIN_SYNCHRONIZATION.name())) {
            isAppLauncher = true;
            Engine.getInstance().setStatus(Status.RUNNING);

            try {
                // A ConnectException is only printed and the request is still passed to callPost.
                ChatCtrl.init(context);
            } catch (ConnectException e) {
                e.printStackTrace();
            }

            String versionName = Engine.getVersion();
            String releaseVersion = android.os.Build.VERSION.RELEASE;
            RestAppLaucnher request = new RestAppLaucnher(versionName, releaseVersion,
                    RevisionController.getCurrentRevision(context));
            callPost(requestType, request);
            Engine.getInstance().setStatus(Status.FINISHED);

        } else if (ChatCtrl.getXmppConnection() == null) {
            putAllRequestsIntoHashMap(requestType, params);
            return null;
        } else {
            // A connection already exists, so this task did not start it. Status is set to
            // FINISHED so tasks waiting on it are released.
            isAppLauncher = false;
            Engine.getInstance().setStatus(Status.FINISHED);
        }

        context.getSharedPreferences("xmlFile", Context.MODE_PRIVATE);

        String android_version = android.os.Build.VERSION.RELEASE;
        Engine.getInstance().getProtocol();

        // Each case builds one payload from params and returns callPost. PIN_SYNCHRONIZATION has
        // no case and reaches the default, so it sends only the launcher request above.
        // REGISTER_PUSH_NOTIFICATION uses break to reach the code after the switch.
        switch (requestType) {
            // Activation, activation of an existing user, and both recovery types share the same
            // device description: brand, model, platform, two fresh random values, a tablet flag
            // and the OS release.
            case ACTIVATION:
            case ACTIVATION_EXISTING_USER:

            case RECOVERY_WITH_ANSWER:
            case RECOVERY_WITH_VERIFICATION_CODE: {

                // When the installed build is at or past the version that introduced password
                // transfer, the transfer-needed flag is cleared before activation.
                if (Engine.versionCode >= Engine.getInstance().getTranferPasswordCodeVersionIntroduced()) {
                    Engine.getInstance().setTransferPasswordNeeded(context, false);
                }

                // If the stored previous code version equals the current one, Engine updates the
                // stored value.
                if (Engine.getInstance().getCurrentVersionCode(context) == Engine.getInstance().getPreviousCodeVersion(context)) {
                    Engine.getInstance().updatePreviousCodeVersion(context);
                }
                Engine.getInstance().listsCount = Engine.getInstance().getListsCount();

                ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();

                // Two 16-byte random values are kept in Engine, not just sent. handle() needs them
                // later for onlineactivate, together with the server's random1c and random2c.
                Engine.getInstance().setRandom1(Engine.getRandom(16));
                Engine.getInstance().setRandom2(Engine.getRandom(16));

                // Despite the variable name, the first field is the device brand and the second
                // the model.
                String LocalVersionName = android.os.Build.BRAND;
                String device_make = android.os.Build.MODEL;

                // Each random value is sent Base64-encoded. A 16-byte value becomes a 24-character
                // string.
                String Random1_base64encoded = new String(Base64.encode(Engine.getInstance().getRandom1()));
                String Random2_base64encoded = new String(Base64.encode(Engine.getInstance().getRandom2()));

                boolean is_tablet = Engine.isTabletDevice(context);

                // Recovery reads params[1] as the cloning code, params[2] as the device id and
                // params[3] as an optional verification code. For example,
                // {"RECOVERY_WITH_ANSWER", code, id} sends a null verification code.
                if (requestType.equals(RequestType.RECOVERY_WITH_VERIFICATION_CODE) || requestType.equals(RequestType.RECOVERY_WITH_ANSWER)) {

                    String cloning_code = params[1];
                    String naccId = params[2];

                    String ver_code = null;
                    if (params.length > 3)
                        ver_code = params[3];

                    RestActivation.RequestDeviceRecovery request = new RestActivation.RequestDeviceRecovery(LocalVersionName, device_make, "ANDROID", Random1_base64encoded,
                            Random2_base64encoded, is_tablet, android_version, cloning_code, naccId,
                            ver_code);
                    return callPost(requestType, request);
                }

                // Plain ACTIVATION sends only the device description. ACTIVATION_EXISTING_USER
                // falls through and also needs the number in params[1] and the dial code in
                // params[2].
                if (!requestType.equals(RequestType.ACTIVATION_EXISTING_USER)) {
                    RestActivation.Request request = new RestActivation.Request(LocalVersionName, device_make, "ANDROID",
                            Random1_base64encoded, Random2_base64encoded, is_tablet,
                            android_version);
                    return callPost(requestType, request);
                }

                String number = params[1];
                String dialCode = params[2];
                RestActivation.RequestAlreadyExists request = new RestActivation.RequestAlreadyExists(LocalVersionName, device_make,
                        "ANDROID", Random1_base64encoded, Random2_base64encoded, number,
                        dialCode, is_tablet, android_version);
                return callPost(requestType, request);
            }

            case START_RECOVERY_PROCESS:
            case RESEND_VERIFICATION_CODE_FOR_RECOVERY_PROCESS: {

                // The number is kept on the instance because the START_RECOVERY_PROCESS success
                // handler saves it to Engine and to preferences.
                recoveryPhoneNumber = params[1];
                RestActivation.RequestDeviceRecoveryStart request = new RestActivation.RequestDeviceRecoveryStart(recoveryPhoneNumber);
                return callPost(requestType, request);
            }

            // Carries no payload fields; the request type alone tells the server what to do.
            case DEVICE_GENERATE_CLONE_CODE: {
                Data requestTwo = new Data();
                return callPost(requestType, requestTwo);
            }

            case DEVICE_GET_ALL: {
                Data data = new Data();
                return callPost(requestType, data);
            }

            case DEVICE_DELETE: {
                String device_id = params[1];
                RestManageDevices.RequestDelete requestThree = new RestManageDevices.RequestDelete(device_id);
                return callPost(requestType, requestThree);
            }

            // Both sync types send the revision returned by RevisionController.getCurrentRevision.
            case PULL_DOWN_SYNCHRONIZATION:
            case DATA_SYNCHRONIZATION: {
                RestManageDevices.RequestSynchronizer requestGetIdSync = new RestManageDevices.RequestSynchronizer(
                        RevisionController.getCurrentRevision(context));
                return callPost(requestType, requestGetIdSync);
            }

            // The add types share one layout: [1] account id, [2] offset, [3] app key, [4] key,
            // [5] login type, [6] service URL, [7] comment and [8] "1" to overwrite. All nine
            // entries must exist, or indexing fails.
            case FB_AUTHENTICATOR_ADD:
            case AMAZON_AUTHENTICATOR_ADD:
            case AUTHENTICATOR_DROPBOX_ADD:
            case AUTHENTICATOR_EVERNOTE_ADD:
            case AUTHENTICATOR_GITHUB_ADD:
            case AUTHENTICATOR_AWS_ADD:
            case AUTHENTICATOR_SLACK_ADD:
            case GMAIL_AUTHENTICATOR_AUTO_ADD:
            case AUTHENTICATOR_ADD: {

                String accId = params[1];

                Long ofOff = null;
                // An empty, null or "null" (any case) offset stays null. Otherwise it is parsed,
                // so "30" gives 30L and "abc" throws NumberFormatException out of doInBackground.
                if (params[2] != null && params[2].length() > 0 && !params[2].toLowerCase().equals("null")) {
                    ofOff = Long.parseLong(params[2]);
                }

                String appKey = params[3];
                key = params[4];
                serviceUrl = params[6];
                String comment = params[7];
                String originalUrl = params[8];
                // Overwrite is true only for exactly "1"; "true" or "01" give false.
                boolean overwrite = originalUrl.equals("1");
                authenticatorTypeUpdated = params[5];
                // The delete-type field is set to the same value, so the AUTHENTICATOR_UPDATE
                // success on the remove-data screen can pass it to its toast handler.
                authenticatorTypeDelete = authenticatorTypeUpdated;

                RestAuthenticator.RequestAdd requestFour = new RestAuthenticator.RequestAdd(accId, ofOff, appKey, key,
                        overwrite, serviceUrl, comment, authenticatorTypeUpdated);
                // Debug builds log the full request JSON under the tag "AUTH".
                if (Constant.DEBUG) {
                    Log.e("AUTH", requestFour.getJsonString());
                }
                return callPost(requestType, requestFour);
            }

            case COMPANY_MANUAL_REGISTRATION: {

                String LouserName = params[1];
                String louid = params[2];

                RestEmail.CompanyRegistration requestLogin = new RestEmail.CompanyRegistration(LouserName, louid);
                return callPost(requestType, requestLogin);
            }

            // The update layout repeats the add layout and adds [9] authenticator type and [10]
            // region, so it needs eleven params.
            case AUTHENTICATOR_UPDATE:
            case AUTHENTICATOR_UPDATE_DISPLAY_NAME: {

                String accId = params[1];

                Long ofOff = null;
                if (params[2] != null && params[2].length() > 0 && !params[2].toLowerCase().equals("null")) {
                    ofOff = Long.parseLong(params[2]);
                }

                String appKey = params[3];
                key = params[4];

                serviceUrl = params[6];
                String comment = params[7];
                String originalUrl = params[8];
                boolean overwrite = originalUrl.equals("1");
                authenticatorTypeUpdated = params[5];
                authenticatorTypeDelete = authenticatorTypeUpdated;

                // params[9] is sent as a separate field from the login type in params[5].
                String authenticatorType = params[9];
                String authenticatorAmazonRegion = params[10];

                RestAuthenticator.RequestUpdate requestFour = new RestAuthenticator.RequestUpdate(accId, ofOff,
                        appKey, key, overwrite, serviceUrl, comment, authenticatorTypeUpdated,
                        authenticatorType, authenticatorAmazonRegion);

                if (Constant.DEBUG) {
                    Log.e("AUTH", requestFour.getJsonString());
                }
                return callPost(requestType, requestFour);
            }

            // params[1] must be a numeric id, and params[2] is the login type that picks the
            // success message.
            case AUTHENTCATOR_DELETE: {

                Long accId = Long.parseLong(params[1]);
                authID = accId;
                authenticatorTypeDelete = params[2];
                RestAuthenticator.RequestDelete requestFour = new RestAuthenticator.RequestDelete(accId);
                return callPost(requestType, requestFour);
            }

            // Only the offset goes to the server. The URL and password in params[6] and params[7]
            // are kept for the success handler.
            case AUTHENTCATOR_VALIDATE: {

                Long ofOff = null;
                if (params[2] != null && params[2].length() > 0 && !params[2].toLowerCase().equals("null")) {
                    ofOff = Long.parseLong(params[2]);
                }
                authServiceUrl = params[6];
                authPassword = params[7];
                params[8].equals("1");

                RestAuthenticator.RequestValidate requestFour = new RestAuthenticator.RequestValidate(ofOff);
                return callPost(requestType, requestFour);
            }

            // The caller passes ready-made JSON in params[1], which is parsed into the request
            // class with the same exclusion rules used for sending.
            case COMPANY_ACCOUNTS_INSTANT_LOGGER: {

                RestComputerLogin.CompanyAccountGenericLoggerRequest requestFour = gson.fromJson(params[1], RestComputerLogin.CompanyAccountGenericLoggerRequest.class);
                return callPost(requestType, requestFour);
            }

            case COMPUTER_AUTHENTICATOR_INSTANT_LOGIN: {

                RestComputerLogin.ComputerAuthenticatorInstantLogin requestFour = gson.fromJson(params[1], RestComputerLogin.ComputerAuthenticatorInstantLogin.class);
                return callPost(requestType, requestFour);
            }

            case COMPUTER_ACCOUNT_INSTANT_LOGIN: {

                RestComputerLogin.ComputerAccountInstantLogin requestFour = gson.fromJson(params[1], RestComputerLogin.ComputerAccountInstantLogin.class);
                return callPost(requestType, requestFour);
            }

            case COMPUTER_AUTHENTICATOR_REMOTE_LOGIN: {

                RestComputerLogin.ComputerAuthenticatorRemoteLogin requestFour = gson.fromJson(params[1], RestComputerLogin.ComputerAuthenticatorRemoteLogin.class);
                return callPost(requestType, requestFour);
            }

            case COMPUTER_AUTHENTICATOR_REMOTE_LOCK: {

                RestComputerLock.RestComputerAuthenticatorRemoteLockRequest requestFour = gson.fromJson(params[1], RestComputerLock.RestComputerAuthenticatorRemoteLockRequest.class);
                return callPost(requestType, requestFour);
            }

            case COMPUTER_ACCOUNT_REMOTE_LOGIN: {

                RestComputerLogin.ComputerAccountRemoteLogin requestFour = gson.fromJson(params[1], RestComputerLogin.ComputerAccountRemoteLogin.class);
                return callPost(requestType, requestFour);
            }

            case COMPUTER_ACCOUNT_REMOTE_LOCK: {

                RestComputerLock.RestComputerAccountsRemoteLockRequest requestFour = gson.fromJson(params[1], RestComputerLock.RestComputerAccountsRemoteLockRequest.class);
                return callPost(requestType, requestFour);
            }

            // Both types send params[1] as the email and params[2] as the second field of
            // RequestWebInstantLogin.
            case VERIFICATION_CONFIRMATION:
            case WEB_INSTANT_LOGIN: {

                String email = params[1];
                String dis = params[2];
                RestInstantLogin.RequestWebInstantLogin requestFour = new RestInstantLogin.RequestWebInstantLogin(email, dis);
                return callPost(requestType, requestFour);
            }

            // params[2] must parse as an int and params[4] as a long, or a NumberFormatException
            // is thrown before anything is sent.
            case COMPUTER_DESKTOP_INSTANT_LOGIN: {

                String userNm = params[1];
                Integer hasVerCode = Integer.parseInt(params[2]);
                String compName = params[3];
                Long devId = Long.parseLong(params[4]);

                RestComputerLogin.ComputerDesktopInstantLogin requestFour = new RestComputerLogin.ComputerDesktopInstantLogin(userNm, hasVerCode, devId, compName);
                callPost(requestType, requestFour);
                return null;
            }

            case INSTANT_REGISTRATION: {
                // params[3] must be numeric, because it is parsed to a Long.
                String max = params[1];
                String dis2 = params[2];
                Long codeVer = Long.parseLong(params[3]);

                RestInstantRegistration requestFour = new RestInstantRegistration(max, dis2, codeVer);
                return callPost(requestType, requestFour);
            }

            case EMAIL_ADD: {
                String emailInfo = params[1];
                RestEmail.RequestAdd requestFour = new RestEmail.RequestAdd(emailInfo);
                return callPost(requestType, requestFour);
            }

            // The id comes from the EmailAddress constructor field, not from params.
            case EMAIL_RESEND: {
                RestEmail.RequestResend requestFour = new RestEmail.RequestResend(emails.getEmailId());
                return callPost(requestType, requestFour);
            }

            case EMAIL_DELETE: {
                RestEmail.RequestDelete requestFour = new RestEmail.RequestDelete(emails.getEmailId());
                return callPost(requestType, requestFour);
            }

            case EMAIL_SEND_SAASPASS_ID: {
                RestEmail.RequestResend requestFour = new RestEmail.RequestResend(emails.getEmailId());
                return callPost(requestType, requestFour);
            }

            // The number is sent as given, with no local validation.
            case PHONE_ADD: {

                getPhoneNum = params[1];
                RestPhone.RequestAdd requestFour = new RestPhone.RequestAdd(getPhoneNum);
                return callPost(requestType, requestFour);
            }

            // Sends the id and the verification code held by the Phone object given to the
            // constructor.
            case PHONE_VERIFY: {
                RestPhone.RequestVerify requestFour = new RestPhone.RequestVerify(phone.getId(), phone.getPhoneVCode());
                return callPost(requestType, requestFour);
            }

            case PHONE_VERIFY_SMS: {

                String base64Content = params[1];
                String signature = params[2];

                // The stored SMS verification content is reset to an empty string before the
                // signed content is sent.
                Engine.getInstance().setSmsVerificationSchemeContent("");
                RestPhone.RequestVerifySms requestFour = new RestPhone.RequestVerifySms(base64Content, signature);
                return callPost(requestType, requestFour);
            }

            case PHONE_DELETE: {
                RestPhone.RequestDelete requestFour = new RestPhone.RequestDelete(phone.getId());
                return callPost(requestType, requestFour);
            }

            case RESEND_PHONE: {
                RestPhone.RequestResend requestFour = new RestPhone.RequestResend(phone.getId());
                return callPost(requestType, requestFour);
            }

            // params[1] is the action code. The question and answer are read only when at least
            // four params exist. For most codes the request built here is not sent: the inner
            // switch sends a different payload under a different RequestType.
            case PHONE_RECOVERY: {

                recoveryAction = Integer.parseInt(params[1]);

                String question = null;
                String questionAnswer = null;

                if (params.length > 3) {
                    question = params[2];
                    questionAnswer = params[3];
                }

                RestPhone.RequestRecovery requestFour = new RestPhone.RequestRecovery(phone, recoveryAction);
                if (recoveryAction == RecoveryConfirmationStatus.SET_SECURITY_QUESTION_AND_ANSWER.getConfirmationCode() ||
                        recoveryAction == RecoveryConfirmationStatus.DISABLE_SECURITY_QUESTION.getConfirmationCode()) {

                    // These two codes read params[2] and params[3] without the length check above,
                    // so callers must pass at least four params.
                    requestFour.setSecurityQuestion(params[2]);
                    requestFour.setSecurityQuestionAnswer(params[3]);

                } else if (recoveryAction == RecoveryConfirmationStatus.SET_SEND_SMS_IMMEDIATELY.getConfirmationCode()) {

                    // Only the exact lowercase "true" turns immediate SMS on; "True" gives false.
                    if (params[2].equals("true")) {
                        requestFour.setSendRecoverySmsImmediately(true);
                    } else {
                        requestFour.setSendRecoverySmsImmediately(false);
                    }
                }

                Data requestFive;
                // Each recovery status is sent under its own RequestType. callPost gives that type
                // to ChatCtrl, so the answer is expected under the substituted type and handled by
                // that type's success case. For example, DELETE_NUMBER sends a PHONE_DELETE
                // request with the phone id. The request built above is used only in the default
                // branch.
                switch (RecoveryConfirmationStatus.getStatus(recoveryAction)) {

                    case ADD_RECOVERY:
                        requestFive = new RestRecovery.Request(phone.getId());
                        return callPost(RequestType.SETUP_RECOVERY, requestFive);

                    case DELETE_NUMBER:
                        requestFive = new RestPhone.RequestDelete(phone.getId());
                        return callPost(RequestType.PHONE_DELETE, requestFive);

                    case REMOVE_RECOVERY:
                        requestFive = new RestRecovery.Request();
                        return callPost(RequestType.RECOVERY_REMOVER, requestFive);

                    case TURN_OFF_RECOVERY:
                        requestFive = new RestRecovery.Request();
                        return callPost(RequestType.TURN_OFF_RECOVERY, requestFive);

                    case RESEND_VERIFICATION_CODE:
                        requestFive = new RestRecovery.Request(phone.getId());
                        return callPost(RequestType.RECOVERY_VERIFICATION_CODE_RESENDER, requestFive);

                    case VERIFY_NUMBER:
                        requestFive = new RestRecovery.Request(phone.getId(), phone.getPhoneVCode());
                        return callPost(RequestType.SETUP_RECOVERY_VERIFICATION, requestFive);

                    case CANCEL_ACTION:
                        requestFive = new RestRecovery.Request();
                        return callPost(RequestType.CANCEL_SETUP_RECOVERY, requestFive);

                    // Adding and removing the reminder send the same empty request under
                    // CHANGE_RECOVERY_REMAINDER.
                    case ADD_REMINDER:
                    case REMOVE_REMINDER:
                        requestFive = new RestRecovery.Request();
                        return callPost(RequestType.CHANGE_RECOVERY_REMAINDER, requestFive);

                    case SET_SEND_SMS_IMMEDIATELY:
                        requestFive = new RestRecovery.Request();
                        return callPost(RequestType.SEND_SMS_IMMEDIATELY, requestFive);

                    case DISABLE_SECURITY_QUESTION:
                        requestFive = new RestRecovery.Request();
                        return callPost(RequestType.SECURITY_QUESTION_REMOVER, requestFive);

                    // Uses the question and answer read under the length check, which are null
                    // when fewer than four params were passed.
                    case SET_SECURITY_QUESTION_AND_ANSWER:
                        requestFive = new RestRecovery.Request(question, questionAnswer);
                        return callPost(RequestType.SECURITY_QUESTION_AND_ANSWER_SETTER, requestFive);

                    default:
                        return callPost(requestType, requestFour);
                }
            }

            case PROFILE_ADD: {

                // params[1] is the profile name and params[2] must be a numeric id.
                String filterName = params[1];
                Long id = Long.parseLong(params[2]);
                RestProfile.RequestAdd requestFour = new RestProfile.RequestAdd(id, filterName);
                return callPost(requestType, requestFour);
            }

            case PROFILE_EDIT: {

                String filterName = params[1];

                // Same null handling as the offset above: empty, null or "null" gives a null
                // profile id, while params[3] is always parsed.
                Long profId = null;
                if (params[2] != null && params[2].length() > 0 && !params[2].toLowerCase().equals("null")) {
                    profId = Long.parseLong(params[2]);
                }
                Long id2 = Long.parseLong(params[3]);
                RestProfile.RequestEdit requestFour = new RestProfile.RequestEdit(profId, filterName, id2);
                return callPost(requestType, requestFour);
            }

            // Every field comes from the PersonalInfo constructor argument.
            case PROFILE_PERSONAL_EDIT: {

                RestProfilePersonal.RequestEdit requestFour = new RestProfilePersonal.RequestEdit(personalInfo.getUsername(),
                        personalInfo.getName(), personalInfo.getSurname(),
                        personalInfo.getDateOfBirth(), personalInfo.getGender(),
                        personalInfo.getMaritalStatus(), personalInfo.getRegistrationProfileID());
                return callPost(requestType, requestFour);
            }

            case PROFILE_EXTENDED_INFO_EDIT: {

                // Every field comes from the ExtendedInfo constructor argument.
                RestProfileExtended.RequestEdit requestFour = new RestProfileExtended.RequestEdit(extendedInfo.getRegistrationProfileID(),
                        extendedInfo.getPhonenumberid(), extendedInfo.getCountry(), extendedInfo.getCity(),
                        extendedInfo.getPostalcode(), extendedInfo.getAddress(), extendedInfo.getAboutme());
                return callPost(requestType, requestFour);
            }

            case PROFILE_SET_IS_DEFAULT: {

                Long profileId = Long.parseLong(params[1]);
                // Boolean.parseBoolean yields true only for "true", ignoring case; anything else,
                // including null, is false.
                Boolean isDefault = Boolean.parseBoolean(params[2]);

                RestProfile.RequestSetDefaultProfile requestFour = new RestProfile.RequestSetDefaultProfile(profileId, isDefault);
                return callPost(requestType, requestFour);
            }

            case PROFILE_DELETE: {

                Long profId2 = Long.parseLong(params[1]);
                RestProfile.RequestDelete requestFour = new RestProfile.RequestDelete(profId2);
                return callPost(requestType, requestFour);
            }

            // Adding and syncing send the same request: params[1] is the name and params[2] the
            // device id.
            case PROFILE_FACEBOOK_ADD:
            case PROFILE_FACEBOOK_SYNC: {

                String fbName = params[1];
                String devId2 = params[2];
                RestProfile.RequestFBAdd requestFour = new RestProfile.RequestFBAdd(fbName, devId2);
                return callPost(requestType, requestFour);
            }

            case PROFILE_COPY: {

                Long copyId = Long.parseLong(params[1]);
                RestProfile.RequestCopy requestFour = new RestProfile.RequestCopy(copyId);
                return callPost(requestType, requestFour);
            }

            case PAIRED_DEVICE_REMOVER: {

                // Long.valueOf throws NumberFormatException for a non-numeric id.
                Long devId3 = Long.valueOf(params[1]);
                RestDeviceRemover.Request requestFour = new RestDeviceRemover.Request(devId3);
                return callPost(requestType, requestFour);
            }

            case PUSHNOTIFICATION_GET_NEWS: {
                Data dataRequest = new Data();
                return callPost(requestType, dataRequest);
            }

            case PUSH_NOTIFICATION_GET_DETAIL_MSG: {
                String newsFeeds = params[1];
                // params[1] is the numeric news id, and params[3] is the title kept for the detail
                // screen.
                pushNotificationTitle = params[3];
                RestPushNotification.RequestGetDetailMsg requestFour = new RestPushNotification.RequestGetDetailMsg(Long.parseLong(newsFeeds));
                return callPost(requestType, requestFour);
            }

            case REGISTER_PUSH_NOTIFICATION:
                // the registration request is built after the switch
                break;

            // Marks a custom-app request as in progress. handle() clears the flag on failure or an
            // empty answer, and the success handler clears it too.
            case CUSTOM_MOBILE_APP_AUTHENTICATION: {
                CustomAppController.setCustomAppRequestInProgresss(context, true);

                String accessid = params[1];
                String mobileAppName = params[2];
                // The description is kept on the instance as well as being sent.
                mobileAppDesc = params[3];
                String appUserId = params[4];
                RestCustomeMobAppAuthentication.Request requestFour = new RestCustomeMobAppAuthentication.Request(Long.parseLong(accessid), mobileAppName, mobileAppDesc, appUserId);
                return callPost(requestType, requestFour);
            }

            case OPEN_IN_MOBILE_APP: {
                CustomAppController.setCustomAppRequestInProgresss(context, true);

                customAppAppKey = params[1];
                String userid = params[2];

                RestCustomeMobAppAuthentication.RequestOpenInMobileApp requestFour = new RestCustomeMobAppAuthentication.RequestOpenInMobileApp(customAppAppKey, Long.parseLong(userid));
                return callPost(requestType, requestFour);
            }

            case CUSTOM_MOBILE_APP_INVALID_CALL: {
                CustomAppController.setCustomAppRequestInProgresss(context, true);

                String mobileAppName = params[1];
                reason = params[2];
                String mobileAppDescription = params[3];

                String appUserId = params[4];

                RestCustomeMobAppAuthentication.RequestMobileAppInvalidCall requestFour = new RestCustomeMobAppAuthentication.RequestMobileAppInvalidCall(mobileAppName, reason, mobileAppDescription, appUserId);
                return callPost(requestType, requestFour);
            }

            // Both username and client id come from FenveDexService. The client id is derived with
            // Engine's current bkey, so the key must already be loaded.
            case VERSION_DATA_UPGRADE: {

                String usernameThree = new String(FenveDexService.getInstance(context).getUsername());
                String clientidThree = new String(FenveDexService.getInstance(context.getApplicationContext()).getClientid(Engine.getInstance().getBkey()));
                RestVersionUpgrade requestNine = new RestVersionUpgrade(usernameThree, clientidThree);
                return callPost(requestType, requestNine);
            }

            // params[1] holds the accounts as a string, which RestTransferPassword.getAccounts
            // turns into a list.
            case TRANSFER_PASSWORD_SERVICE:
            case SAVE_PASSWORD_ON_SERVER: {
                String accounts = params[1];
                List<UpdateAccountPassword> list = RestTransferPassword.getAccounts(accounts);
                RestTransferPassword result = new RestTransferPassword(list);
                return callPost(requestType, result);
            }

            // The client id is loaded, its unsigned CSR is read, and the CSR is sent with the
            // format label "binary".
            case CERTIFICATE_RENEWER: {

                try {
                    String clientID = CertificateSigner.getInstance().getClientID(context);
                    String csr = CertificateSigner.getInstance().getDecodedNotSignedCertificate(clientID);

                    CertificateRenewerData data1 = new CertificateRenewerData(csr, "binary");
                    return callPost(requestType, data1);

                } catch (InvalidKeySpecException | NoSuchAlgorithmException | NoSuchProviderException | IOException |
                        OperatorCreationException e) {
                    // Key, provider or CSR errors are only printed.
                    e.printStackTrace();
                }
                break;
            }

            // Both types send an empty data-handler request.
            case GET_ALL_USER_DATA_HANDLER:
            case FULL_DATA_SYNCHRONIZATION: {

                RestCustomeMobAppAuthentication.RequestDataHandler rd = new RestCustomeMobAppAuthentication.RequestDataHandler();
                return callPost(requestType, rd);
            }

            case PUSH_LOGIN_APPROVAL:
            case PUSH_LOGIN_REJECTED: {
                // With no arguments, nothing is sent. Otherwise params[2] is a boolean and
                // params[3] an optional clearance id.
                if (params.length == 1) return null;
                String notificationId = params[1];
                boolean verCode = Boolean.parseBoolean(params[2]);
                String cLearanceId = params.length > 3 ? params[3] : null;

                RestPushLogin.Request requestFour = new RestPushLogin.Request(notificationId, verCode, cLearanceId);
                return callPost(requestType, requestFour);
            }

            case DEVICE_MANAGE_PUSH_LOGIN: {
                String deviceId = params[1];
                // A non-"true" value asks for the device to be unmanageable.
                boolean isManageable = Boolean.parseBoolean(params[2]);

                RestDeviceManagePushLogin.Request requestFour = new RestDeviceManagePushLogin.Request(deviceId, isManageable);
                return callPost(requestType, requestFour);
            }
            case COMPUTER_MANAGE_AUTO_LOGIN: {
                String convertNotLockedCom = params[1];
                // params[1] is JSON parsed straight into the request.
                RestComputerManageAutoLogin.Request requestFour = gson.fromJson(convertNotLockedCom, RestComputerManageAutoLogin.Request.class);
                return callPost(requestType, requestFour);
            }
            case LOCKER_SETTINGS: {
                // Boolean.valueOf gives false for anything but "true" in any case.
                boolean onOff = Boolean.valueOf(params[1]);
                RestLocker.LockerSettingsRequest requestFour = new RestLocker.LockerSettingsRequest(onOff);
                return callPost(requestType, requestFour);
            }
            case LOCKER_SYNC: {
                // params[2] is the on/off flag and params[1] the serialized locker list, which
                // getListLockerData converts.
                boolean onOff = Boolean.valueOf(params[2]);
                RestLocker.RestLockerResponse requestFour = new RestLocker.RestLockerResponse(onOff, RestLocker.getListLockerData(params[1]));
                if (Constant.DEBUG) {
                    Log.e("LockerSync", requestFour.toJson());
                }
                return callPost(requestType, requestFour);
            }
            case LOCKER_ADD: {
                String lockerData = params[1];
                // Add and edit take full JSON in params[1].
                RestLocker.LockerDataAdd requestFour = gson.fromJson(lockerData, RestLocker.LockerDataAdd.class);
                return callPost(requestType, requestFour);
            }
            case LOCKER_EDIT: {
                String lockerData = params[1];
                RestLocker.LockerDataEdit requestFour = gson.fromJson(lockerData, RestLocker.LockerDataEdit.class);
                return callPost(requestType, requestFour);
            }
            case LOCKER_DELETE: {
                // The locker id must be numeric.
                Long lockerId = Long.parseLong(params[1]);
                RestLocker.Delete requestFour = new RestLocker.Delete(lockerId);
                return callPost(requestType, requestFour);
            }
            case PUBLIC_SERVICES_GETTER:
            case PUBLIC_SERVICES_GET_UPDATE: {
                // params[1] is a serialized map that getListData turns into the request list.
                String map = params[1];
                RestPublicServices.PublicServiceRequest publicServiceRequest = new RestPublicServices.PublicServiceRequest(
                        RestPublicServices.PublicServiceRequest.getListData(map));
                return callPost(requestType, publicServiceRequest);
            }
            case MASTER_DEVICE_SETTER: {
                // Uses the id from the (Context, String) constructor, not from params.
                RestMaster.RequestUpdate restMasterDeviceSetter = new RestMaster.RequestUpdate(deviceIdMaster);
                return callPost(requestType, restMasterDeviceSetter);
            }
            case PUBLIC_USER_ACCOUNT_MANAGE_PASSWORD:{
                String jsonData = params[1];
                RestPublicServices.PublicUserAccountManagePasswordRequest pbmp = getGson().fromJson(jsonData,RestPublicServices.PublicUserAccountManagePasswordRequest.class);
                return callPost(requestType, pbmp);
            }
            case SERVICE_ACCOUNTPASSWORD_RETRIEVER:{
                // The id comes from setAccountId, which must be called before execute.
                String accountId = this.accountId;
                PasswordRetriever.Request pr = new PasswordRetriever.Request(accountId);
                return callPost(requestType, pr);
            }
            case PASSWORD_MANAGER_ADD:{
                String jsonData = params[1];
                // params[1] is JSON parsed into RestPasswordManager.Request.
                RestPasswordManager.Request pbmp = getGson().fromJson(jsonData,RestPasswordManager.Request.class);
                return callPost(requestType, pbmp);
            }
            // Unlisted types, including PIN_SYNCHRONIZATION, send nothing here.
            default:
                return null;
        }

        // Push registration reads params by count. With two params, [1] is the notification id and
        // the profile id is null. With three, [1] is the profile id and [2] the notification id.
        // Any other count sends both as null. For example, {"REGISTER_PUSH_NOTIFICATION","abc"}
        // sends proId null and notificationId "abc".
        String notificationId = params.length == 2 ? params[1] : null;
        String proId = params.length == 3 ? params[1] : null;
        notificationId = params.length == 3 ? params[2] : notificationId;

        RestPushNotification.RequestRegistration registration = new RestPushNotification.RequestRegistration(proId, notificationId);
        return callPost(requestType, registration);
    }

    /**
     * Saves a supported request as JSON in Engine, keyed by its type name, then blocks this
     * background thread until the connection start finishes and hands the whole saved list to
     * sendRequestAfterXmppConnected. Types not listed are not saved, but the thread still waits
     * and replays.
     */
    private void putAllRequestsIntoHashMap(RequestType reType, String[] params) {

        switch (reType) {

            case PUSH_LOGIN_APPROVAL:
            case PUSH_LOGIN_REJECTED: {

                // A push approval or rejection with no arguments is not saved.
                if (params.length == 1) return;
                String notificationId = params[1];
                boolean verCode = Boolean.parseBoolean(params[2]);
                String cLearanceId = params.length > 3 ? params[3] : null;

                RestPushLogin.Request requestFour = new RestPushLogin.Request(notificationId, verCode, cLearanceId);
                String strJson = getGson().toJson(requestFour);
                Engine.getInstance().putRequestsIntoMap(reType.toString(), strJson);
                break;
            }

            case CERTIFICATE_RENEWER:
            case GET_ALL_USER_DATA_HANDLER:
                // These are saved with an empty value because the replay builds them again from
                // the current state.
                Engine.getInstance().putRequestsIntoMap(reType.toString(), "");
                break;

            case PHONE_VERIFY_SMS: {

                String base64Content = params[1];
                String signature = params[2];

                // The SMS content is cleared at save time too, just as on the direct path.
                Engine.getInstance().setSmsVerificationSchemeContent("");
                RestPhone.RequestVerifySms requestFour = new RestPhone.RequestVerifySms(base64Content, signature);
                String strJson = getGson().toJson(requestFour);
                Engine.getInstance().putRequestsIntoMap(reType.toString(), strJson);
                break;
            }

            case CUSTOM_MOBILE_APP_AUTHENTICATION: {
                // The in-progress flag is set when the request is saved, not when it is sent.
                CustomAppController.setCustomAppRequestInProgresss(context, true);

                String accessid = params[1];
                String mobileAppName = params[2];
                mobileAppDesc = params[3];
                String appUserId = params[4];
                RestCustomeMobAppAuthentication.Request requestFour = new RestCustomeMobAppAuthentication.Request(Long.parseLong(accessid), mobileAppName, mobileAppDesc, appUserId);
                String strJson = getGson().toJson(requestFour);
                Engine.getInstance().putRequestsIntoMap(reType.toString(), strJson);
                break;
            }

            case CUSTOM_MOBILE_APP_INVALID_CALL: {
                CustomAppController.setCustomAppRequestInProgresss(context, true);

                String mobileAppName = params[1];
                reason = params[2];
                String mobileAppDescription = params[3];

                String appUserId = params[4];

                RestCustomeMobAppAuthentication.RequestMobileAppInvalidCall requestFour = new RestCustomeMobAppAuthentication.RequestMobileAppInvalidCall(mobileAppName, reason, mobileAppDescription, appUserId);
                String strJson = getGson().toJson(requestFour);
                Engine.getInstance().putRequestsIntoMap(reType.toString(), strJson);
                break;
            }

            default:
                break;
        }

        // Polls every 100 ms for as long as Engine status is RUNNING or PENDING. Only the PIN-sync
        // branch of doInBackground sets FINISHED, so this waits until that task has sent its
        // launcher request.
        while (Engine.getInstance().getStatus() == Status.RUNNING ||
                Engine.getInstance().getStatus() == Status.PENDING) {

            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        try {
            List<Map<String, String>> requestsList = Engine.getInstance().getRequestsList();
            sendRequestAfterXmppConnected(requestsList);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Walks every saved map and key, rebuilding the request for each known type. Each handled case
     * returns the callPost result, so one call sends at most one saved request, the first
     * supported one found. Unknown keys are skipped.
     */
    private String sendRequestAfterXmppConnected(List<Map<String, String>> requestsMapList) {

        try {
            for (Map<String, String> map : requestsMapList) {

                for (String key : map.keySet()) {

                    RequestType requestType = RequestType.valueOf(key);

                    switch (requestType) {

                        case CERTIFICATE_RENEWER:
                            try {

                                String clientID = CertificateSigner.getInstance().getClientID(context);
                                String certr = CertificateSigner.getInstance().getDecodedNotSignedCertificate(clientID);

                                CertificateRenewerData data = new CertificateRenewerData(certr, "binary");
                                // Passes this task's requestType to callPost, not the key being
                                // replayed.
                                return callPost(this.requestType, data);

                            } catch (InvalidKeySpecException | NoSuchAlgorithmException |
                                    NoSuchProviderException | IOException | OperatorCreationException e) {
                                e.printStackTrace();
                            }
                            break;

                        case PHONE_VERIFY_SMS: {
                            // The key looks up the JSON saved under the same toString() name.
                            String requestString = map.get(requestType.toString());
                            RestPhone.RequestVerifySms result = getGson().fromJson(requestString, RestPhone.RequestVerifySms.class);
                            return callPost(requestType, result);
                        }

                        case GET_ALL_USER_DATA_HANDLER: {
                            RestCustomeMobAppAuthentication.RequestDataHandler rd = new RestCustomeMobAppAuthentication.RequestDataHandler();
                            return callPost(requestType, rd);
                        }

                        case CUSTOM_MOBILE_APP_AUTHENTICATION: {
                            String requestString = map.get(requestType.toString());
                            RestCustomeMobAppAuthentication.Request result = getGson().fromJson(requestString,
                                    RestCustomeMobAppAuthentication.Request.class);
                            return callPost(requestType, result);
                        }

                        case CUSTOM_MOBILE_APP_INVALID_CALL: {
                            String requestString = map.get(requestType.toString());
                            RestCustomeMobAppAuthentication.RequestMobileAppInvalidCall result = getGson().fromJson(requestString,
                                    RestCustomeMobAppAuthentication.RequestMobileAppInvalidCall.class);
                            return callPost(requestType, result);
                        }

                        case PUSH_LOGIN_APPROVAL:
                        case PUSH_LOGIN_REJECTED: {

                            String requestString = map.get(requestType.toString());
                            RestPushLogin.Request result = getGson().fromJson(requestString, RestPushLogin.Request.class);
                            return callPost(requestType, result);
                        }

                        default:
                            break;
                    }
                } // end for
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Wraps the payload for sending. The client id is cached in CertificateSigner, or loaded from
     * storage and then cached. The password is Engine's MAC for this context. The device part
     * carries language, app version, known version, revision and the current time in ms. Always
     * returns null.
     */
    private String callPost(RequestType requestType, Data data) {

        if (Constant.DEBUG) {
            Log.d(requestType.name(), data.toJson());
        }
        RestDevice device;
        String clientid = CertificateSigner.getInstance().getClientID();

        // The first call after a restart reads the client id from storage, and later calls use the
        // cached value.
        if (clientid == null) {
            clientid = CertificateSigner.getInstance().getClientID(context);
            CertificateSigner.getInstance().setClientID(clientid);
        }
        String password = Engine.getInstance().getMAC(context);
        Auth auth = new Auth(clientid, password);

        device = new RestDevice(TranslationCtrl.getCurrentLanguage(context).getLanguage(),
                Engine.getVersion(), Engine.getInstance().getKnownVersion(context),
                RevisionController.getCurrentRevision(context), Calendar.getInstance().getTimeInMillis());

        // The service name comes from the RequestType, so a type substituted in PHONE_RECOVERY
        // reaches a different service.
        MainRequest request = new MainRequest(requestType.getService(),
                auth, data, device);

        // Registers this instance as ChatCtrl's current connection before sending, so the answer
        // is handed to this object's handle(). A later task sending before the answer arrives
        // replaces it.
        ChatCtrl.getInstance().setConn(this);
        if (Constant.DEBUG) {
            Log.d("SPREQUEST:", request.getJson());
        }
        // ChatCtrl also gets this task's context before the message is sent.
        ChatCtrl.setContext(context);
        ChatCtrl.getInstance().sendMessage(context, request, requestType);
        return null;
    }

    /**
     * Scans data.revisions for PROFILE-category changesets, parses each changeset's data as a
     * Profile, and returns the first whose id equals data.profileId. For example, with profileId
     * 42 and revisions holding profiles 7 and 42, the second is returned. When profileId is
     * missing or nothing matches, the result is null.
     */
    private Profile getProfileFromRevisions(Context context, String response) throws JSONException {
        Profile profile = null;
        JSONObject jsonResponse = new JSONObject(response).getJSONObject("data");
        JSONArray revisions = jsonResponse.getJSONArray("revisions");

        for (int i = 0; i < revisions.length(); i++) {
            JSONObject revision = revisions.getJSONObject(i);

            if (revision.getJSONObject("changeset").getString("category")
                    .equals(RevisionCategory.PROFILE.getCategory())) {

                Long profileId = null;
                // A missing or JSON-null profileId leaves null, so no profile can match.
                if (jsonResponse.has("profileId") && !jsonResponse.isNull("profileId")) {
                    profileId = jsonResponse.getLong("profileId");
                }

                String data = revision.getJSONObject("changeset").getString("data");
                Profile savedProfile = getGson().fromJson(data, Profile.class);

                if (savedProfile.getProfileId().equals(profileId)) {
                    return savedProfile;
                }
            }
        }
        return profile;
    }

    /**
     * Parses the whole answer with the given generic Type, so getData() returns the type-specific
     * response class that the callers cast to.
     */
    private MainResponse getResponse(String response, Type type) {
        return getGson().fromJson(response, type);
    }

    /**
     * Forwards the raw answer and the parsed response only when the context implements
     * XmppResponseListener; otherwise nothing happens.
     */
    private void handleXmppMessageListener(Context context, String response, MainResponse mainResponse) {

        if (context instanceof XmppResponseListener) {
            XmppResponseListener responseListener = (XmppResponseListener) context;
            responseListener.onXmppMessageReceived(response, mainResponse);
        }
    }

    /**
     * Entry point for a server answer. With no request type, or a context that is not an Activity,
     * no dialogs are shown: the answer is forwarded, the progress dialog is closed, the
     * in-progress flag is cleared, and public services may be stored. Answers go to the last sent
     * Connection (ChatCtrl.getConn) from a thread each, so one is handled at a time: handle stores
     * context and requestType on the instance.
     */
    public synchronized void handle(final Context context, final RequestType requestType, String response, MainResponse mainResponse) {
        if (null == requestType || !(context instanceof Activity)) {
            handleXmppMessageListener(context, response, mainResponse);
            HandlePinSync(context);
            dismissDialog(requestType);
            CustomAppController.setCustomAppRequestInProgresss(context, false);

            // Public-services answers are stored even without a screen. A null answer, unparsable
            // JSON, a missing data field or a null service list each end the method without
            // storing anything.
            if (null != requestType && null != response && (requestType.name().equals(RequestType.PUBLIC_SERVICES_GETTER.name())
                    || requestType.name().equals(RequestType.PUBLIC_SERVICES_GET_UPDATE.name()))) {
                JSONObject jsonObject = null;
                try {
                    jsonObject = new JSONObject(response);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                if (null == jsonObject) {
                    return;
                }
                RestPublicServices.Response publicServiceRes = null;
                try {
                    publicServiceRes = getGson().fromJson(jsonObject.getString("data"), RestPublicServices.Response.class);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                if (null == publicServiceRes || null == publicServiceRes.getPublicServices()) {
                    return;
                }

                final ArrayList<PublicServices> publicServicerLster = (ArrayList<PublicServices>) publicServiceRes.getPublicServices();
                for (int i = 0; i < publicServicerLster.size(); i++) {
                    final PublicServices pubService = new PublicServices(publicServicerLster.get(i)
                            .getAuthenticatorId(), publicServicerLster.get(i).getAuthName(), publicServicerLster.get(i).getServiceId(),
                            publicServicerLster.get(i).getIconSet(), publicServicerLster.get(i).getIconSetVersion(),
                            publicServicerLster.get(i).getServiceDetailsRegex(), publicServicerLster.get(i).getSsoAndroidInstructions(),
                            publicServicerLster.get(i).getSso(), publicServicerLster.get(i).getSupport2fa(),
                            publicServicerLster.get(i).getUpdateTime());

                    final PublicServices tmpPublicService = DBController.getPublicServiceByTypeName(publicServicerLster.get(i).getServiceId(), context);
                    if (null != tmpPublicService) {
                        // The cached icon is deleted only when the server's icon-set version is
                        // higher than the stored one, for example 3 over 2. Either way the stored
                        // row is deleted and re-added, so the database always matches the answer.
                        if (pubService.getIconSetVersion() > tmpPublicService.getIconSetVersion()) {
                            pubService.deleteImage(context);
                        }
                    }
                    pubService.deletePublicServiceBeforeUpdate(pubService.getServiceId(), context);
                    pubService.addToDatabase(context);
                }
            }
            return;
        }

        // Logging a null answer can throw NullPointerException, which is caught so handling
        // continues.
        try {
            if (Constant.DEBUG) {
                Log.e("RESPONSE", response);
            }
        } catch (NullPointerException ex) {
            ex.printStackTrace();
        }
        final Activity activity = (Activity) context;
        // From here the instance takes the delivering context and type, so handleSuccessResponse,
        // dismissDialog and the error dialog act on the screen the answer reached.
        this.context = context;
        this.requestType = requestType;

        // Detail-message answers are parsed with their own response type and open the detail
        // screen. If anything in that step throws, the exception is printed and handling falls
        // through to the general path below.
        if (requestType.name().equals(RequestType.PUSH_NOTIFICATION_GET_DETAIL_MSG.name())) {

            try {
                dismissDialog(requestType);
            } catch (Exception e) {
                e.printStackTrace();
            }

            mainResponse = getResponse(response, RestPushNotification.ResponseGetDetailMsg.getResponseType());

            try {
                RestPushNotification.ResponseGetDetailMsg detailMsgResponse = (RestPushNotification.ResponseGetDetailMsg) mainResponse.getData();
                Intent intent = new Intent(context.getApplicationContext(), PushNotificationDetailMsgBody.class);

                intent.putExtra("EXTRA_TITLE", this.pushNotificationTitle);
                intent.putExtra("EXTRA_DETAILED_MESSAGE", detailMsgResponse.getDetailMessage());
                intent.putExtra("EXTRA_DATE", detailMsgResponse.getCreatedOn());

                // Tells the detail screen it was opened from the news-feed list.
                if (activity instanceof SettingsPushNotificationsNewsFeeds) {
                    intent.putExtra("EXTRA_FROM_SETTINGS_PUSH_NOTIFICATION_NEWS_ACTIVITY", true);
                }
                // A pending mandatory update stops the detail screen from opening.
                if (Engine.getInstance().isMandatoryUpdate(context))
                    return;

                context.startActivity(intent);
                activity.overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
                return;

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // A generic Data answer may carry app version entries and a clock warning, which are
        // checked before any type-specific handling.
        if (null != mainResponse && mainResponse.getData() instanceof com.fenvedex.saaspass.model.xmpp.responses.Data) {

            com.fenvedex.saaspass.model.xmpp.responses.Data data = (com.fenvedex.saaspass.model.xmpp.responses.Data) mainResponse.getData();
            if (null != data) {
                if (null != data.getVersions()) {

                    if (data.getVersions().size() > 0) {
                        boolean isUpdateRequired = false;

                        for (int i = 0; i < data.getVersions().size(); i++) {
                            // CheckUpdate runs for every entry, but the flag keeps only the last
                            // entry's result. For example, results true then false leave false.
                            // When the flag is true, the answer is only forwarded and the dialog
                            // closed.
                            isUpdateRequired = RevisionController.CheckUpdate(context, (RestUpdate) data.getVersions().get(i));
                        }
                        if (isUpdateRequired) {
                            handleXmppMessageListener(context, response, mainResponse);
                            dismissDialog(requestType);
                            return;
                        }
                    }
                }

                // A wrong device clock shows a yellow warning, and handling then continues
                // normally.
                if (null != data.getIncorrectTime() && data.getIncorrectTime()) {
                    if (context instanceof Activity) {
                        WarningPendingDialog dialog = WarningPendingDialog.getInstance(context.getString(R.string.INFORMATION_TEXT),
                                context.getString(R.string.INCORRECT_TIME_WARNING));
                        dialog.setTitleColor(R.color.dialog_yellow);
                        DialogControler.showDialog(activity, dialog);
                    }
                }
            }
        }

        // Push registration shows no dialog whatever the result. A success records the
        // registration through PushNotificationHelper, and every answer is forwarded and the
        // progress dialog closed.
        if (requestType.equals(RequestType.REGISTER_PUSH_NOTIFICATION)) {
            if (null != mainResponse && null != mainResponse.getResult()) {
                if (mainResponse.getResult().isSuccess()) {
                    PushNotificationHelper helper = new PushNotificationHelper(activity);
                    helper.pushNotificationRegistered(context);
                }
            }

            handleXmppMessageListener(context, response, mainResponse);
            dismissDialog(requestType);
            return;
        }

        // A null or empty answer counts as no answer from the server.
        boolean responseIsEmpty = response == null || response.length() == 0;
        // For an empty answer to any type except PIN sync: the four web-driven authenticator add
        // types first turn verification off in the WebView, and public services end silently.
        // Pull-down sync shows offline or slow-connection text depending on connectivity; every
        // other type shows the generic connection error. The method always returns at the end of
        // this block.
        if (responseIsEmpty && requestType != RequestType.PIN_SYNCHRONIZATION) {

            if (RequestType.GMAIL_AUTHENTICATOR_AUTO_ADD.name().equals(requestType.name())) {

                Engine.getInstance().turnOffVerifivation(activity, this.getWebView());
                dismissDialog(requestType);

            } else if (RequestType.AUTHENTICATOR_GITHUB_ADD.name().equals(requestType.name())) {

                Engine.getInstance().turnOffVerifivationGitHub(activity, this.getWebView());
                dismissDialog(requestType);

            } else if (RequestType.AUTHENTICATOR_AWS_ADD.name().equals(requestType.name())) {

                Engine.getInstance().turnOffVerificationAWS(activity, this.getWebView());
                dismissDialog(requestType);

            } else if (RequestType.AUTHENTICATOR_SLACK_ADD.name().equals(requestType.name())) {

                Engine.getInstance().turnOffVerificationSlack(activity, this.getWebView(),
                        this.serviceUrl);
                dismissDialog(requestType);

            } else if (requestType.name().equals(RequestType.PUBLIC_SERVICES_GETTER.name())
                    || requestType.name().equals(RequestType.PUBLIC_SERVICES_GET_UPDATE.name()))
                return;

            if (requestType == RequestType.PULL_DOWN_SYNCHRONIZATION) {

                if (!Engine.getInstance().isConnectingToInternet(context)) {
                    ErrorDialog.getInstance(activity, context.getString(R.string.GENERIC_MSG_DEVICE_OFFLINE));
                } else {
                    SuccessDialog.getInstance(activity, context.getString(R.string.GENERIC_MSG_SLOW_CONNECTION), ToastDialog.ToastType.INFO);
                }
                dismissDialog(requestType);
            } else {
                try {
                    ErrorDialog.getInstance(activity, context.getString(R.string.GENERIC_MSG_CONNECTION));
                    dismissDialog(requestType);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            if (RequestType.PROFILE_FACEBOOK_ADD.name().equals(requestType.name()) ||
                    RequestType.PROFILE_FACEBOOK_SYNC.name().equals(requestType.name())) {

                // The context must implement ProfileListener.FacebookProfile, or the cast throws
                // ClassCastException.
                ProfileListener.FacebookProfile facebookProfileSyncListener = (ProfileListener.FacebookProfile) context;
                if (null != facebookProfileSyncListener) {
                    facebookProfileSyncListener.onFacebookProfileRequestExecuted();
                }
                dismissDialog(requestType);
            }

            if (RequestType.CUSTOM_MOBILE_APP_AUTHENTICATION.name().equals(requestType.name())) {
                Intent i = new Intent();

                // The app call is answered by an intent whose data URI comes from Constant with
                // the text "Invalid call". If no app can handle it, an error dialog is shown.
                i.setData(new Constant(context, "Invalid call").CONTENT_URI);
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                if (i.resolveActivity(activity.getPackageManager()) != null) {
                    activity.startActivity(i);
                    activity.finish();
                } else {
                    ErrorDialog.getInstance(activity, context.getString(R.string.LOGIN_ERROR_INVALID_APP_CALL));
                }
            }

            handleXmppMessageListener(context, response, mainResponse);
            return;
        }

        // Only an empty PIN_SYNCHRONIZATION answer gets here, because every other empty answer
        // returned above. So the inner dialog and intent checks do not apply, and the block ends
        // with forwarding, HandlePinSync, dismissing and clearing the in-progress flag.
        if (responseIsEmpty) {
            if (requestType != RequestType.PIN_SYNCHRONIZATION) {
                if (RequestType.GMAIL_AUTHENTICATOR_AUTO_ADD.name().equals(requestType.name())) {
                    Engine.getInstance().turnOffVerifivation(activity, this.getWebView());
                } else if (RequestType.AUTHENTICATOR_GITHUB_ADD.name().equals(requestType.name())) {
                    Engine.getInstance().turnOffVerifivationGitHub(activity, this.getWebView());
                } else if (RequestType.AUTHENTICATOR_AWS_ADD.name().equals(requestType.name())) {
                    Engine.getInstance().turnOffVerificationAWS(activity, this.getWebView());
                } else if (RequestType.AUTHENTICATOR_SLACK_ADD.name().equals(requestType.name())) {
                    Engine.getInstance().turnOffVerificationSlack(activity, this.getWebView(), this.serviceUrl);
                }
                ErrorDialog.getInstance(activity, context.getString(R.string.UNEXPECTED_ERROR_LBL), new GeneralErrorDialogClick(activity));
            }

            if (requestType.name().equals(RequestType.PUBLIC_SERVICES_GETTER.name())
                    || requestType.name().equals(RequestType.PUBLIC_SERVICES_GET_UPDATE.name())) {
                return;
            }

            if (RequestType.CUSTOM_MOBILE_APP_AUTHENTICATION.name().equals(requestType.name())) {
                Intent i = new Intent();

                i.setData(new Constant(context, "Invalid call").CONTENT_URI);
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                if (i.resolveActivity(activity.getPackageManager()) != null) {
                    activity.startActivity(i);
                    activity.finish();

                } else {
                    ErrorDialog.getInstance(activity, context.getString(R.string.LOGIN_ERROR_INVALID_APP_CALL));
                }
            }
            handleXmppMessageListener(context, response, mainResponse);
            HandlePinSync(context);
            dismissDialog(requestType);
            CustomAppController.setCustomAppRequestInProgresss(context, false);
            return;
        }

        // The inner catch handles JSONException from the parsing and success handlers and shows an
        // error. The outer catch takes any other exception and only clears flags, then control
        // reaches the final HandlePinSync and dismiss.
        try {
            try {
                switch (requestType) {

                    case ACTIVATION_EXISTING_USER:
                    case ACTIVATION:
                    case RECOVERY_WITH_VERIFICATION_CODE:
                    case RECOVERY_WITH_ANSWER:

                        // Holds the activity's lock during key setup, the same lock
                        // handleErrorResponse holds while clearing data for ERR_101502.
                        synchronized (activity) {

                            // The answer is parsed again with the activation type so getData() is
                            // a RestActivation.Response.
                            mainResponse = getResponse(response, RestActivation.Response.getType());
                            RestActivation.Response data = (RestActivation.Response) mainResponse.getData();

                            // Keys are set up only for a successful answer without a security
                            // question. If a question is present, activated stays false and the
                            // success handler opens the question screen instead.
                            if (mainResponse.getResult().isSuccess() && !hasQuestion(data)) {
                                // Records the current time in ms under
                                // KEY_VALUE_TIME_WHEN_TIMEOUT.
                                new SPController(context.getApplicationContext(), "myCustomSharedPrefs").save("KEY_VALUE_TIME_WHEN_TIMEOUT",
                                        Calendar.getInstance().getTimeInMillis());

                                String saaspassID = data.getSaaspassId();
                                String random1c = data.getRandom1c();
                                String random2c = data.getRandom2c();
                                String naccId = data.getDeviceId();
                                Engine.isTabletDevice(context);

                                // Reset first so a failure inside the try leaves false.
                                activated = false;
                                try {
                                    // New ckey and bkey buffers are created. onlineactivate
                                    // receives both client randoms, the decoded server randoms,
                                    // the PIN, the device id bytes and the id bytes.
                                    // checkPinOnType then works on the two keys with the PIN, and
                                    // Engine stores them.
                                    byte[] ckey = Engine.getInstance().initCkey();
                                    byte[] bkey = Engine.getInstance().initBkey();
                                    activated = FenveDexService.getInstance(context.getApplicationContext()).onlineactivate(Engine.getInstance().getRandom1(),
                                            Engine.getInstance().getRandom2(), Base64.decode(random1c), Base64.decode(random2c), pin, naccId.getBytes(),
                                            saaspassID.getBytes(), new byte[]{});

                                    FenveDexService.getInstance(context).checkPinOnType(pin, ckey, bkey);

                                    Engine.getInstance().setCkey(ckey);
                                    Engine.getInstance().setBkey(bkey);

                                    // After a successful activation, 16 random bytes are
                                    // Base64-encoded, encrypted through Engine and saved as the
                                    // database password.
                                    if (activated) {
                                        SPController sp = new SPController(context, "myCustomSharedPrefs");
                                        sp.save("KEY_VALUE_DB_PASSWORD", Engine.getInstance().EncryptString(context, new String(Base64.encode(Engine.getRandom(16)), java.nio.charset.StandardCharsets.UTF_8)));
                                    }

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                        break;

                    default:
                        break;
                }

                // Revisions are written before the success handler runs, so handlers that read the
                // database, such as DEVICE_MANAGE_PUSH_LOGIN, see rows from this answer.
                if (mainResponse.getResult().isSuccess()) {
                    DBController.writeRevisions(context, response, requestType);
                    handleSuccessResponse(response, mainResponse);
                    dismissDialog(requestType);
                } else {
                    // On failure, flags are cleared and the web-driven add types turn verification
                    // off. Public services return without any dialog.
                    CustomAppController.setCustomAppRequestInProgresss(context, false);
                    Engine.getInstance().setIsWeb2AppCall(false);
                    Engine.getInstance().setBarcodeContent(null);

                    if (RequestType.PROFILE_FACEBOOK_ADD.name().equals(requestType.name()) ||
                            RequestType.PROFILE_FACEBOOK_SYNC.name().equals(requestType.name())) {
                        ((ProfileListener.FacebookProfile) context).onFacebookProfileRequestExecuted();
                    } else if (RequestType.GMAIL_AUTHENTICATOR_AUTO_ADD.name().equals(requestType.name())) {
                        Engine.getInstance().turnOffVerifivation(activity, this.getWebView());

                    } else if (RequestType.AUTHENTICATOR_GITHUB_ADD.name().equals(requestType.name())) {
                        Engine.getInstance().turnOffVerifivationGitHub((Activity) context, this.getWebView());

                    } else if (RequestType.AUTHENTICATOR_AWS_ADD.name().equals(requestType.name())) {
                        Engine.getInstance().turnOffVerificationAWS((Activity) context, this.getWebView());

                    } else if (RequestType.AUTHENTICATOR_SLACK_ADD.name().equals(requestType.name())) {
                        Engine.getInstance().turnOffVerificationSlack((Activity) context, this.getWebView(), this.serviceUrl);

                    } else if (requestType.name().equals(RequestType.PUBLIC_SERVICES_GETTER.name())
                            || requestType.name().equals(RequestType.PUBLIC_SERVICES_GET_UPDATE.name())) {
                        return;
                    }

                    String messageError = mainResponse.getResult().getMessage();
                    // The server's numeric code is mapped to a ResponseCodes value and also stored
                    // for reactivation.
                    ResponseCodes erroCode = ResponseCodes.getById(mainResponse.getResult().getCode());
                    Engine.setCodeForReactivate(erroCode);

                    // A null message or the literal text "null" becomes the generic
                    // unexpected-error text.
                    if (messageError == null) {
                        messageError = context.getString(R.string.UNEXPECTED_ERROR_LBL);
                    } else if (messageError.equals("null")) {
                        messageError = context.getString(R.string.UNEXPECTED_ERROR_LBL);
                    }

                    if (RequestType.CUSTOM_MOBILE_APP_AUTHENTICATION.name().equals(requestType.name())) {
                        Intent i = new Intent();

                        i.setData(new Constant(context, "Invalid call").CONTENT_URI);
                        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                        if (i.resolveActivity(activity.getPackageManager()) != null) {
                            activity.startActivity(i);
                            activity.finish();

                        } else {
                            ErrorDialog.getInstance(activity, context.getString(R.string.LOGIN_ERROR_INVALID_APP_CALL));
                        }
                    }

                    // true means the error handler showed its own dialog, so the method returns
                    // without running HandlePinSync or the final dismiss.
                    if (handleErrorResponse(activity, erroCode, messageError, requestType)) {
                        return;
                    }

                    dismissDialog(requestType);
                }
            } catch (JSONException e) {
                CustomAppController.setCustomAppRequestInProgresss(context, false);
                Engine.getInstance().setIsWeb2AppCall(false);
                Engine.getInstance().setBarcodeContent(null);
                // A server message is shown in the custom red dialog. Without a message, PIN sync
                // stays silent and other types show the generic error.
                if (mainResponse.getResult().getMessage() != null) {
                    showDialog(activity, mainResponse.getResult().getMessage());
                } else if (requestType != RequestType.PIN_SYNCHRONIZATION) {
                    ErrorDialog.getInstance(activity, context.getString(R.string.UNEXPECTED_ERROR_LBL), new GeneralErrorDialogClick(activity));
                }
                handleXmppMessageListener(context, response, mainResponse);
            }
        } catch (Exception e) {
            CustomAppController.setCustomAppRequestInProgresss(context, false);
            Engine.getInstance().setIsWeb2AppCall(false);
            Engine.getInstance().setBarcodeContent(null);
            e.printStackTrace();
        }

        // Runs after every handled answer unless an earlier return ended the method.
        HandlePinSync(context);
        dismissDialog(requestType);
    }

    /**
     * A null type always dismisses. PIN_SYNCHRONIZATION never does, so a PIN sync answer cannot
     * close a dialog another task opened. Errors from dismissing, such as a detached window, are
     * ignored.
     */
    public void dismissDialog(RequestType requestType) {
        if (requestType == null) {
            try {
                if (dialog != null) {
                    dialog.dismiss();
                }
            } catch (Exception ex) {
            }
            return;
        }

        if (requestType == RequestType.PIN_SYNCHRONIZATION) {
            return;
        }

        try {
            if (dialog != null) {
                dialog.dismiss();
            }
        } catch (Exception ex) {
        }
    }


    /**
     * Runs on the UI thread after doInBackground, whose result is always null, so it reacts to
     * device state rather than to the answer.
     */
    @Override
    protected void onPostExecute(String result) {

        super.onPostExecute(result);
        Engine.getInstance().setContext(context);
        // No type equals both values, so the test in parentheses holds for every non-null type.
        // Any Activity task with a type shows the offline error here when there is no internet,
        // and returns.
        if (context instanceof Activity && requestType != null && (!requestType.equals(RequestType.PULL_DOWN_SYNCHRONIZATION) || !requestType.equals(RequestType.PIN_SYNCHRONIZATION))) {

            final Activity activity = (Activity) context;

            if (!Engine.getInstance().isConnectingToInternet(context)) {
                try {
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                } catch (Exception ex) {
                }
                ErrorDialog.getInstance(activity, context.getString(R.string.GENERIC_MSG_CONNECTION), new GeneralErrorDialogClick(activity));
                return;
            }
        }

        // A pending mandatory update shows a green update dialog and stops. The context is cast to
        // Activity, so this path needs an activity context.
        if (Engine.getInstance().isMandatoryUpdate(context)) {
            WarningPendingDialog dialog = WarningPendingDialog.getInstance(context.getString(R.string.SAASPASS_UPDATE_TIT),
                    Engine.getInstance().getUpdateInfo(context, context.getString(R.string.MANDATORY_UPDATE_MSG)));
            dialog.setTitleColor(R.color.green);
            dialog.setOnPositiveClick(new MandatoryOptionalUpadateSuccClick());
            DialogControler.showDialog((Activity) context, dialog);
            return;
        }

        // A task that opened the connection for PIN sync skips HandlePinSync.
        if (!isAppLauncher) {
            HandlePinSync(context);
        }
    }

    /**
     * Acts only for DATA_SYNCHRONIZATION on an activity: it closes the dialog and refreshes the
     * list when the context is a MenuScreenActivity showing its default menu.
     */
    private void HandlePinSync(Context context) {
        if (context instanceof Activity) {
            if (RequestType.DATA_SYNCHRONIZATION == requestType) {

                dismissDialog(requestType);
                if (context instanceof MenuScreenActivity && ((BaseActivity) context).isMenuScreenDefault() && context instanceof MenuScreenActivity) {
                    ((MenuScreenActivity) context).updateListData();
                }
            }
        }
    }

    /**
     * Chooses the progress dialog text for the request type, stores the dialog in the shared
     * static field and shows it. Call it on the UI thread before execute. A context that is not an
     * Activity shows nothing.
     */
    public void showDialog(RequestType requestType) {

        if (!(context instanceof Activity)) {
            return;
        }

        ((Activity) context).isFinishing();

        final Activity activity = (Activity) context;

        if (requestType == RequestType.ACTIVATION) {
            dialog = ProgressDialog.getInstance(activity.getString(R.string.ACTIVATION_PROGRESS_TITLE), activity.getString(R.string.ACTIVATION_PROGRESS_MSG));
            DialogControler.showDialog(activity, dialog);
        } else if (requestType == RequestType.COMPANY_ACCOUNTS_INSTANT_LOGGER) {

            Account currentAccount = Engine.getInstance().getCurrentAccount();

            // For accounts that need a computer, the message names the account's username;
            // otherwise a generic instant-login text is used.
            if (currentAccount != null && currentAccount.getIlRequiresComputer(context)) {
                String userName = Engine.getInstance().getCurrentAccount().getUsername();
                String message = context.getString(R.string.TSPLUS_INSTANTLOGIN_PROGRESS, userName);
                dialog = ProgressDialog.getInstanceChar(activity.getString(R.string.INFORMATION_TEXT), message);
                DialogControler.showDialog(activity, dialog);
            } else {
                String message = context.getString(R.string.INSTANT_LOGIN_PROGRESS);
                dialog = ProgressDialog.getInstanceChar(activity.getString(R.string.INFORMATION_TEXT), message);
                DialogControler.showDialog(activity, dialog);
            }

        } else if (requestType == RequestType.INSTANT_LOGIN_COMPUTER) {
            // The username is read from Engine at the moment the dialog is shown.
            String userName = Engine.getInstance().getUsernameForlogin();
            String message = context.getString(R.string.COMPUTER_LOGIN_PROGRESS, userName);
            dialog = ProgressDialog.getInstanceChar(activity.getString(R.string.INFORMATION_TEXT), message);
            DialogControler.showDialog(activity, dialog);
        } else if (requestType == RequestType.COMPUTER_DESKTOP_INSTANT_LOGIN) {
            Engine.getInstance().getUsernameForlogin();
            String message = context.getString(R.string.COMPUTERCONNECTOR_INSTANTLOGIN_PROGRESS);
            dialog = ProgressDialog.getInstanceChar(activity.getString(R.string.INFORMATION_TEXT), message);
            DialogControler.showDialog(activity, dialog);
        } else if (requestType == RequestType.COMPUTER_AUTHENTICATOR_REMOTE_LOGIN) {
            String message = context.getString(R.string.COMPUTERLOGIN_SENDING_REQUEST_TEXT);
            dialog = ProgressDialog.getInstanceChar(activity.getString(R.string.INFORMATION_TEXT), message);
            DialogControler.showDialog(activity, dialog);
        } else if (requestType == RequestType.COMPUTER_ACCOUNT_REMOTE_LOGIN) {
            String message = context.getString(R.string.COMPUTERLOGIN_SENDING_REQUEST_TEXT);
            dialog = ProgressDialog.getInstanceChar(activity.getString(R.string.INFORMATION_TEXT), message);
            DialogControler.showDialog(activity, dialog);
        } else if (requestType == RequestType.COMPUTER_ACCOUNT_REMOTE_LOCK ||
                requestType == RequestType.COMPUTER_AUTHENTICATOR_REMOTE_LOCK) {
            String message = context.getString(R.string.COMPUTERLOCK_SENDING_REQUEST_TEXT);
            dialog = ProgressDialog.getInstanceChar(activity.getString(R.string.INFORMATION_TEXT), message);
            DialogControler.showDialog(activity, dialog);
        } else if (requestType == RequestType.INSTANT_REGISTRATION) {

            String message = context.getString(R.string.INSTANT_REG_PROGRESS);
            dialog = ProgressDialog.getInstanceChar(activity.getString(R.string.INFORMATION_TEXT), message);
            DialogControler.showDialog(activity, dialog);
        } else if (requestType == RequestType.VERIFICATION_CONFIRMATION) {

            String message = context.getString(R.string.REQUEST_IN_PROGRESS);
            dialog = ProgressDialog.getInstanceChar(activity.getString(R.string.INFORMATION_TEXT), message);
            DialogControler.showDialog(activity, dialog);
        } else if (requestType == RequestType.FULL_DATA_SYNCHRONIZATION) {

            dialog = ProgressDialog.getInstance(activity.getString(R.string.INFORMATION_TEXT), activity.getString(R.string.SYNC_PROGRESS));
            DialogControler.showDialog(activity, dialog);
        } else if (requestType == RequestType.PUSH_LOGIN_APPROVAL) {

            dialog = ProgressDialog.getInstance(activity.getString(R.string.INFORMATION_TEXT), activity.getString(R.string.PUSH_LOGIN_SENDING_REQUEST_TEXT));
            DialogControler.showDialog(activity, dialog);

        } else if (requestType == RequestType.OPEN_IN_MOBILE_APP) {
            dialog = ProgressDialog.getInstanceChar(activity.getString(R.string.INFORMATION_TEXT), "");
            DialogControler.showDialog(activity, dialog);

        } else {

            // Every other type gets a progress dialog with an empty message.
            dialog = ProgressDialog.getInstance(activity.getString(R.string.INFORMATION_TEXT), "");
            DialogControler.showDialog(activity, dialog);
        }
    }

    /**
     * Must be called before execute for activation and recovery, because handle() reads the PIN
     * when the answer arrives.
     */
    public void setPin(String pin) {
        this.pin = pin;
    }

    /**
     * Must be called before execute for SERVICE_ACCOUNTPASSWORD_RETRIEVER, which reads this field
     * instead of params.
     */
    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    private String accountId;

    public static final String url = "aHR0cHM6Ly8x";

    /**
     * Called by handle() only after a successful answer and the revision write. Switching on the
     * stored requestType, each case shows a dialog, opens a screen, updates Engine state or
     * forwards to a listener. JSON errors thrown here reach handle()'s JSONException catch.
     */
    public void handleSuccessResponse(final String result, final MainResponse mainResponse) throws JSONException {

        if (!(context instanceof Activity)) {
            return;
        }

        final Activity activity = (Activity) context;
        switch (requestType) {

            // Records the current code version, clears the transfer-needed flag and forwards the
            // answer.
            case TRANSFER_PASSWORD_SERVICE:
                Engine.getInstance().updatePreviousCodeVersion(context);
                Engine.getInstance().setTransferPasswordNeeded(context, false);

                if (activity instanceof XmppResponseListener) {
                    XmppResponseListener responseListener = (XmppResponseListener) activity;
                    responseListener.onXmppMessageReceived(result, mainResponse);
                }
                break;

            case CERTIFICATE_RENEWER: {
                // The answer is parsed again as certificate-signer data before it is forwarded.
                MainResponse ren = getResponse(result, CertificateSignerData.getType());
                if (context instanceof XmppResponseListener) {
                    XmppResponseListener xmppResponseListener = (XmppResponseListener) context;
                    xmppResponseListener.onXmppMessageReceived(result, ren);
                }
                break;
            }

            case GET_ALL_USER_DATA_HANDLER: {

                // Records the code version, clears the version-update flag and restarts the menu
                // screen with CLEAR_TOP, finishing this activity.
                Engine.getInstance().updatePreviousCodeVersion(context);
                Intent intent = new Intent(activity, MenuScreenActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                Engine.getInstance().setIsVersionUpdate(false);
                activity.startActivity(intent);
                activity.finish();
                break;
            }

            case VERSION_DATA_UPGRADE:
            case PAIRED_DEVICE_REMOVER:

                // The answer is forwarded, then the activity held by BLEController, if it
                // implements PairingListener, is told the pairing changed.
                if (context instanceof XmppResponseListener) {
                    XmppResponseListener xmppResponseListener = (XmppResponseListener) context;
                    xmppResponseListener.onXmppMessageReceived(result, mainResponse);
                }

                if (BLEController.getInstance() != null) {
                    if (BLEController.getInstance().getActivity() != null) {
                        if (BLEController.getInstance().getActivity() instanceof PairingListener) {
                            PairingListener pairingListener = (PairingListener) BLEController.getInstance().getActivity();
                            pairingListener.onPairingChanged();
                        }
                    }
                }
                break;

            case FULL_DATA_SYNCHRONIZATION: {
                Engine.getInstance().setIsVersionUpdate(false);

                // Shows a green success dialog whose button opens the menu screen.
                WarningPendingDialog dialog = WarningPendingDialog.getInstance(context.getString(R.string.OPERATION_SUCCEED_TEXT_2),
                        context.getString(R.string.SYNC_SUCCESS), context.getString(R.string.GENERIC_BTN_MAIN_MENU));
                dialog.setButtonColor(R.drawable.custom_dialog_button);
                dialog.setTitleColor(R.color.green);
                dialog.setOnPositiveClick(new ShowMenuScreenActivityClick());
                DialogControler.showDialog(activity, dialog);
                break;
            }

            case SAVE_PASSWORD_ON_SERVER:
                SuccessDialog.getInstance(activity, activity.getString(R.string.COMPUTER_LOGIN_PASSWORD_SAVED),
                        new FinishActivityAfterSuccessShow(activity));
                break;

            case PUBLIC_USER_ACCOUNT_MANAGE_PASSWORD:
                SuccessDialog.getInstance(activity, activity.getString(R.string.COMPUTER_LOGIN_PASSWORD_SAVED),
                        new FinishActivityAfterSuccessShow(activity));
                break;

            case RESEND_VERIFICATION_CODE_FOR_RECOVERY_PROCESS: {
                String successMsg = mainResponse.getResult().getMessage();
                // An empty or null server message falls back to the default recovery text.
                if (successMsg == null || successMsg.equals("")) {
                    successMsg = context.getString(R.string.PG_RECOVERY_MOBILE_NUMBER_SUCCESS_MESSAGE);
                }
                SuccessDialog.getInstance(activity, successMsg);
                break;
            }

            case START_RECOVERY_PROCESS: {
                // The number saved at request time goes to Engine and to "waitingRecovery"
                // preferences, along with a waiting flag. A wrong-answer error later removes those
                // preferences.
                Engine.getInstance().setRecoveryPhoneNumber(recoveryPhoneNumber);

                SPController sharedPref = new SPController(context.getApplicationContext(), "waitingRecovery");
                sharedPref.save("waitingRecoveryCode", true);
                sharedPref.save("recoveryPhoneNum", recoveryPhoneNumber);

                SuccessDialog.getInstance(activity, mainResponse.getResult().getMessage(), new OnRecoveryPerformCodeRequestedClick(activity));
                break;
            }

            // Runs after handle() has set activated. On success it stores the certificate data,
            // sets up the keys again with the PIN, saves the PIN, refreshes the OTP and subscribes
            // to the account's XMPP node. It then leads recovery, existing-user or first
            // activation to its own next screen.
            case ACTIVATION:
            case ACTIVATION_EXISTING_USER:
            case RECOVERY_WITH_VERIFICATION_CODE:
            case RECOVERY_WITH_ANSWER: {

                RestActivation.Response data = (RestActivation.Response) mainResponse.getData();
                // The force-close flags are switched before any new screen starts.
                Engine.getInstance().setForceCloseOnTimeout(false);
                Engine.getInstance().setForceClose(true);

                Engine.isTabletDevice(context);

                if (activated) {

                    // Each certificate value is read from CertificateSigner's memory and written
                    // to persistent storage with the context, followed by the key pair.
                    CertificateSigner.getInstance().setCertificatePassword(
                            CertificateSigner.getInstance().getCertificatePassword(), context);
                    CertificateSigner.getInstance().setClientID(
                            CertificateSigner.getInstance().getClientID(), context);
                    CertificateSigner.getInstance().setCsr(context,
                            CertificateSigner.getInstance().getCsr());
                    CertificateSigner.getInstance().setPassword(context, CertificateSigner.getInstance().getPassword());
                    CertificateSigner.getInstance().setCertificateStored(context, true);
                    CertificateSigner.getInstance().getKeypair().saveKeypairLocl(context);

                    byte[] ckey = Engine.getInstance().initCkey();
                    byte[] bkey = Engine.getInstance().initBkey();
                    FenveDexService.getInstance(context).checkPinOnType(pin, ckey, bkey);

                    Engine.getInstance().setCkey(ckey);
                    Engine.getInstance().setBkey(bkey);

                    Engine.getInstance().setPin(pin);
                    Engine.getInstance().setOtpCode(activity.getApplicationContext());

                    SPController sp = new SPController(context, "myCustomSharedPrefs");
                    try {

                        // The subscription runs on its own thread, and its errors are only
                        // printed.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    ChatCtrl.getSubscriber().subscribe((XMPPTCPConnection) ChatCtrl.getXmppConnection(),
                                            new String(FenveDexService.getInstance(ChatCtrl.getInstance().getApplicationContext())
                                                    .getUsername()));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }).start();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // Both recovery types skip the tutorial and show a completion dialog with the
                    // username from FenveDexService.
                    if (requestType.equals(RequestType.RECOVERY_WITH_VERIFICATION_CODE) || requestType.equals(RequestType.RECOVERY_WITH_ANSWER)) {
                        sp.save("isTutorialSkip", true);

                        SuccessDialog.getInstance(activity, context.getResources().getString(R.string.SAASPASSRECOVERY_COMPLETED_TEXT,
                                new String(FenveDexService.getInstance(context.getApplicationContext()).getUsername())),
                                new RecoveryCompletedSuccShow(activity));
                    } else if (requestType.equals(RequestType.ACTIVATION_EXISTING_USER)) {

                        // Existing users skip the tutorial, and the returned id is stored before
                        // the clone-success dialog.
                        sp.save("isTutorialSkip", true);
                        Engine.getInstance().setSaasPassId(data.getSaaspassId());

                        SuccessDialog.getInstance(activity, activity.getString(R.string.ADDDEVICE_COMPLETED_TEXT, Engine.getInstance().getSaasPassId()),
                                new CloneDeviceSuccShow(activity));
                    } else {
                        // A first activation opens the tutorial unless a mandatory update is
                        // pending.
                        if (Engine.getInstance().isMandatoryUpdate(activity))
                            return;

                        BaseActivity.startNewMainActivity((Activity) context, TutorialActivity.class);
                    }
                } else {
                    // Without activation, a non-empty security question is saved to preferences
                    // and the question screen opens. Nothing happens when there is no question.
                    if (data.getSecurityQuestion() != null && data.getSecurityQuestion().length() > 0) {
                        SPController spLocal = new SPController(activity.getApplicationContext(), "myCustomSharedPrefs");
                        spLocal.save("KEY_VALUE_RECOVERY_QUESTION_FOR_RECOVERY_CHECK", data.getSecurityQuestion());

                        Intent q = new Intent(activity, WelcomeRecoveryQuestionAnswerActivity.class);
                        q.putExtra("EXTRA_QUESTION", data.getSecurityQuestion());
                        if (Engine.getInstance().isMandatoryUpdate(activity))
                            return;

                        activity.startActivity(q);
                        activity.finish();
                    }
                }

                break;
            }

            case DEVICE_GENERATE_CLONE_CODE: {
                // The answer is parsed as a clone response, and its code and QR image are passed
                // to the clone screen, started with request code 0.
                MainResponse mainResponseFive = getResponse(result, RestManageDevices.ResponseClone.getType());
                RestManageDevices.ResponseClone cloneResponse = (RestManageDevices.ResponseClone) mainResponseFive.getData();
                Intent cloneIntent = new Intent(activity.getApplicationContext(), CloneSaasPassID.class);
                cloneIntent.putExtra("cloningCode", cloneResponse.getCloneCode());
                cloneIntent.putExtra("EXTRA_CLONIN_CODE_QR", cloneResponse.getQrCodeImage());
                activity.startActivityForResult(cloneIntent, 0);
                activity.overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
                break;
            }

            case PULL_DOWN_SYNCHRONIZATION:

                // The list refresh and the success dialog run on the UI thread, while the listener
                // call below runs at once on the calling thread.
                if (activity instanceof MenuScreenActivity) {

                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ((MenuScreenActivity) activity).updateListData();
                            ((MenuScreenActivity) activity).updateViewOnSync();
                            ((MenuScreenActivity) activity).doFilter();
                            SuccessDialog.getInstance(activity, activity.getString(R.string.PULL_TOREFRESH_SUCCESSFUL));
                            Engine.getInstance().setIsLockerDataDeleted(false);
                        }
                    });
                }
                handleXmppMessageListener(context, result, mainResponse);

                break;

            case DATA_SYNCHRONIZATION:
                // Refreshes the menu list on the UI thread without a success dialog.
                if (activity instanceof MenuScreenActivity) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            ((MenuScreenActivity) activity).updateListData();
                            ((MenuScreenActivity) activity).updateViewOnSync();
                            Engine.getInstance().setIsLockerDataDeleted(false);
                        }
                    });
                }
                break;

            case DEVICE_GET_ALL: {
                // The device screen gets the raw answer JSON and parses it itself.
                Intent getAllDivicesIntent = new Intent(context.getApplicationContext(), SettingsDevicesActivity.class);
                getAllDivicesIntent.putExtra("jsonObjString", result);
                getAllDivicesIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                context.startActivity(getAllDivicesIntent);
                ((FragmentActivity) context).overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
                break;
            }

            case DEVICE_DELETE:
                // On the device detail screen, the deleted row is removed by its position before
                // the dialog is shown.
                if (context instanceof SettingsDeviceDetaliedActivity) {
                    int devicePosition = ((SettingsDeviceDetaliedActivity) context).getDevicePosition();
                    ((SettingsDeviceDetaliedActivity) context).removeDevice(devicePosition);
                }
                SuccessDialog.getInstance(activity, activity.getString(R.string.DEVICE_DELETED_MSG), new DeviceDeletedShow(activity));
                break;

            case PHONE_ADD: {
                // The phone returned by the server becomes Engine's current phone.
                RestPhone.ResponseAdd addedPhone = (RestPhone.ResponseAdd) getResponse(result, RestPhone.ResponseAdd.getType()).getData();
                Engine.getInstance().setPhone(addedPhone);
                SuccessDialog.getInstance(activity, activity.getString(R.string.MOBILE_NUMBER_ADDED_TEXT), new MobileNumberAddShow(activity));
                break;
            }

            case PHONE_VERIFY:
            case PHONE_VERIFY_SMS:
                // Both verification paths show the same text and pass the phone field to the
                // follow-up action.
                SuccessDialog.getInstance(activity, activity.getString(R.string.MOBILE_NUMBER_VERIFICATION_SUCCEED_TEXT),
                        new VerifyMobileNumberShow(activity, phone));
                break;

            case PHONE_DELETE:
                SuccessDialog.getInstance(activity, activity.getString(R.string.MOBILE_NUMBER_DELETED_TEXT), new RemoveDataPhoneToastShow(activity));
                break;

            case RESEND_PHONE:
                SuccessDialog.getInstance(activity, activity.getString(R.string.MOBILE_NUMBER_VERIFICATION_CODE_SENT_TEXT));
                break;

            case PROFILE_ADD: {

                getResponse(result, RestProfile.Response.getResponseType());
                // The added or edited profile is taken from the answer's revisions and may be null
                // if none matches.
                Profile savedProfile3 = getProfileFromRevisions(context, result);
                SuccessDialog.getInstance(activity, activity.getString(R.string.PROFILE_ADDED_TEXT), new ProfileAddSuccessShow(activity, savedProfile3));
                break;
            }

            case PROFILE_EDIT: {

                getResponse(result, RestProfile.Response.getResponseType());
                Profile savedProfile4 = getProfileFromRevisions(context, result);
                SuccessDialog.getInstance(activity, activity.getString(R.string.PROFILE_EDITED_TEXT), new ProfileAddSuccessShow(activity, savedProfile4));
                break;
            }

            case PROFILE_PERSONAL_EDIT:

                getResponse(result, RestProfile.Response.getResponseType());
                getProfileFromRevisions(context, result);
                // The context must implement ProfileListener, and the callback runs on the UI
                // thread.
                profileListener = (ProfileListener) context;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        profileListener.onPersonalInfoChange();
                    }
                });
                break;

            case PROFILE_EXTENDED_INFO_EDIT:
                // The context must implement ProfileListener.ExtendedInfo.
                profileExtendedInfoListener = (ProfileListener.ExtendedInfo) context;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        profileExtendedInfoListener.onExtendedInfoChange();
                    }
                });
                break;

            case PROFILE_FACEBOOK_SYNC:
            case PROFILE_FACEBOOK_ADD: {
                getResponse(result, RestProfile.Response.getResponseType());
                Profile facebookAddProfile = getProfileFromRevisions(context, result);

                // The success text depends on add versus sync, while both give the follow-up
                // action the same profile. The context must implement
                // ProfileListener.FacebookProfile.
                if (requestType == RequestType.PROFILE_FACEBOOK_ADD) {
                    SuccessDialog.getInstance(activity, activity.getString(R.string.FACEBOOK_PROFILE_ADDED_TEXT),
                            new FacebookProfileAddSync(activity, facebookAddProfile));
                } else {
                    SuccessDialog.getInstance(activity, activity.getString(R.string.FACEBOOK_PROFILE_UPDATED_TEXT),
                            new FacebookProfileAddSync(activity, facebookAddProfile));
                }

                ((ProfileListener.FacebookProfile) context).onFacebookProfileRequestExecuted();
                break;
            }

            case PROFILE_DELETE:
                SuccessDialog.getInstance(activity, activity.getString(R.string.PROFILE_DELETED_TEXT), new ProfileRemoveDataToastShow(activity));
                break;

            case PROFILE_COPY: {
                getResponse(result, RestProfile.Response.getResponseType());
                Profile copyedProfile = getProfileFromRevisions(context, result);
                SuccessDialog.getInstance(activity, activity.getString(R.string.PROFILE_COPIED_TEXT), new FacebookProfileCopyedSuccShow(activity, copyedProfile));
                break;
            }

            case PROFILE_SET_IS_DEFAULT: {

                if (context instanceof XmppResponseListener) {
                    XmppResponseListener responseListener = (XmppResponseListener) context;
                    responseListener.onXmppMessageReceived(result, mainResponse);
                }

                SPController sp = new SPController(context, "myCustomSharedPrefs");
                // A stored keep-default-profile id above 0 is reset to 0 once the server confirms
                // the new default.
                Long keepDefaultProfile = (Long) sp.getValue("KEY_VALUE_KEEP_DEFAULT_PROFILE", 0L);
                if (keepDefaultProfile != null && keepDefaultProfile > 0) {
                    sp.save("KEY_VALUE_KEEP_DEFAULT_PROFILE", 0L);
                }
                break;
            }

            case PUSHNOTIFICATION_GET_NEWS: {
                // A non-empty news list opens the news screen on the UI thread; an empty or null
                // list shows an info message.
                MainResponse res = getResponse(result, RestPushNotification.ResponseGetNewsFeeds.getResponseType());
                final ArrayList listNews = ((RestPushNotification.ResponseGetNewsFeeds) res.getData()).getNewsFeeds();

                if (null != listNews && listNews.size() > 0) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Intent i = new Intent(activity, SettingsPushNotificationsNewsFeeds.class);
                            i.putParcelableArrayListExtra("EXTRA_NOTIFICATION_LIST", listNews);
                            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            activity.startActivity(i);
                            activity.overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
                        }
                    });
                } else {
                    SuccessDialog.getInstance(activity, activity.getString(R.string.NO_NEWS_TEXT), ToastDialog.ToastType.INFO);
                }
                break;
            }

            case CUSTOM_MOBILE_APP_AUTHENTICATION: {

                // Clears the in-progress flag, then builds the return URL from the username and
                // tracker id. The URL is opened only when a username is present and some app can
                // handle it, in a new cleared task.
                CustomAppController.setCustomAppRequestInProgresss(context, false);
                MainResponse response = getResponse(result, RestCustomeMobAppAuthentication.Response.getType());
                String userName = ((RestCustomeMobAppAuthentication.Response) response.getData()).getUsername();
                String trackerId = ((RestCustomeMobAppAuthentication.Response) response.getData()).getTrackerId();

                RestCustomeMobAppAuthentication.Response convertData = new RestCustomeMobAppAuthentication.Response(context, userName, trackerId);
                String urlFinish = convertData.getURL();

                if (userName != null) {

                    Intent i = new Intent();

                    i.setData(Uri.parse(urlFinish));

                    if (i.resolveActivity(activity.getPackageManager()) != null) {
                        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        activity.startActivity(i);

                    } else {
                        ErrorDialog.getInstance(activity, context.getString(R.string.LOGIN_ERROR_INVALID_APP_CALL));
                    }
                }
                break;
            }

            case OPEN_IN_MOBILE_APP: {

                // Opens the return URL only when Engine accepts the hash key. Otherwise
                // Engine.isCustomAppExist gets the saved app key and the hash key.
                CustomAppController.setCustomAppRequestInProgresss(context, false);
                MainResponse response = getResponse(result, RestCustomeMobAppAuthentication.ResponseOpenInMobileApp.getType());
                String userName = ((RestCustomeMobAppAuthentication.ResponseOpenInMobileApp) response.getData()).getUsername();
                String trackerId = ((RestCustomeMobAppAuthentication.ResponseOpenInMobileApp) response.getData()).getTrackerId();
                String hashKey = ((RestCustomeMobAppAuthentication.ResponseOpenInMobileApp) response.getData()).getMobileAppCallInfo();

                RestCustomeMobAppAuthentication.ResponseOpenInMobileApp convertData =
                        new RestCustomeMobAppAuthentication.ResponseOpenInMobileApp(context, hashKey, userName, trackerId);
                String urlFinish = convertData.getURL();

                if (Engine.getInstance().isValidHashKey(context, hashKey)) {
                    Intent i = new Intent();

                    i.setData(Uri.parse(urlFinish));
                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

                    if (i.resolveActivity(activity.getPackageManager()) != null) {
                        activity.startActivity(i);

                    } else {
                        ErrorDialog.getInstance(activity, context.getString(R.string.LOGIN_ERROR_INVALID_APP_CALL));
                    }
                } else {
                    Engine.getInstance().isCustomAppExist(activity, customAppAppKey, hashKey);
                }
                break;
            }

            case CUSTOM_MOBILE_APP_INVALID_CALL: {

                // Two reason texts are matched exactly: one shows a no-account warning whose
                // button returns to the calling app, and the other shows an invalid-hash error.
                // Any other reason goes back to the calling app through the content URI.
                CustomAppController.setCustomAppRequestInProgresss(context, false);

                if (reason.equals("Application does not exists on SAASPASS")) {
                    WarningPendingDialog mDialog = WarningPendingDialog.getInstance(activity.getString(R.string.ERROR_TEXT),
                            activity.getString(R.string.INSTANT_LOGIN_NO_ACCOUNT_MSG),
                            activity.getString(R.string.GENERIC_BTN_OK));
                    mDialog.setButtonColor(R.color.gray_normal);
                    mDialog.setOnPositiveClick(new BackToCustomMobileApp(reason));
                    DialogControler.showDialog(activity, mDialog);

                } else if (reason.equals("Invalid key hash")) {
                    ErrorDialog.getInstance(activity, context.getString(R.string.LOGIN_ERROR_INVALID_HASHKEY));
                } else {

                    Intent i = new Intent();
                    i.setData(new Constant(context, reason).CONTENT_URI);
                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                    if (i.resolveActivity(activity.getPackageManager()) != null) {
                        activity.startActivity(i);

                    } else {
                        ErrorDialog.getInstance(activity, context.getString(R.string.LOGIN_ERROR_INVALID_APP_CALL));
                    }
                }
                break;
            }

            case EMAIL_ADD: {

                MainResponse res2 = getResponse(result, RestEmail.ResponseAdd.getType());
                ((RestEmail.ResponseAdd) res2.getData()).getEmail();
                ((RestEmail.ResponseAdd) res2.getData()).getId();
                ((RestEmail.ResponseAdd) res2.getData()).isAllowDelete();
                ((RestEmail.ResponseAdd) res2.getData()).isVerified();

                // Shows the added message; the follow-up action gets only the activity.
                SuccessDialog.getInstance(activity, activity.getString(R.string.EMAIL_ADDED_TEXT), new EmailAddedShow(activity));
                break;
            }

            case EMAIL_RESEND:
                SuccessDialog.getInstance(activity, activity.getString(R.string.EMAIL_VERIFICATION_MAIL_SENT_TEXT),
                        new FinishActivityAfterSuccessShow(activity));
                break;

            case EMAIL_DELETE:
                SuccessDialog.getInstance(activity, activity.getString(R.string.EMAIL_DELETE_TEXT), new EmailRemoveDataToastShow(activity));
                break;

            case EMAIL_SEND_SAASPASS_ID:
                SuccessDialog.getInstance(activity, activity.getString(R.string.EMAIL_SAASPASS_ID_SUCCEED_TEXT));
                break;

            case INSTANT_REGISTRATION:
                Engine.getInstance().setOtpCode(activity.getApplicationContext());
                SuccessDialog.getInstance(activity, activity.getString(R.string.INSTANT_REG_SUCCESS),
                        new InstantRegistrationSuccessShow(activity));
                break;

            case FB_AUTHENTICATOR_ADD: {

                // The added authenticator is parsed from the answer and given to Engine before the
                // dialog.
                MainResponse res = getResponse(result, RestAuthenticator.ResponseAdd.getType());
                Authenticator authenticator = ((RestAuthenticator.ResponseAdd) res.getData());
                authenticator.setKey(authenticator.getKey());
                Engine.getInstance().AddDialogAuthenticator(authenticator);

                SuccessDialog.getInstance(activity, activity.getString(R.string.FACEBOOK_AUTHENTICATOR_SUCCESSFULL),
                        new AuthenticatorAddedShow(activity, authenticator));
                break;
            }

            case GMAIL_AUTHENTICATOR_AUTO_ADD: {

                MainResponse res = getResponse(result, RestAuthenticator.ResponseAdd.getType());
                Authenticator authenticatorGmail = ((RestAuthenticator.ResponseAdd) res.getData());
                authenticatorGmail.setKey(authenticatorGmail.getKey());
                Engine.getInstance().AddDialogAuthenticator(authenticatorGmail);

                // A merged result means the authenticator joined an existing login item, which has
                // its own message.
                if (authenticatorGmail.getIsMerged()) {
                    SuccessDialog.getInstance(activity, activity.getString(R.string.AUTHENTICATOR_TO_LOGIN_ITEM_MSG),
                            new AuthenticatorAddedShow(activity, authenticatorGmail));
                } else {
                    SuccessDialog.getInstance(activity, context.getString(R.string.GMAIL_AUTHENTICATOR_SUCCESSFULL),
                            new AuthenticatorAddedSuccessClick(activity));
                }
                break;
            }

            case AUTHENTICATOR_ADD: {

                MainResponse res = getResponse(result, RestAuthenticator.ResponseAdd.getType());
                Authenticator authenticatorResultAdd = ((RestAuthenticator.ResponseAdd) res.getData());
                authenticatorResultAdd.setKey(authenticatorResultAdd.getKey());

                if (authenticatorResultAdd.getIsMerged()) {
                    SuccessDialog.getInstance(activity, activity.getString(R.string.AUTHENTICATOR_TO_LOGIN_ITEM_MSG),
                            new AuthenticatorAddedShow(activity, authenticatorResultAdd));
                } else {
                    SuccessDialog.getInstance(activity, activity.getString(R.string.AUTHENTICATOR_ADDED_TEXT),
                            new AuthenticatorAddedShow(activity, authenticatorResultAdd));
                }
                break;
            }

            case AUTHENTCATOR_DELETE:

                // The message follows the type saved at request time: COMPUTER_LOGIN, LOGIN_ITEM,
                // or any other non-null type. A null type shows no dialog.
                if (null != authenticatorTypeDelete && authenticatorTypeDelete.equals(LoginType.COMPUTER_LOGIN.name())) {
                    SuccessDialog.getInstance(activity, activity.getString(R.string.PC_LOGIN_DELETED_TEXT), new LoginServicesRemoveDataToastShow(activity));

                } else if (null != authenticatorTypeDelete && authenticatorTypeDelete.equals(LoginType.LOGIN_ITEM.name())) {
                    SuccessDialog.getInstance(activity, activity.getString(R.string.LOGIN_ITEM_DELETED_TEXT),
                            new AuthenticatorRemoveDataToastShow(activity, authenticatorTypeDelete, requestType));

                } else if (null != authenticatorTypeDelete) {
                    SuccessDialog.getInstance(activity, activity.getString(R.string.AUTHENTICATOR_DELETED_TEXT),
                            new AuthenticatorRemoveDataToastShow(activity, authenticatorTypeDelete, requestType));
                }
                break;

            case AUTHENTICATOR_DROPBOX_ADD: {

                MainResponse res = getResponse(result, RestAuthenticator.ResponseAdd.getType());
                Authenticator authenticatorDB = ((RestAuthenticator.ResponseAdd) res.getData());
                authenticatorDB.setKey(authenticatorDB.getKey());
                Engine.getInstance().AddDialogAuthenticator(authenticatorDB);
                // After storing the authenticator, two-step setup continues in the web page held
                // by getWebView.
                Engine.getInstance().enableTwoStepDropbox(activity, this.getWebView());

                if (authenticatorDB.getIsMerged()) {

                    SuccessDialog.getInstance(activity, activity.getString(R.string.AUTHENTICATOR_TO_LOGIN_ITEM_MSG),
                            new AuthenticatorAddedShow(activity, authenticatorDB));
                } else {
                    SuccessDialog.getInstance(activity, activity.getString(R.string.AUTHENTICATOR_ADDED_TEXT),
                            new AuthenticatorAddedShow(activity, authenticatorDB));
                }
                break;
            }

            case AMAZON_AUTHENTICATOR_ADD: {

                MainResponse res = getResponse(result, RestAuthenticator.ResponseAdd.getType());
                Authenticator authenticatorAmazon = ((RestAuthenticator.ResponseAdd) res.getData());
                authenticatorAmazon.setKey(authenticatorAmazon.getKey());
                Engine.getInstance().AddDialogAuthenticator(authenticatorAmazon);
                // Two-step setup continues in the web page before the dialog; the non-merged text
                // includes the app name.
                Engine.getInstance().enableTwoStepAmazon(activity, this.getWebView());

                if (authenticatorAmazon.getIsMerged()) {

                    SuccessDialog.getInstance(activity, activity.getString(R.string.AUTHENTICATOR_TO_LOGIN_ITEM_MSG),
                            new AuthenticatorAddedShow(activity, authenticatorAmazon));
                } else {
                    SuccessDialog.getInstance(activity, activity.getString(R.string.AUTHENTICATOR_SUCCESSFULL, authenticatorAmazon.getAppName()),
                            new AuthenticatorAddedShow(activity, authenticatorAmazon));
                }
                break;
            }

            case AUTHENTICATOR_AWS_ADD:
            case AUTHENTICATOR_SLACK_ADD: {

                // These two add types share the same handling, and the non-merged text includes
                // the app name.
                MainResponse res = getResponse(result, RestAuthenticator.ResponseAdd.getType());
                Authenticator authenticatorResult = ((RestAuthenticator.ResponseAdd) res.getData());
                authenticatorResult.setKey(authenticatorResult.getKey());
                Engine.getInstance().AddDialogAuthenticator(authenticatorResult);

                if (authenticatorResult.getIsMerged()) {
                    SuccessDialog.getInstance(activity, activity.getString(R.string.AUTHENTICATOR_TO_LOGIN_ITEM_MSG),
                            new AuthenticatorAddedShow(activity, authenticatorResult));
                } else {
                    SuccessDialog.getInstance(activity, activity.getString(R.string.AUTHENTICATOR_SUCCESSFULL, authenticatorResult.getAppName()),
                            new AuthenticatorAddedShow(activity, authenticatorResult));
                }
                break;
            }

            case AUTHENTICATOR_GITHUB_ADD: {

                MainResponse res = getResponse(result, RestAuthenticator.ResponseAdd.getType());
                Authenticator authenticatorResultGithub = ((RestAuthenticator.ResponseAdd) res.getData());
                authenticatorResultGithub.setKey(authenticatorResultGithub.getKey());
                Engine.getInstance().AddDialogAuthenticator(authenticatorResultGithub);

                if (authenticatorResultGithub.getIsMerged()) {
                    SuccessDialog.getInstance(activity, activity.getString(R.string.AUTHENTICATOR_TO_LOGIN_ITEM_MSG),
                            new AuthenticatorAddedShow(activity, authenticatorResultGithub));
                } else {
                    SuccessDialog.getInstance(activity, activity.getString(R.string.GITHUB_AUTHENTICATOR_SUCCESSFULL),
                            new AuthenticatorAddedShow(activity, authenticatorResultGithub));
                }
                break;
            }

            case AUTHENTICATOR_EVERNOTE_ADD: {

                MainResponse res = getResponse(result, RestAuthenticator.ResponseAdd.getType());
                Authenticator authenticatorEvernote = ((RestAuthenticator.ResponseAdd) res.getData());
                authenticatorEvernote.setKey(authenticatorEvernote.getKey());
                Engine.getInstance().AddDialogAuthenticator(authenticatorEvernote);
                // Two-step setup continues in the web page before the dialog.
                Engine.getInstance().enableTwoStepEvernote(activity, this.getWebView());

                if (authenticatorEvernote.getIsMerged()) {

                    SuccessDialog.getInstance(activity, activity.getString(R.string.AUTHENTICATOR_TO_LOGIN_ITEM_MSG),
                            new AuthenticatorAddedShow(activity, authenticatorEvernote));
                } else {
                    SuccessDialog.getInstance(activity, activity.getString(R.string.EVERNOTE_AUTHENTICATOR_SUCCESSFULL),
                            new AuthenticatorAddedShow(activity, authenticatorEvernote));
                }
                break;
            }

            case AUTHENTICATOR_UPDATE_DISPLAY_NAME:
                // Display-name changes are only forwarded to the listener.
                if (context instanceof XmppResponseListener) {
                    XmppResponseListener responseListener = (XmppResponseListener) context;
                    responseListener.onXmppMessageReceived(result, mainResponse);
                }
                break;

            case AUTHENTICATOR_UPDATE: {
                // On the remove-data screen, the dialog's action gets the delete type and request
                // type. Elsewhere the activity finishes after the dialog. LOGIN_ITEM picks the
                // login-item text in both places.
                if (activity instanceof SettingsRemoveDataActivity) {

                    if (authenticatorTypeUpdated != null && authenticatorTypeUpdated.equals(LoginType.LOGIN_ITEM.name())) {
                        SuccessDialog.getInstance(activity, activity.getString(R.string.LOGIN_ITEM_UPDATED_TEXT),
                                new AuthenticatorRemoveDataToastShow(activity, authenticatorTypeDelete, requestType));
                    } else {
                        SuccessDialog.getInstance(activity, activity.getString(R.string.AUTHENTICATOR_DELETED_TEXT),
                                new AuthenticatorRemoveDataToastShow(activity, authenticatorTypeDelete, requestType));
                    }
                } else {
                    if (authenticatorTypeUpdated != null && authenticatorTypeUpdated.equals(LoginType.LOGIN_ITEM.name())) {
                        SuccessDialog.getInstance(activity, activity.getString(R.string.LOGIN_ITEM_UPDATED_TEXT), new FinishActivityAfterSuccessShow(activity));
                    } else {
                        SuccessDialog.getInstance(activity, activity.getString(R.string.AUTHENTICATOR_UPDATED_TEXT), new FinishActivityAfterSuccessShow(activity));
                    }
                }
                break;
            }

            case AUTHENTCATOR_VALIDATE: {

                // The one-time code is computed for the saved URL, copied to the clipboard and
                // announced with a toast. The URL is then opened when not null. The context must
                // be a BaseActivity.
                String validated = Engine.getInstance().getOTPAuth(authServiceUrl);

                ((BaseActivity) context).CopyTextToClipboard(validated);
                Toast.makeText(context.getApplicationContext(), context.getResources().getString(R.string.AUTHENTICATOR_CODE_COPIED), Toast.LENGTH_SHORT).show();
                if (null != authServiceUrl)
                    ((BaseActivity) context).OpenUrlInBrowser(authServiceUrl);

                break;
            }

            case PHONE_RECOVERY: {

                // The phone field is replaced by the parsed recovery response. Only DELETE_NUMBER
                // shows anything: the message names the new recovery number when the database
                // still has one, and otherwise says there is none.
                phone = (RestRecovery.Response) getResponse(result, RestRecovery.Response.getType()).getData();
                switch (RecoveryConfirmationStatus.getStatus(recoveryAction)) {

                    case RESEND_VERIFICATION_CODE:
                        break;

                    case DELETE_NUMBER:

                        Engine.getInstance().setPhone(phone);
                        Phone recovery = DBController.getRecoveryPhone(context);

                        SuccessDialog.getInstance(activity, recovery != null ? context.getResources()
                                        .getString(R.string.MOBILE_NUMBER_DELETED_WITH_NEWRECOVERY_TEXT, recovery.getPhoneNumber()) :
                                        context.getResources().getString(R.string.MOBILE_NUMBER_DELETED_WITHOUT_NEWRECOVERY_TEXT),
                                new DeleteNumberSuccessClick(activity));
                        break;

                    default:
                        break;
                }
                break;
            }

            case COMPUTER_DESKTOP_INSTANT_LOGIN:

                SuccessDialog.getInstance(activity, activity.getString(R.string.COMPUTERCONNECTOR_INSTANTLOGIN_SUCCEED_TEXT),
                        new ComputerLoginSuccShow(activity));
                break;

            case WEB_INSTANT_LOGIN:
            case COMPANY_ACCOUNTS_INSTANT_LOGGER: {

                // Both the username source and the text depend on the account and the activity.
                // Computer names are shown in upper case, and handleW2ALogin runs afterwards in
                // both branches.
                final Account currentAccount = Engine.getInstance().getCurrentAccount();

                if (currentAccount != null &&
                        currentAccount.getIlRequiresComputer(context)) {
                    Engine.getInstance().setOtpCode(activity.getApplicationContext());

                    String userName = "";
                    // Other activities must be AuthenticatorDetailedActivity, or the cast throws.
                    if (activity instanceof MenuScreenActivity || activity instanceof CaptureActivity) {
                        userName = Engine.getInstance().getCurrentAccount().getUsername();
                    } else {
                        userName = ((AuthenticatorDetailedActivity) activity).getUserName();
                    }

                    String computerName = Engine.getInstance().getActiveDirectoryComputer().getComputerName().toUpperCase();
                    String logginInfo = activity.getString(R.string.AD_COMPUTERLOGIN_SUCCEED_TEXT, userName, computerName);

                    // Inside this branch getIlRequiresComputer already returned true, so this
                    // check also passes and the message naming only the computer is the one shown.
                    if (Engine.getInstance().getCurrentAccount().getIlRequiresComputer(context)) {
                        logginInfo = activity.getString(R.string.THINRDP_INSTANTLOGIN_SUCCESSFUL, computerName);
                    } else if (Engine.getInstance().getCurrentAccount().getLoginRequiresPassword(context)) {
                        logginInfo = activity.getString(R.string.TSPLUS_INSTANTLOGIN_SUCCESSFUL, userName);
                    }

                    SuccessDialog.getInstance(activity, logginInfo, new ComputerLoginSuccShow(activity));

                } else {
                    Engine.getInstance().setOtpCode(activity.getApplicationContext());
                    SuccessDialog.getInstance(activity, activity.getString(R.string.INSTANT_LOGIN_SUCCESS),
                            new ComputerLoginSuccShow(activity));
                }
                handleW2ALogin(activity);

                break;
            }

            case VERIFICATION_CONFIRMATION:
                Engine.getInstance().setOtpCode(activity.getApplicationContext());
                SuccessDialog.getInstance(activity, activity.getString(R.string.SUCCESSFULLY_COMPLETED), new InstantRegistrationSuccessShow(activity));
                break;

            case COMPUTER_ACCOUNT_INSTANT_LOGIN: {

                // Accounts that do not need a computer get the returned computer name saved as an
                // ActiveDirectoryComputer row.
                RestComputerLogin.CompanyAccountInstantLoginResponse complAccountInstantResponse =
                        (RestComputerLogin.CompanyAccountInstantLoginResponse) getResponse(result, RestComputerLogin.CompanyAccountInstantLoginResponse.getType()).getData();
                Account currentAccount = Engine.getInstance().getCurrentAccount();

                if (currentAccount != null &&
                        !currentAccount.getIlRequiresComputer(context)) {
                    ActiveDirectoryComputer computer = new ActiveDirectoryComputer(null, currentAccount.getAccId(), currentAccount.getAppKey(),
                            complAccountInstantResponse.getComputerName(), false);
                    DBController.addActiveDirectoryComputer(context.getApplicationContext(), computer);
                }

                SuccessDialog.getInstance(activity, activity.getString(R.string.COMPUTER_LOGIN_SUCCESS,
                        Engine.getInstance().getUsernameForlogin()), new ComputerLoginSuccShow(activity));
                break;
            }

            case COMPUTER_AUTHENTICATOR_INSTANT_LOGIN:
                Engine.getInstance().setOtpCode(activity.getApplicationContext());
                SuccessDialog.getInstance(activity, activity.getString(R.string.COMPUTER_LOGIN_SUCCESS,
                        Engine.getInstance().getUsernameForlogin()), new ComputerLoginSuccShow(activity));
                break;

            case COMPUTER_AUTHENTICATOR_REMOTE_LOGIN: {

                String userName = "";
                // The username comes from the menu screen or, for any other activity, from
                // AuthenticatorDetailedActivity.
                if (activity instanceof MenuScreenActivity) {
                    userName = ((MenuScreenActivity) activity).getAuthUserName();
                } else {
                    userName = ((AuthenticatorDetailedActivity) activity).getUserName();
                }
                SuccessDialog.getInstance(activity, activity.getString(R.string.PERSONAL_COMPUTERLOGIN_SUCCEED_TEXT, userName),
                        new ComputerLoginSuccShow(activity));
                break;
            }

            case COMPUTER_AUTHENTICATOR_REMOTE_LOCK:

                SuccessDialog.getInstance(activity, activity.getString(R.string.PERSONAL_COMPUTERLOCK_SUCCEED_TEXT,
                        Engine.getInstance().getAuthenticator().getUsername()));
                break;

            case COMPUTER_ACCOUNT_REMOTE_LOGIN: {

                String userNamedata = "";
                if (activity instanceof MenuScreenActivity || activity instanceof CaptureActivity) {
                    userNamedata = Engine.getInstance().getCurrentAccount().getUsername();
                } else {
                    userNamedata = ((AuthenticatorDetailedActivity) activity).getUserName();
                }

                // The text is chosen in order: needs-computer first, then needs-password, else the
                // default with username and computer name.
                String computerName = Engine.getInstance().getActiveDirectoryComputer().getComputerName().toUpperCase();
                String logginInfo = activity.getString(R.string.AD_COMPUTERLOGIN_SUCCEED_TEXT, userNamedata, computerName);

                if (Engine.getInstance().getCurrentAccount().getIlRequiresComputer(context)) {
                    logginInfo = activity.getString(R.string.THINRDP_INSTANTLOGIN_SUCCESSFUL, computerName);
                } else if (Engine.getInstance().getCurrentAccount().getLoginRequiresPassword(context)) {
                    logginInfo = activity.getString(R.string.TSPLUS_INSTANTLOGIN_SUCCESSFUL, userNamedata);
                }

                SuccessDialog.getInstance(activity, logginInfo, new ComputerLoginSuccShow(activity));
                handleW2ALogin(activity);

                break;
            }

            case COMPUTER_ACCOUNT_REMOTE_LOCK:
                // The computer name comes from Engine's saved login computer name, in upper case.
                SuccessDialog.getInstance(activity, activity.getString(R.string.AD_COMPUTERLOCK_SUCCEED_TEXT,
                                Engine.getInstance().getCurrentAccount().getUsername(), Engine.getInstance().getComLoginComName().toUpperCase()));
                break;

            case MASTER_DEVICE_SETTER: {
                // The current screen finishes, and a new Connection on the same context fetches
                // the device list with its own progress dialog.
                SuccessDialog.getInstance(activity, activity.getString(R.string.OPERATION_SUCCEED_TEXT_1));

                ((Activity) context).finish();
                Connection connection = new Connection(context);
                connection.showDialog(RequestType.DEVICE_GET_ALL);
                connection.execute(RequestType.DEVICE_GET_ALL.name());
                break;
            }

            case COMPANY_MANUAL_REGISTRATION:
                if (context instanceof XmppResponseListener) {
                    XmppResponseListener xmppResponseListener = (XmppResponseListener) context;
                    xmppResponseListener.onXmppMessageReceived(result, mainResponse);
                }
                break;

            case COMPUTER_MANAGE_AUTO_LOGIN:
                // Shows success and forwards the answer.
                SuccessDialog.getInstance(activity, activity.getString(R.string.OPERATION_SUCCEED_TEXT_1));

                handleXmppMessageListener(context, result, mainResponse);
                break;

            case SECURITY_QUESTION_AND_ANSWER_SETTER:

                SuccessDialog.getInstance(activity, activity.getString(R.string.OPERATION_SUCCEED_TEXT_1),
                        new RecoveryQuestionAnswerSuccessSave(activity));
                break;

            case SECURITY_QUESTION_REMOVER:
                SuccessDialog.getInstance(activity, activity.getString(R.string.OPERATION_SUCCEED_TEXT_1),
                        new RecoveryQuestionAnswerSuccessDisable(activity));
                break;

            case SEND_SMS_IMMEDIATELY:
                SuccessDialog.getInstance(activity, activity.getString(R.string.OPERATION_SUCCEED_TEXT_1));
                break;

            case CANCEL_SETUP_RECOVERY: {

                // The settings recovery screen clears Engine's phone, and other screens store the
                // response. The follow-up action depends on whether the screen is the
                // setup-recovery activity or the phone is now null.
                phone = (RestRecovery.Response) getResponse(result, RestRecovery.Response.getType()).getData();

                if (context instanceof SettingsRecoveryActivity) {
                    Engine.getInstance().setPhone(null);
                } else {
                    Engine.getInstance().setPhone(phone);
                }

                if (activity.getLocalClassName().equals(SETUP_RECOVERY_ACTIVITY_NAME) || Engine.getInstance().getPhone() == null) {
                    SuccessDialog.getInstance(activity, activity.getString(R.string.MOBILE_NUMBER_ACTIONCANCELLED_TEXT),
                            new RecoverySetupStartSuccShow(activity));
                } else {
                    SuccessDialog.getInstance(activity, activity.getString(R.string.MOBILE_NUMBER_ACTIONCANCELLED_TEXT),
                            new RecoveryMobileDelVerificationCode(activity));
                }
                break;
            }

            case RECOVERY_REMOVER:

                SuccessDialog.getInstance(activity, context.getString(R.string.RECOVERY_REMOVED_TEXT),
                        new RemoveRecoverySuccessClick(activity));
                break;

            case SETUP_RECOVERY: {

                // The returned phone becomes Engine's current phone before the confirmation
                // dialog.
                phone = (RestRecovery.Response) getResponse(result, RestRecovery.Response.getType()).getData();
                Engine.getInstance().setPhone(phone);
                SuccessDialog.getInstance(activity, activity.getString(R.string.RECOVERY_SETUPRECOVERY_CONFIRMATIONCODE_SENT),
                        new RecoverySetupStartSuccShow(activity));

                break;
            }

            case CHANGE_RECOVERY_REMAINDER:
                // The context must implement RecoveryListener.
                SuccessDialog.getInstance(activity, activity.getString(R.string.RECOVERY_REMINDER_SWITCHEDON_TEXT));
                ((RecoveryListener) context).setOnRecoveryReminderChange();
                break;

            case RECOVERY_VERIFICATION_CODE_RESENDER:
                SuccessDialog.getInstance(activity, activity.getString(R.string.MOBILE_NUMBER_VERIFICATION_CODE_SENT_TEXT));
                break;

            case TURN_OFF_RECOVERY:
                // Engine gets the phone field, which is still the object given to the constructor.
                Engine.getInstance().setPhone(phone);
                SuccessDialog.getInstance(activity, context.getString(R.string.RECOVERY_TURNEDOFF_TEXT),
                        new TurnOffRecoveryDialogClick(activity));
                break;

            case LOCKER_DELETE: {

                SuccessDialog.getInstance(activity, activity.getString(R.string.OPERATION_SUCCEED_TEXT_1));
                // Returns to the locker list with CLEAR_TOP.
                Intent int01 = new Intent(activity, LockerActivity.class);
                int01.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                activity.startActivity(int01);
                activity.overridePendingTransition(R.anim.push_left_out, R.anim.push_left_in);
                break;
            }

            case LOCKER_ADD:
            case LOCKER_EDIT: {

                // Shows success and forwards the answer. From the note screen, it goes back to the
                // locker list.
                SuccessDialog.getInstance(activity, activity.getString(R.string.OPERATION_SUCCEED_TEXT_1));
                handleXmppMessageListener(context, result, mainResponse);
                if (activity instanceof LockerNoteActivity) {
                    Intent i = new Intent(activity, LockerActivity.class);
                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    activity.startActivity(i);
                }
                break;
            }

            case LOCKER_SYNC:

                // Clears the locker-deleted flag after the answer is forwarded.
                SuccessDialog.getInstance(activity, activity.getString(R.string.TURN_ON_ONLINE_LOCKER_SUCCESS_MSG));
                handleXmppMessageListener(context, result, mainResponse);
                Engine.getInstance().setIsLockerDataDeleted(false);
                break;

            case LOCKER_SETTINGS:

                SuccessDialog.getInstance(activity, activity.getString(R.string.TURN_OFF_ONLINE_LOCKER_SUCCESS_MSG));
                handleXmppMessageListener(context, result, mainResponse);
                break;

            case PUSH_LOGIN_APPROVAL:

                // The success text names the username saved in Engine for the login.
                SuccessDialog.getInstance(activity,  activity.getString(R.string.PUSH_LOGIN_SUCCESS, Engine.getInstance().getUsernameForlogin()));
                break;

            case PUSH_LOGIN_REJECTED:

                SuccessDialog.getInstance(activity,  activity.getString(R.string.OPERATION_REJECTED_MSG));
                break;

            case DEVICE_MANAGE_PUSH_LOGIN: {

                // Devices are read from the database, which already has this answer's revisions,
                // and passed on the UI thread. The activity must implement
                // DeviceManagePushLoginInterface.
                final List devices = DBController.getAllDevices(context);
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ((DeviceManagePushLoginInterface) activity).onSuccessManagePushLogin(devices);
                    }
                });
                break;
            }

            case PUBLIC_SERVICES_GETTER:
            case PUBLIC_SERVICES_GET_UPDATE: {

                // Same storing as the no-screen path in handle(), except that each service's
                // database change runs on the UI thread.
                JSONObject jsonObject = new JSONObject(result);
                RestPublicServices.Response publicServiceRes = getGson().fromJson(jsonObject.getString("data"),
                        RestPublicServices.Response.class);

                final ArrayList<PublicServices> publicServicerLster = (ArrayList<PublicServices>) publicServiceRes.getPublicServices();
                for (int i = 0; i < publicServicerLster.size(); i++) {

                    final PublicServices pubService = new PublicServices(publicServicerLster.get(i).getAuthenticatorId(),
                            publicServicerLster.get(i).getAuthName(), publicServicerLster.get(i).getServiceId(),
                            publicServicerLster.get(i).getIconSet(), publicServicerLster.get(i).getIconSetVersion(),
                            publicServicerLster.get(i).getServiceDetailsRegex(), publicServicerLster.get(i).getSsoAndroidInstructions(),
                            publicServicerLster.get(i).getSso(), publicServicerLster.get(i).getSupport2fa(),
                            publicServicerLster.get(i).getUpdateTime());
                    final PublicServices tmpPublicService = DBController.getPublicServiceByTypeName(publicServicerLster.get(i).getServiceId(), context);
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            if (null != tmpPublicService) {
                                if (null != pubService && pubService.getIconSetVersion() > tmpPublicService.getIconSetVersion()) {
                                    pubService.deleteImage(context);
                                }
                            }
                            pubService.deletePublicServiceBeforeUpdate(pubService.getServiceId(), context);
                            pubService.addToDatabase(context);
                        }
                    });
                }
                break;
            }

            case PASSWORD_MANAGER_ADD: {
                MainResponse res = getResponse(result, RestAuthenticator.ResponseAdd.getType());
                Authenticator authLoginItem = ((RestAuthenticator.ResponseAdd) res.getData());

                // A merged result shows the message for a login item joined to an authenticator.
                if (authLoginItem.getIsMerged()) {
                    SuccessDialog.getInstance(activity, activity.getString(R.string.LOGIN_ITEM_TO_AUTHENTICATOR_MSG),
                            new AuthenticatorAddedShow(activity, authLoginItem));
                } else {
                    SuccessDialog.getInstance(activity, activity.getString(R.string.LOGIN_ITEM_ADDED_TEXT),
                            new PasswordManagerAddedshow(activity, authLoginItem));
                }
                break;
            }

            case SERVICE_ACCOUNTPASSWORD_RETRIEVER: {

                // Parsed as a password-retriever response before forwarding, so the listener
                // receives typed data.
                MainResponse result2 = getResponse(result, PasswordRetriever.Response.getType());
                handleXmppMessageListener(context, result, result2);
                break;
            }

            default:
                break;
        }
    }

    /**
     * True for any non-null, non-empty security question.
     */
    private boolean hasQuestion(RestActivation.Response data) {
        return data.getSecurityQuestion() != null && data.getSecurityQuestion().length() > 0;
    }

    /**
     * Shows an error dialog with a red title and the given message. Its OK button calls
     * dismissDialog(requestType), which acts on the shared progress dialog field.
     */
    public void showDialog(Activity activity, String message) {

        Dialog mDialog = new Dialog(activity);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mDialog.setCanceledOnTouchOutside(false);

        mDialog.setContentView(R.layout.general_dialog);
        TextView title = (TextView) mDialog.findViewById(R.id.title_lbl);
        title.setText(R.string.ERROR_TEXT);
        TextView text = (TextView) mDialog.findViewById(R.id.textViewRecoveryWarning);
        text.setText(message);

        GradientDrawable bgShape = (GradientDrawable) context.getResources().getDrawable(R.drawable.gradient_box_layout);
        bgShape.setColor(context.getResources().getColor(R.color.dark_red));
        View titleLayout = mDialog.findViewById(R.id.layout_title);
        titleLayout.setBackgroundDrawable(bgShape);

        Button ok = (Button) mDialog.findViewById(R.id.button_yes);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissDialog(requestType);
            }
        });

        mDialog.show();
    }

    /**
     * After 300 ms on the main thread, closes the progress dialog. If the login came from a
     * web-to-app call, it clears that flag and the barcode content and moves the task to the back.
     */
    private void handleW2ALogin(final Activity activity) {

        Handler mMainThreadHandler = new Handler(Looper.getMainLooper());
        mMainThreadHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                dismissDialog(requestType);

                if (Engine.getInstance().isWeb2AppCall()) {

                    Engine.getInstance().setIsWeb2AppCall(false);
                    Engine.getInstance().setBarcodeContent(null);

                    activity.moveTaskToBack(true);
                }
            }
        }, 300);
    }
}
