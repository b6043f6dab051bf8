/*
 * Base screen that the app's screens extend. On create it loads the SQLCipher native libraries,
 * applies the saved language, handles any push-notification extras, registers a Bluetooth state
 * receiver and may start a custom-app request. On resume it reapplies the language, claims the
 * static activity field and the BLE controller's activity, and consumes barcode, otpauth or
 * SMS-verification content waiting in Engine. Static helpers called from outside any screen route
 * results to currentActivity or to the static activity, posting view work to the UI thread. It
 * also offers dp/px conversion, clipboard copying, dialog-fragment display and left-to-right
 * swipe-back navigation.
 */
package com.fenvedex.saaspass;

import android.app.Dialog;
import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.gesture.Gesture;
import android.gesture.GestureOverlayView;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.ClipboardManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.rennora.fenvedex.client.eventbased.FenveDexService;
import com.fenvedex.saaspass.controlers.BarcodeStringProcessor;
import com.fenvedex.saaspass.controlers.CertificateSigner;
import com.fenvedex.saaspass.controlers.Connection;
import com.fenvedex.saaspass.controlers.CustomAppController;
import com.fenvedex.saaspass.controlers.DialogControler;
import com.fenvedex.saaspass.controlers.Engine;
import com.fenvedex.saaspass.controlers.SPController;
import com.fenvedex.saaspass.controlers.TranslationCtrl;
import com.fenvedex.saaspass.controlers.pushnotifications.SPNotification;
import com.fenvedex.saaspass.controlers.pushnotifications.SPNotificationFactory;
import com.fenvedex.saaspass.db.DBController;
import com.fenvedex.saaspass.dialogs.WarningDialog;
import com.fenvedex.saaspass.dialogs.WarningPendingDialog;
import com.fenvedex.saaspass.enums.BLEListType;
import com.fenvedex.saaspass.enums.PushNotificationEnum;
import com.fenvedex.saaspass.enums.RequestType;
import com.fenvedex.saaspass.enums.ResponseCodes;
import com.fenvedex.saaspass.interfaces.SwipeLeftInterface;
import com.fenvedex.saaspass.model.Account;
import com.fenvedex.saaspass.model.BLEComputerLocl;
import com.fenvedex.saaspass.model.xmpp.responses.MainResponse;
import com.fenvedex.saaspass.services.BLEController;
import com.fenvedex.saaspass.util.BleUtil;
import com.fenvedex.saaspass.util.Constant;
import com.fenvedex.saaspass.xmpp.ChatCtrl;

import java.net.ConnectException;
import java.util.ArrayList;
import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;

public class BaseActivity extends TimeOutBaseActivity implements SwipeLeftInterface, GestureOverlayView.OnGesturePerformedListener{
    /**
     * Overlay that onSwipeView attaches this activity to; a subclass must assign it before calling
     * onSwipeView, which uses it without a null check.
     */
    public GestureOverlayView gesture;
    /**
     * Holds the Connection whose add-authenticator progress dialog handleOtpAuthSchemeContent
     * opened; the next onResume dismisses that dialog and clears the field.
     */
    private Connection connection;
    /**
     * Static and shared by every screen: each onCreate and onResume overwrites it, so it refers to
     * the most recently created or resumed instance, and the static helpers below act on it rather
     * than on a passed-in screen.
     */
    public static BaseActivity activity;
    public static final String ACTION_WEAR_PIN_SYNC       = "com.fenvedex.saaspass.action.ACTION_WEAR_PIN_SYNC";

    public static final int ACTIVITY_RESULT_CHANGED_PROFILE_PERSONAL_INFO = 1000;
    public static final int ACTIVITY_RESULT_CHANGED_PROFILE_EDUCATIONS = 1001;
    public static final int ACTIVITY_RESULT_CHANGED_PROFILE_SOCIAL_INFO = 1002;
    public static final int ACTIVITY_RESULT_CHANGED_PROFILE_SKILLS_INFO = 1003;
    public static final int ACTIVITY_RESULT_CHANGED_PROFILE_INTERESTS_INFO = 1004;
    public static final int ACTIVITY_RESULT_CHANGED_PROFILE_PROFESSIONS_INFO = 1005;
    public static final int ACTIVITY_RESULT_CHANGED_PROFILE_EXTENDED_INFO = 1006;

    /**
     * Intent extra; when true and the Bluetooth white list is empty, onCreate flags the BLE
     * controller's dialog as waiting to be displayed.
     */
    public static final String EXTRA_BLE_FROM_NOTIFICATION = "EXTRA_BLE_FROM_NOTIFICATION";
    /**
     * Set from the launching intent in handlePushNotification and reset to false on every onPause.
     */
    private boolean isPushNotification;

    private List<Account> accountsByAppkey = new ArrayList<Account>();

    private static WarningDialog pushLogin;

    /**
     * Read once from the EXTRA_IS_FROM_TOP_ACTIVITY extra in onCreate.
     */
    private boolean isFromTopActivity;
    /**
     * Static, so one value is shared by every screen instance.
     */
    public static boolean isEditForms;

    private static ChatCtrl chatCtrl;

    public static boolean isEditForms() {
        return isEditForms;
    }

    public static void setIsEditForms(boolean isEditForms) {
        BaseActivity.isEditForms = isEditForms;
    }

    /**
     * Pushes a finished sync to whichever screen is current; the type and response arguments are
     * not read. For the menu screen the list data is refreshed on the calling thread, then the
     * views on the UI thread. For the push-login screen the device list is read from the database
     * on the calling thread and handed over on the UI thread. Each Runnable repeats the instanceof
     * check because currentActivity may change before the posted work runs.
     */
    public static void updateMenuScreen(final String type, final MainResponse response) {
        if(currentActivity instanceof MenuScreenActivity) {
            ((MenuScreenActivity)currentActivity).updateListData();
            currentActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if(currentActivity instanceof MenuScreenActivity)
                        ((MenuScreenActivity)currentActivity).updateViewOnSync();
                }
            });
        }
        if(currentActivity instanceof PushLoginActivity) {
            final List devices = DBController.getAllDevices(currentActivity.getApplicationContext());
            currentActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if(currentActivity instanceof PushLoginActivity)
                        ((PushLoginActivity)currentActivity).onSuccessManagePushLogin(devices);
                }
            });
        }
    }

    /**
     * Returns without action when the response, type or result is null. A failed result has its
     * numeric code mapped through ResponseCodes.getById and goes to Connection's static error
     * handler. A successful result is passed, with its JSON, to a new Connection bound to
     * currentActivity for type-specific handling.
     */
    public static void executeErrorCodes(MainResponse response, RequestType type) {
        if(response == null || type == null) {
            return;
        }
        if(response.getResult() == null) {
            return;
        }
        if(!response.getResult().isSuccess()) {
            ResponseCodes code = ResponseCodes.getById(response.getResult().getCode());
            Connection.handleErrorResponse(currentActivity,code, response.getResult().getMessage(), type);
        } else {
            new Connection(currentActivity).handle(currentActivity.getApplicationContext(), type, response.getJson(), response);
        }
    }

    /**
     * A null message is ignored. If the last screen is the PIN screen and no login has happened, a
     * push login is shown at once only when the PIN is not required for push login and a key is
     * loaded. Otherwise the message details are stored as extras and the method returns. In all
     * other cases the notification dialog is shown only while the app is in the foreground. Any
     * exception on that last path is printed and swallowed.
     */
    public static void showMessage(Context context, String message, String dmdId, String typeString, String title, int notificationId, Boolean isVisibleLogin) {
        if (message == null){
            return;
        }else{
            if (activity instanceof EnterPinActivity) {
                if (!Engine.IS_LOGIN) {
                    // On this path typeString must be non-null, since equals is called on it
                    // directly.
                    if (typeString.equals(PushNotificationEnum.PUSH_LOGIN_NOTIFICATION.getCode())) {
                        if (!Engine.getInstance().isAskPinForPushLogin(context)) {
                            if (Engine.getInstance().getCkey() != null) {
                                // The tray entry whose id the launching intent carried (0 when
                                // absent) is removed before the in-app dialog takes its place.
                                cancelNotification(activity.getApplicationContext(), activity.getIntent().getIntExtra("NOTIFICATION_ID", 0));
                                SPNotificationFactory factory = new SPNotificationFactory();
                                SPNotification notification = factory.getNotification(activity, typeString, message, title, dmdId, notificationId, isVisibleLogin);
                                notification.showDialog();
                                return;
                            }
                        }
                    }
                    // The outer check already holds here, so this branch runs: the details are
                    // written onto the PIN screen's current intent as extras, and no new activity
                    // is started.
                    if (activity instanceof EnterPinActivity) {
                        Intent intent = new Intent(activity, EnterPinActivity.class);
                        activity.getIntent().addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                        activity.getIntent().putExtra("EXTRA_DMD_ID", dmdId);
                        activity.getIntent().putExtra("EXTRA_SHORT_MESSAGE", message);
                        activity.getIntent().putExtra("EXTRA_TYPE", typeString);
                        activity.getIntent().putExtra("EXTRA_TITLE", title);
                        activity.getIntent().putExtra("EXTRA_REQUIRESFP", isVisibleLogin);
                        activity.getIntent().putExtra("isFromMainActivity", true);
                        activity.getIntent().setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    } else {
                        Intent intent = new Intent(activity, EnterPinActivity.class);
                        activity.getIntent().addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                        activity.getIntent().putExtra("EXTRA_DMD_ID", dmdId);
                        activity.getIntent().putExtra("EXTRA_SHORT_MESSAGE", message);
                        activity.getIntent().putExtra("EXTRA_TYPE", typeString);
                        activity.getIntent().putExtra("EXTRA_TITLE", title);
                        activity.getIntent().putExtra("EXTRA_REQUIRESFP", isVisibleLogin);
                        activity.getIntent().putExtra("isFromMainActivity", true);
                        activity.getIntent().setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        activity.finish();
                        activity.startActivity(intent);
                    }
                    return;
                }
            }
            try {
                // Nothing is shown while the application is in the background; the system
                // notification stays as the only signal.
                if (BaseActivity.activity != null) {
                    boolean isAppInBackground = Engine.isApplicationSentToBackground(Engine.getInstance().getContext());
                    if (!isAppInBackground) {
                        cancelNotification(activity.getApplicationContext(), activity.getIntent().getIntExtra("NOTIFICATION_ID", 0));
                        SPNotificationFactory factory = new SPNotificationFactory();
                        SPNotification notification = factory.getNotification(activity, typeString, message, title, dmdId, notificationId, isVisibleLogin);
                        notification.showDialog();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Cancels a posted notification by id; per NotificationManager, cancelling an id that is not
     * showing has no effect.
     */
    public static void cancelNotification(Context ctx, int notifyId) {
        String ns = Context.NOTIFICATION_SERVICE;
        NotificationManager nMgr = (NotificationManager) ctx.getSystemService(ns);
        nMgr.cancel(notifyId);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The SQLCipher native libraries must be loaded before any encrypted database access, such
        // as the white-list read just below.
        SQLiteDatabase.loadLibs(this);
        // requestWindowFeature only works before content is added, so it comes before
        // super.onCreate and any setContentView in a subclass.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        // Set before handlePushNotification, which reads the static field rather than this.
        activity = this;
        List<BLEComputerLocl> bleList = DBController.getBLEComputers(this, BLEListType.WHITE_LIST);
        if(getIntent().getBooleanExtra(EXTRA_BLE_FROM_NOTIFICATION,false)){
            if(bleList.size() == 0){
                if(BLEController.getInstance() != null){
                    BLEController.getInstance().setDialogWaitingForDisplay(true);
                }
            }
        }

        // The language is applied before handlePushNotification so that any dialog it builds uses
        // the chosen language.
        TranslationCtrl.setLanguage(TranslationCtrl.getCurrentLanguage(this),BaseActivity.this);
        handlePushNotification();
        IntentFilter filter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
        // Registered for every screen and unregistered in onDestroy, so each live screen has its
        // own receiver.
        registerReceiver(mReceiver, filter);
        isFromTopActivity = getIntent().getBooleanExtra("EXTRA_IS_FROM_TOP_ACTIVITY", false);
        final int mainActivityId = getIntent().getIntExtra("EXTRA_START_MAIN_ACTIVITY",-1);
        boolean isActivityForResult = getIntent().getBooleanExtra("isActivityForResult", false);
        // 100013: started to serve a custom app request
        if(mainActivityId == 100013) {
            // The custom app call runs on every screen except the PIN screen; the PIN screen also
            // runs it when it was started for a result.
            if (!(this instanceof EnterPinActivity)|| isActivityForResult) {
                handleCustomAppCall();
            }
        }
    }
    /**
     * Only acts when the layout contains imgBackBtn. The standard back arrow is tinted
     * blue_normal, hidden on the menu and PIN screens, and its click calls onBackPressed so
     * subclass overrides of back handling apply.
     */
    private void initBackButton() {
        ImageView imgBackBtn = (ImageView)findViewById(R.id.imgBackBtn);
        if (imgBackBtn != null) {
            Drawable backDrawable = ContextCompat.getDrawable(this,R.drawable.abc_ic_ab_back_material);
            backDrawable.setColorFilter(ContextCompat.getColor(this, R.color.blue_normal), PorterDuff.Mode.SRC_ATOP);
            imgBackBtn.setImageDrawable(backDrawable);
            imgBackBtn.setVisibility(backButtonIsVisible() ? View.VISIBLE : View.GONE);
            imgBackBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    BaseActivity.this.onBackPressed();
                }
            });
        }
    }

    private boolean backButtonIsVisible() {
        return !(this instanceof MenuScreenActivity) && !(this instanceof EnterPinActivity);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(mReceiver);
    }

    @Override
    public void onResume() {
        // The proximity notification id is read from Engine; its tray entry is cancelled once this
        // screen resumes.
        int proximityNotificationID = Engine.puhProximityID;
        TranslationCtrl.setLanguage(TranslationCtrl.getCurrentLanguage(this),BaseActivity.this);
        super.onResume();
        // A Connection left by handleOtpAuthSchemeContent has its dialog dismissed and is dropped
        // before a new pending link can create another.
        if(this.connection != null) {
            this.connection.dismissDialog(RequestType.AUTHENTICATOR_ADD);
            connection = null;
        }
        // Reclaims the static field, since another screen may have replaced it while this one was
        // paused.
        activity = this;
        if(BLEController.getInstance()!=null){
            BLEController.getInstance().setActivity(activity);
        }
        cancelNotification(getApplicationContext(), proximityNotificationID);
        // Each handler consumes pending content from Engine and returns early on the PIN screen,
        // so that content stays pending until a later screen resumes.
        handleBarcodeCodeContent();
        handleOtpAuthSchemeContent();
        handleSmsVerification();
        // Fingerprint setup for the PIN settings screen runs only when the BLE controller exists
        // and the service reports activation.
        if(BLEController.getInstance()!=null
                && FenveDexService.getInstance(this).isActivated()) {
            boolean showEnterPinAlso = this.getIntent().getBooleanExtra("isFromMainActivity",false);
            boolean isAfterActivation = this.getIntent().getBooleanExtra("EXTRA_AFTER_ACTIVATION",false);

            if (this instanceof SettingsPinActivity) {
                ((SettingsPinActivity) this).initFingerPrint();
            }
        }
    }

    /**
     * Runs only when otpauth content is pending, Constant.timeControl() is false and this is not
     * the PIN screen. It shows the add-authenticator dialog, then processes the link with
     * BarcodeStringProcessor (first flag true, second false) and clears it in Engine so a later
     * resume does not repeat it.
     */
    private void handleOtpAuthSchemeContent() {
        final String otpAuthContent = Engine.getInstance().getOtpAuthSchemeContent();
        if(otpAuthContent != null && otpAuthContent.length() > 0 && !Constant.timeControl()) {
            if(this instanceof EnterPinActivity) {
                return;
            }
            connection = new Connection(this);
            connection.showDialog(RequestType.AUTHENTICATOR_ADD);
            // Posted to the main looper with a 200 ms delay, so the processing runs after this
            // onResume has returned.
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    BarcodeStringProcessor barcodeProcessor = new BarcodeStringProcessor(true, false);
                    barcodeProcessor.processBarcode(BaseActivity.this, otpAuthContent);
                    Engine.getInstance().setOtpAuthSchemeContent(null);
                }
            }, 200);
        }
    }

    /**
     * Runs under the same conditions as the otpauth handler and sends a PHONE_VERIFY_SMS request
     * through a new Connection bound to the static activity, which onResume has just set to this.
     */
    private void handleSmsVerification() {
        String smsVerificationContent = Engine.getInstance().getSmsVerificationSchemeContent();
        if(smsVerificationContent != null && smsVerificationContent.length() > 0 && !Constant.timeControl()) {
            if(this instanceof EnterPinActivity) {
                return;
            }
            // The content is split on '/'; segment 2 is the phone and segment 3 the key. For
            // example, "a/b/5551234/k9" gives phone 5551234 and key k9. Fewer than four segments
            // throws ArrayIndexOutOfBoundsException.
            String phone = smsVerificationContent.split("\\/")[2];
            String key = smsVerificationContent.split("\\/")[3];
            Connection connection = new Connection(activity);
            connection.showDialog(RequestType.PHONE_VERIFY_SMS);
            connection.execute(RequestType.PHONE_VERIFY_SMS.name(), phone, key);
        }
    }

    /**
     * Besides non-empty content and timeControl() being false, Engine.ACTION_ON_WEB_2_APP must be
     * true. The call is marked as web-to-app before processing. The processor's two flags come
     * from the launching intent's isFromPublic and EXTRA_IS_FROM_WELCOME_ADD_NEW_DEVICE extras,
     * which default to false.
     */
    private void handleBarcodeCodeContent() {
        final String barcodeContent = Engine.getInstance().getBarcodeContent();
        if(barcodeContent != null && barcodeContent.length() > 0 && !Constant.timeControl() && Engine.ACTION_ON_WEB_2_APP) {
            if(this instanceof EnterPinActivity) {
                return;
            }
            final boolean isFromPublic = getIntent().getBooleanExtra("isFromPublic", false);
            final boolean isFromWelcomeAddNewDevice = getIntent().getBooleanExtra("EXTRA_IS_FROM_WELCOME_ADD_NEW_DEVICE", false);
            Engine.getInstance().setIsWeb2AppCall(true);
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    BarcodeStringProcessor barcodeProcessor = new BarcodeStringProcessor(isFromPublic, isFromWelcomeAddNewDevice);
                    barcodeProcessor.processBarcode(BaseActivity.this, barcodeContent);
                }
            }, 200);
        }
    }

    /**
     * Managed-dialog hook; the language is reapplied first so the dialog Engine builds for
     * dialogId uses the current language.
     */
    @Override
    protected Dialog onCreateDialog(int dialogId)
    {
        TranslationCtrl.setLanguage(TranslationCtrl.getCurrentLanguage(this),BaseActivity.this);
        return Engine.getInstance().showDialog(this,dialogId);
    }

    /**
     * The layout must contain title_lbl. Setting the title also sets up the back button each time.
     */
    public void setTitleActionBar(String title){
        TextView ltitle = (TextView)findViewById(R.id.title_lbl);
        ltitle.setText(title);
        initBackButton();
    }
    public int dpToPx(int dp){
        DisplayMetrics displayMetrics = getBaseContext().getResources().getDisplayMetrics();
        // The scale is the display's logical density (densityDpi / 160). With densityDpi 320,
        // 10 dp becomes round(10 * 2.0) = 20 px. pxToDp divides by the same factor, so a round
        // trip can differ by one after rounding.
        int px = Math.round(dp * displayMetrics.density);
        return px;
    }

    @Override
    public void onPause() {
        super.onPause();
        this.isPushNotification = false;
    }

    /**
     * Divides by the display density and rounds. For example, at density 1.5, 25 px becomes
     * round(16.67) = 17 dp, and dpToPx(17) gives round(25.5) = 26 px.
     */
    public int pxToDp(int px) {
        DisplayMetrics displayMetrics = getBaseContext().getResources().getDisplayMetrics();
        int dp = Math.round(px / displayMetrics.density);
        return dp;
    }
    /**
     * Does nothing when the layout has no saasPassId view. The user name is fetched from the
     * service using the key Engine holds and decoded with the platform default charset. Any
     * failure is logged and the view is left unchanged.
     */
    public void initSaasPassId() {
        TextView saasPassIdTV = (TextView) findViewById(R.id.saasPassId);
        if (saasPassIdTV != null) {
            try {
                byte[] ckey = Engine.getInstance().getCkey();
                byte[] realUserName = FenveDexService.getInstance(getApplicationContext()).getUsername(ckey);
                saasPassIdTV.setText(new String(realUserName));
            } catch (Exception ex) {
                Log.e("BaseActivity", "initSaasPassId failed", ex);
            }

        }
    }

    /**
     * Only direct children are checked, not nested groups. An EditText gets the focus background
     * when clicked and the validation background when empty. Every TextView, including each
     * EditText since EditText extends TextView, gets the error text colour.
     */
    public void Validate(ViewGroup vg){
        int childes = vg.getChildCount();

        for (int i = 0; i < childes; i++) {
            View v = vg.getChildAt(i);

            if (v instanceof EditText) {
                v.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        v.setBackgroundDrawable(getResources().getDrawable(R.drawable.focus_edit_text));
                    }
                });
                if (((EditText) v).getText().length()==0)
                        v.setBackgroundDrawable(getResources().getDrawable(R.drawable.validation_edit_text));
            }
            if (v instanceof TextView) {
                ((TextView) v).setTextColor(getResources().getColor(R.color.error_text));
            }
        }
    }

    /**
     * The menu item ids match the view ids, so the selected item picks the TextView whose text is
     * copied with the android.text ClipboardManager. The result then comes from
     * super.onOptionsItemSelected.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        item.getMenuInfo();
        ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        int itemId = item.getItemId();
        if (itemId == R.id.one_time_password_code) {
            clipboard.setText(((TextView) findViewById(R.id.one_time_password_code)).getText());
        } else if (itemId == R.id.saasPassId) {
            clipboard.setText(((TextView) findViewById(R.id.saasPassId)).getText());
        }
        return super.onOptionsItemSelected(item);
    }

    public void CopyTextToClipboard(String text){
        ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        clipboard.setText(text);
    }

    /**
     * Engine sets an OTP code from the application context before the URL is opened with
     * ACTION_VIEW; the platform throws ActivityNotFoundException when no app can handle it.
     */
    public void OpenUrlInBrowser(String url){
        Engine.getInstance().setOtpCode(getApplicationContext());
        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        startActivity(i);
    }

    /**
     * Reads "DEFAULT" from the myCustomSharedPrefs preferences, defaulting to the menu screen's
     * class name, so this is true when nothing is stored.
     */
    public final boolean isMenuScreenDefault(){
        String defaultValue = MenuScreenActivity.class.getName();
        return new SPController(this,"myCustomSharedPrefs").getValue("DEFAULT",MenuScreenActivity.class.getName()).equals(defaultValue);
    }
    public final boolean isScannerDefault(){
        String defaultValue = CaptureActivity.class.getName();
        return new SPController(this,"myCustomSharedPrefs").getValue("DEFAULT",MenuScreenActivity.class.getName()).equals(defaultValue);
    }
    /**
     * Acts only when proximity is supported on currentActivity. STATE_OFF updates the proximity
     * settings screen if it is showing. STATE_ON updates that screen and reinitializes the BLE
     * controller. If advertising is enabled in the settings but not running, advertising is turned
     * off and an error dialog is shown.
     */
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();

            if(BleUtil.isProximitySupported(currentActivity)) {
                if (action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
                    // A missing EXTRA_STATE gives BluetoothAdapter.ERROR, which matches neither
                    // case.
                    final int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE,
                            BluetoothAdapter.ERROR);
                    switch (state) {
                        case BluetoothAdapter.STATE_OFF:
                            if(currentActivity instanceof SettingsProximityActivity) {
                                ((SettingsProximityActivity)currentActivity).setBluetoothNotAdvertise();
                            }
                            break;

                        case BluetoothAdapter.STATE_ON:
                            if (currentActivity instanceof SettingsProximityActivity) {
                                ((SettingsProximityActivity) currentActivity).setBluetoothAdvertise();
                            }

                            BLEController.getInstance().reinit(currentActivity);
                            if((BLEController.getInstance().getBle() == null || !BLEController.getInstance().getBle().getAdvertising())
                                    && BLEController.getInstance().isAdvertiseEnabled(currentActivity)) {
                                BLEController.getInstance().setAdvertise(false);
                                WarningPendingDialog errorDialog = WarningPendingDialog.getInstance(BaseActivity.this.getString(R.string.ERROR_TEXT), BaseActivity.this.getString(R.string.ANDROID_BLE_ADVERTISE_NOTSUPPORTED_TEXT));
                                DialogControler.showDialog(currentActivity, errorDialog);
                                BLEController.getInstance().setAdvertise(false);
                            }

                            break;
                    }
                }
            }
        }
    };
    /**
     * Replaces any fragment tagged "dialog". The removal is queued in the same transaction, and
     * the add plus commit are posted to run later. commitAllowingStateLoss lets the commit go
     * ahead even after the state has been saved, and any exception is logged.
     */
    public void showDialog(final DialogFragment dialog) {
        final FragmentTransaction ft = getSupportFragmentManager()
                .beginTransaction();
        Fragment prev = getSupportFragmentManager().findFragmentByTag("dialog");
        if (prev != null) {
            ft.remove(prev);
        }
        // new Handler() binds to the calling thread's looper, so this method must be called on a
        // thread that has one, normally the UI thread.
        Handler handler = new Handler();
        Runnable r = new Runnable() {
            @Override
            public void run() {
                try {
                    ft.add(dialog, "dialog");
                    ft.commitAllowingStateLoss();
                } catch (Exception e) {
                    Log.e("ShowDialog", "Activity is in background", e);
                }
            }
        };
        handler.post(r);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Handles the notification extras of the launching intent; onCreate ignores the result. A
     * known push type with a loaded key either handles a tray-button press directly or shows its
     * dialog. The dialog is held back on the PIN screen before login. An unknown type or a missing
     * key starts a news request, except on the PIN screen. Intents without the push flag go
     * through showMessage.
     */
    private boolean handlePushNotification() {
        Intent intent = getIntent();
        isPushNotification = intent.getBooleanExtra("EXTRA_PUSH_NOTIFICATION_ACTIVITY", false);
        String type = getIntent().getStringExtra("EXTRA_TYPE");
        if (isPushNotification && type != null) {
            PushNotificationEnum pushNotificationEnum = PushNotificationEnum.getEnumByCode(type);
            cancelNotification(activity.getApplicationContext(), activity.getIntent().getIntExtra("NOTIFICATION_ID", 0));
            if (pushNotificationEnum != PushNotificationEnum.UNDEFINED && Engine.getInstance().getCkey() != null) {
                SPNotificationFactory factory = new SPNotificationFactory();
                String message = getIntent().getStringExtra("EXTRA_SHORT_MESSAGE");
                String dmdid = getIntent().getStringExtra("EXTRA_DMD_ID");
                String title = getIntent().getStringExtra("EXTRA_TITLE");
                int notificationid = getIntent().getIntExtra("NOTIFICATION_ID", 0);
                Boolean isVisibleLogin = getIntent().getBooleanExtra("EXTRA_REQUIRESFP", false);
                SPNotification notification = factory.getNotification(activity, type, message, title, dmdid, notificationid, isVisibleLogin);
                // The default of 2 means no button was pressed; the check below treats 1 as
                // approve and 0 as reject.
                int btnType = getIntent().getIntExtra("EXTRA_LOGIN_APPROVE_BUTTON_CLICK", 2);
                // values below 2 mean a button on the notification was pressed, 1 meaning approve
                if (btnType < 2) {
                    return notification.handlePushNotification(btnType == 1);
                }
                if (activity instanceof EnterPinActivity) {
                    if (!Engine.IS_LOGIN) {
                        return false;
                    }
                }
                notification.showDialog();
                return false;
            } else {
                if (!(activity instanceof EnterPinActivity)) {
                    Connection connection = new Connection(activity);
                    connection.showDialog(RequestType.PUSHNOTIFICATION_GET_NEWS);
                    connection.execute(RequestType.PUSHNOTIFICATION_GET_NEWS.name());
                    return true;
                }
                return false;
            }
        } else {
            // showMessage returns at once when there is no EXTRA_SHORT_MESSAGE, so ordinary
            // launches cost only these extra reads.
            String message = getIntent().getStringExtra("EXTRA_SHORT_MESSAGE");
            String dmdid = getIntent().getStringExtra("EXTRA_DMD_ID");
            String typeNotificaion = getIntent().getStringExtra("EXTRA_TYPE");
            String title = getIntent().getStringExtra("EXTRA_TITLE");
            int notificationid = getIntent().getIntExtra("NOTIFICATION_ID", 0);
            Boolean isVisibleLogin = getIntent().getBooleanExtra("EXTRA_REQUIRESFP", false);
            showMessage(activity, message, dmdid, typeNotificaion, title, notificationid, isVisibleLogin);
            return true;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * Marks a custom-app request as in progress. If no certificate is stored and a chat controller
     * exists, the controller is dismissed and re-created on this thread, with a ConnectException
     * only printed. Engine then handles the request on a new background thread, given this
     * activity.
     */
    private void handleCustomAppCall() {
        CustomAppController.setCustomAppRequestInProgresss(this, true);
        if(!CertificateSigner.getInstance().isCertificateStored(getApplicationContext()) &&
                ChatCtrl.getInstance() != null) {
            ChatCtrl.getInstance().dismiss();
            try {
                ChatCtrl.init(getApplicationContext());
            } catch (ConnectException e) {
                e.printStackTrace();
            }
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                Engine.getInstance().handleCustomAppCall(BaseActivity.this);
            }
        }).start();
    }

    @Override
    public void onLeftToRightSwipe() {
            onBackPressed();
    }

    /**
     * On the PIN screen with a pattern lock, the listener is not attached, so a swipe there never
     * navigates back. Gesture drawing is hidden in every case. Calling this twice attaches the
     * listener twice.
     */
    public void onSwipeView (){
        if (activity instanceof EnterPinActivity)
        {

            if (!Engine.getInstance().isLockTypePattern)
            {
                gesture.addOnGesturePerformedListener(this);
                gesture.setGestureVisible(false);
            }
            else
            {
                gesture.setGestureVisible(false);
            }
        }
        else
        {
            gesture.addOnGesturePerformedListener(this);
            gesture.setGestureVisible(false);

        }
    }
    /**
     * Only the first stroke is examined. Its points array holds x,y pairs, so index 0 is the first
     * x and length-2 the last x. For example, points {10,50,200,55} give 10 < 200, a left-to-right
     * swipe that goes back. On the PIN screen with a pattern lock the swipe is ignored.
     */
    @Override
    public void onGesturePerformed(GestureOverlayView overlay, Gesture gesture) {
        float[] xpoints = gesture.getStrokes().get(0).points;
        if (xpoints[0] < xpoints[xpoints.length - 2]) {
            if (activity instanceof EnterPinActivity)
            {

                if (!Engine.getInstance().isLockTypePattern)
                {
                    onLeftToRightSwipe();
                }
                else
                {
                    return;
                }
            }
            else
            {
               onLeftToRightSwipe();
            }
        } else {
            float x1 = xpoints[0];
            float x2 = xpoints[xpoints.length - 2];
        }

    }
}
