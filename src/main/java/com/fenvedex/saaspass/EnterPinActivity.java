/*
 * Unlocks the app with a pattern or a PIN. On create it makes sure a client certificate exists,
 * starting LoadingPage if one is missing, and reopens any pending wrong-PIN wait. It may offer a
 * biometric prompt, then either hosts PinFragment or drives a LockPatternView according to the
 * intent action: create, compare or captcha verify. Drawn patterns go from the listener to
 * doComparePattern or doCheckAndCreatePattern, which run their checks on a LoadingDialog
 * background task and handle the outcome on the UI thread. Success goes through finishWithResultOk
 * and failure or cancel through finishWithNegativeResult. The intent itself holds shared state,
 * such as the encoded first drawing of a new pattern kept under EXTRA_PATTERN.
 */
package com.fenvedex.saaspass;

import android.app.PendingIntent;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.gesture.GestureOverlayView;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDelegate;

import com.rennora.fenvedex.client.eventbased.FenveDexService;
import com.haibison.android.lockpattern.util.IEncrypter;
import com.haibison.android.lockpattern.util.InvalidEncrypterException;
import com.haibison.android.lockpattern.util.LoadingDialog;
import com.haibison.android.lockpattern.util.Settings;
import com.haibison.android.lockpattern.util.UI;
import com.haibison.android.lockpattern.widget.LockPatternUtils;
import com.haibison.android.lockpattern.widget.LockPatternView;
import com.fenvedex.saaspass.controlers.CertificateSigner;
import com.fenvedex.saaspass.controlers.Connection;
import com.fenvedex.saaspass.controlers.DialogControler;
import com.fenvedex.saaspass.controlers.Engine;
import com.fenvedex.saaspass.controlers.SPController;
import com.fenvedex.saaspass.controlers.biometric.BiometricHelper;
import com.fenvedex.saaspass.db.preferences.WrongPinPref;
import com.fenvedex.saaspass.dialogs.DialogOptionalUpdate;
import com.fenvedex.saaspass.dialogs.WarningPendingDialog;
import com.fenvedex.saaspass.dialogs.clicks.PinLockoutSubDialogClick;
import com.fenvedex.saaspass.dialogs.toasts.MandatoryOptionalUpadateSuccClick;
import com.fenvedex.saaspass.enums.LockType;
import com.fenvedex.saaspass.enums.RequestType;
import com.fenvedex.saaspass.fragments.PinFragment;
import com.fenvedex.saaspass.util.Constant;
import com.fenvedex.saaspass.xmpp.ChatCtrl;

import java.io.IOException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

/**
 * Activity to entering PIN.
 */
public final class EnterPinActivity extends BaseActivity {

    /**
     * Shows the remaining-attempts text; assigned only in initContentView, so it stays null when
     * the PIN fragment is used instead of the pattern grid.
     */
    private TextView mTextInfo;
    /**
     * Pattern grid, assigned in initContentView, which runs only when the lock type is PATTERN;
     * the listener and comparison code assume it exists.
     */
    private LockPatternView mLockPatternView;
    /**
     * Holds PinFragment for the PIN lock type; hidden when the pattern grid is used.
     */
    private FrameLayout fragmentPin;
    /**
     * Holds the pattern views; made visible only for the PATTERN lock type.
     */
    private RelativeLayout llPatern;
    /**
     * In create mode it is enabled only after a drawing passes the current step's check; its click
     * moves CONTINUE to DONE or returns the pattern.
     */
    private Button mBtnConfirm;

    private Button mBtnCancel;

    private View mFooter;

    /**
     * Wrong-attempt count, read back from FenveDexService after each failed comparison rather than
     * incremented here; reported under EXTRA_RETRY_COUNT, plus one on success.
     */
    private int mRetryCount = 0;

    private boolean mStealthMode;

    /**
     * Attempt limit from manifest meta-data or Settings; a failed comparison whose count reaches
     * it finishes at once with RESULT_FAILED.
     */
    private int mMaxRetries;

    /**
     * Minimum number of cells a new pattern needs; shorter drawings are shown as wrong and reset
     * without any background work.
     */
    private int mMinWiredDots;

    /**
     * Size of the generated captcha pattern, used only when ACTION_VERIFY_CAPTCHA arrives without
     * an EXTRA_PATTERN list.
     */
    private int mCaptchaWiredDots;

    /**
     * When true, confirming a created pattern also stores it through Settings.Security.setPattern.
     */
    private boolean mAutoSave;

    /**
     * Optional encrypter loaded by class name in loadSettings; when null, patterns are encoded and
     * compared as SHA-1 strings from LockPatternUtils.
     */
    private IEncrypter mEncrypter;

    /**
     * Result intent shared by every exit path; created in onCreate before any finish call, and
     * extras such as EXTRA_RETRY_COUNT and EXTRA_PATTERN build up on it.
     */
    private Intent mIntentResult;

    /**
     * Step of the create flow: CONTINUE while the first drawing is taken, DONE while it is being
     * confirmed; null until initContentView sets CONTINUE.
     */
    private ButtonOkCommand mBtnOkCmd;

    /**
     * Prefix for the action and extra keys below, which keeps them distinct from other classes'
     * keys.
     */
    private static final String CLASSNAME = EnterPinActivity.class.getName();

    /**
     * Result code when the maximum number of retries is reached.
     */
    public final static int RESULT_FAILED = BaseActivity.RESULT_FIRST_USER + 1;

    /**
     * Returned after the confirm button is used as the forgot-pattern option in compare mode.
     */
    public final static int RESULT_FORGOT_PATTERN = RESULT_FAILED + 1;

    public final static int RESULT_CHANGE_REQUEST_CONFIRMED = RESULT_FORGOT_PATTERN + 1;

    /**
     * Action for drawing a new pattern twice; onCreate also sets it when no action was given and
     * FenveDexService does not report activation.
     */
    public static final String ACTION_CREATE_PATTERN = CLASSNAME + ".create_pattern";

    /**
     * Action for checking a drawing against the stored secret; onCreate sets it when no action was
     * given and FenveDexService reports activation.
     */
    public static final String ACTION_COMPARE_PATTERN = CLASSNAME + ".compare_pattern";

    /**
     * Action where a pattern is animated on the grid and the user must redraw exactly the same
     * cells in the same order.
     */
    public static final String ACTION_VERIFY_CAPTCHA = CLASSNAME + ".verify_captcha";

    /**
     * {@value} . The number of retrying this time.
     */
    public static final String EXTRA_RETRY_COUNT = CLASSNAME + ".retry_count";

    /**
     * {@value} . Theme key.
     */
    public static final String EXTRA_THEME = CLASSNAME + ".theme";

    /**
     * {@value} . Input type is <code>char[] or ArrayList&lt;Cell&gt;</code>. The default is null.
     */
    public static final String EXTRA_PATTERN = CLASSNAME + ".pattern";

    /**
     * {@value} . {@link ResultReceiver} to send results. Return types are the same as return intents described above.
     * <p>
     * For <em>create pattern</em> action, <code>resultData</code> includes one value:<br/>
     * <code>{@link #EXTRA_PATTERN} &lt;char[]&gt;</code>
     * <p>
     * For <em>compare pattern</em> action, <code>resultData</code> includes one value:<br/>
     * <code>{@link #EXTRA_RETRY_COUNT} &lt;int&gt;</code>
     */
    public static final String EXTRA_RESULT_RECEIVER = CLASSNAME + ".result_receiver";

    /**
     * {@value} . When successful: {@link #finish()} with {@link #RESULT_OK}. This key must be {@link PendingIntent}. The
     * intent will be sent with the result intent:<br/>
     * For <em>create pattern</em> action case: {@link #EXTRA_PATTERN} &lt;char[]&gt;<br/>
     * For <em>compare pattern</em> action case: {@link #EXTRA_RETRY_COUNT} &lt;int&gt;
     */
    public static final String EXTRA_PENDING_INTENT_OK = CLASSNAME + ".pending_intent_ok";

    /**
     * {@value} . When user cancels the operation: {@link #finish()} with {@link #RESULT_CANCELED}. This key must be
     * {@link PendingIntent}. The intent will be sent with 1 value:<br/>
     * For <em>compare pattern</em> action case: {@link #EXTRA_RETRY_COUNT} &lt;int&gt;
     */
    public static final String EXTRA_PENDING_INTENT_CANCELLED = CLASSNAME + ".pending_intent_cancelled";

    /**
     * {@value} . Sent when user forgets the pattern; the activity then finishes with
     * {@link #RESULT_FORGOT_PATTERN}. This key must be {@link PendingIntent}.
     */
    public static final String EXTRA_PENDING_INTENT_FORGOT_PATTERN = CLASSNAME + ".pending_intent_forgot_pattern";


    static {
        //To enable vector images in app
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    /**
     * Delay time for reloading the lock pattern view. In milliseconds: <code>long</code>.
     */
    private static final long DELAY_TIME_TO_RELOAD_LOCK_PATTERN_VIEW = 1000;



    /**
     * Boolean extra; when true, onCreate calls checkUpdate to show a pending update dialog.
     */
    public static final String EXTRA_CHECK_FOR_UPDATE = "EXTRA_CHECK_FOR_UPDATE";

    /**
     * Cancel goes through the negative path, so the result receiver and the cancel PendingIntent
     * are notified as well as the activity result.
     */
    private final View.OnClickListener mBtnCancelOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            finishWithNegativeResult(RESULT_CANCELED);
        }
    };

    /**
     * Posted one second after a correct comparison so the Correct display mode stays visible
     * before finishing; null is passed because compare results carry no pattern.
     */
    private final Runnable mLockPatternViewCorrect = new Runnable() {
        @Override
        public void run() {
            finishWithResultOk(null);
        }
    };

    /**
     * In create mode, the first click moves from CONTINUE to DONE and clears the grid for the
     * confirming drawing, and the second click returns the encoded pattern. In compare mode the
     * same button acts as the forgot-pattern option.
     */
    private final View.OnClickListener mBtnConfirmOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (ACTION_CREATE_PATTERN.equals(getIntent().getAction())) {
                if (mBtnOkCmd == ButtonOkCommand.CONTINUE) {
                    mBtnOkCmd = ButtonOkCommand.DONE;
                    mLockPatternView.clearPattern();

                    mBtnConfirm.setText(R.string.GENERIC_BTN_CONFIRM);
                    setTitleActionBar(getString(R.string.CHANGE_PATTERN_TITLE_2));
                    mBtnConfirm.setEnabled(false);
                } else {
                    // This is the encoded first drawing that doCheckAndCreatePattern put into the
                    // intent; the button is enabled in the DONE step only after the confirming
                    // drawing matched it.
                    char[] pattern = getIntent().getCharArrayExtra(EXTRA_PATTERN);
                    finishWithResultOk(pattern);

                    // finish only schedules the close and does not stop this method, so the
                    // auto-save still runs after the result has been sent.
                    if (mAutoSave) {
                        Settings.Security.setPattern(EnterPinActivity.this, pattern);
                    }
                }

            } else if (ACTION_COMPARE_PATTERN.equals(getIntent().getAction())) {
                // Declared outside the try so the log line can name it; a missing extra makes send
                // throw, which is caught and logged, and the activity still finishes with
                // RESULT_FORGOT_PATTERN.
                PendingIntent pendingIntent = null;
                try {
                    pendingIntent = getIntent().getParcelableExtra(EXTRA_PENDING_INTENT_FORGOT_PATTERN);
                    pendingIntent.send();
                } catch (Throwable t) {
                    Log.e(CLASSNAME, "Error sending pending intent: " + pendingIntent, t);
                }
                finishWithNegativeResult(RESULT_FORGOT_PATTERN);
            }
        }
    };

    /**
     * Posted with a one-second delay after a wrong drawing; it clears the grid and replays
     * onPatternCleared so button state and the captcha animation reset as if the user had cleared
     * it.
     */
    private final Runnable mLockPatternViewReloader = new Runnable() {
        @Override
        public void run() {
            mLockPatternView.clearPattern();
            mLockPatternViewListener.onPatternCleared();
        }
    };

    /**
     * Reads the intent action on every event, so one listener serves all three modes.
     */
    private final LockPatternView.OnPatternListener mLockPatternViewListener = new LockPatternView.OnPatternListener() {
        @Override
        public void onPatternStart() {
            // A new drawing cancels any pending delayed reset; otherwise the reloader could wipe
            // the pattern in the middle of a stroke.
            mLockPatternView.removeCallbacks(mLockPatternViewReloader);
            mLockPatternView.setDisplayMode(LockPatternView.DisplayMode.Default);

            if (ACTION_CREATE_PATTERN.equals(getIntent().getAction())) {
                mBtnConfirm.setEnabled(false);
                // In the first step, starting over discards the earlier encoded drawing so the
                // next one is stored as new rather than compared; in the DONE step it is kept as
                // the reference to confirm against.
                if (mBtnOkCmd == ButtonOkCommand.CONTINUE) {
                    getIntent().removeExtra(EXTRA_PATTERN);
                }
            } else if (ACTION_COMPARE_PATTERN.equals(getIntent().getAction())) {
            } else if (ACTION_VERIFY_CAPTCHA.equals(getIntent().getAction())) {
            }
        }

        @Override
        public void onPatternCleared() {
            mLockPatternView.removeCallbacks(mLockPatternViewReloader);

            if (ACTION_CREATE_PATTERN.equals(getIntent().getAction())) {
                mLockPatternView.setDisplayMode(LockPatternView.DisplayMode.Default);
                mBtnConfirm.setEnabled(false);
                if (mBtnOkCmd == ButtonOkCommand.CONTINUE) {
                    getIntent().removeExtra(EXTRA_PATTERN);
                }
            } else if (ACTION_COMPARE_PATTERN.equals(getIntent().getAction())) {
                mLockPatternView.setDisplayMode(LockPatternView.DisplayMode.Default);
            } else if (ACTION_VERIFY_CAPTCHA.equals(getIntent().getAction())) {
                // In captcha mode, clearing replays the same pattern from the intent so the user
                // can watch it again.
                ArrayList ids = getIntent().getParcelableArrayListExtra(EXTRA_PATTERN);
                mLockPatternView.setPattern(LockPatternView.DisplayMode.Animate, ids);
            }
        }

        @Override
        public void onPatternDetected(List<LockPatternView.Cell> pattern) {
            // Every completed drawing in create mode goes to the length check and then to storing
            // or confirming.
            if (ACTION_CREATE_PATTERN.equals(getIntent().getAction())) {
                doCheckAndCreatePattern(pattern);

            } else if (ACTION_COMPARE_PATTERN.equals(getIntent().getAction())) {
                doComparePattern(pattern);

            } else if (ACTION_VERIFY_CAPTCHA.equals(getIntent().getAction())) {
                // Drawings are ignored while the captcha is still animating; onPatternStart
                // switches to Default, so only a drawing the user starts is compared.
                if (!LockPatternView.DisplayMode.Animate.equals(mLockPatternView.getDisplayMode())) {
                    doComparePattern(pattern);
                }
            }
        }

        @Override
        public void onPatternCellAdded(List<LockPatternView.Cell> pattern) {
        }
    };

    /**
     * Boolean extra; when true, a correct comparison finishes this screen and does not go on to
     * the new-pattern step.
     */
    public final static String EXTRA_IF_WRONG_PIN = "DialogPinMissmatch";

    /**
     * Boolean extra marking the change flow: a correct comparison leads on to creating a new
     * pattern, and a correct creation calls changePin.
     */
    public static final String EXTRA_IF_CHANGE_PIN = "isChangePin";
    public static final String EXTRA_IS_ACTIVITY_FOR_RESULT = "isActivityForResult";

    public static final String EXTRA_IF_CHANGE_PIN_LENGTH = "isChangePinLength";
    /**
     * Name of the lock type being changed from; when present it takes priority over
     * EXTRA_CHANGE_LOCK_TYPE_TO in onCreate.
     */
    public static final String EXTRA_CHANGE_LOCK_TYPE_FROM = "EXTRA_CHANGE_LOCK_TYPE_FROM";
    /**
     * Name of the lock type being changed to; used for this screen when no from-extra exists, and
     * when it is PATTERN, handleCorrectCreation applies the change.
     */
    public static final String EXTRA_CHANGE_LOCK_TYPE_TO = "EXTRA_CHANGE_LOCK_TYPE_TO";
    /**
     * Cached service instance; other methods call FenveDexService.getInstance directly instead.
     */
    private FenveDexService fenveDexService;
    /**
     * Boolean extra; when true, checkIfFingerprintFeatureEnabled does not prompt.
     */
    public static final String EXTRA_CANCEL_FINGERPRINT = "cancelFingerprint";
    /**
     * Boolean extra passed on to screens that the biometric change flow restarts.
     */
    public static final String EXTRA_IS_ALLOW_RESTART = "EXTRA_IS_ALLOW_RESTART";
    /**
     * Lock type of this screen, taken from the change extras or else the current type; decides
     * between the pattern grid and PinFragment and picks the lockout message.
     */
    private LockType lockType;


    /**
     * Returns at once when a certificate is stored. Otherwise it starts LoadingPage with request
     * code 2313 when no client ID or no CSR is available, and onActivityResult finishes this
     * screen if that page is cancelled. When both exist it fetches the certificate for the CSR and
     * installs it into the connection; a failure there is only printed.
     */
    void initializer(){
        //when certificate disabled or not present download it here
        if(CertificateSigner.getInstance().isCertificateStored(getApplicationContext())){
            return;
        }
        Intent in = new Intent(this, LoadingPage.class);
        // The client ID is looked up first without and then with the application context;
        // LoadingPage starts only when both lookups return null.
        if (CertificateSigner.getInstance().getClientID()==null && CertificateSigner.getInstance().getClientID(getApplicationContext())==null) {
            startActivityForResult(in, 2313);
        }else if (CertificateSigner.getInstance().getCsr()==null){
            startActivityForResult(in, 2313);
        }else{
            try {
                X509Certificate cert = CertificateSigner.getInstance().getCertificate(CertificateSigner.getInstance().getCsr());
                CertificateSigner.getInstance().changeConnectionCertificate(ChatCtrl.getCreationApplicationContext(), cert);
            } catch (CertificateException | IOException e) {
                e.printStackTrace();
            }
            pushNotificationRegistration();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        setContentView(R.layout.enterpin_frag);

        initializer();

        // The wrong-attempt count survives restarts in the "waitingTime" preferences; a positive
        // value means a wait may still be running, which handleWrongPinAttempts checks.
        SPController spController = new SPController(this, "waitingTime");
        int notMatchedPinCount = spController.getValue("enterWorngPinNumber", 0);
        if (notMatchedPinCount > 0) {
            handleWrongPinAttempts();
        }
        // Errors from the biometric setup are printed and ignored, so the PIN or pattern screen
        // still loads.
        try {

            checkIfFingerprintFeatureEnabled();

        }catch (Exception cex){
            cex.printStackTrace();
        }

        setTitleActionBar(getResources().getString(R.string.ENTER_PIN_TIT));


        fragmentPin = (FrameLayout) findViewById(R.id.fragmentLocation);

        llPatern = (RelativeLayout) findViewById(R.id.llPatern);

        if (fenveDexService == null) {
            fenveDexService = FenveDexService.getInstance(getApplicationContext());
        }

        // Without an explicit action the mode is inferred from the service's activation state;
        // this must happen before initContentView and the listener, which both branch on the
        // action.
        if (getIntent().getAction() == null) {
            if(FenveDexService.getInstance(getApplicationContext())!= null && FenveDexService.getInstance(getApplicationContext()).isActivated()){
                getIntent().setAction(EnterPinActivity.ACTION_COMPARE_PATTERN);
            }else {
                getIntent().setAction(EnterPinActivity.ACTION_CREATE_PATTERN);
            }
        }

        //Restore the state of the views from Disk
        Engine.getInstance().setIsCollapsedMail(Engine.getInstance().isCollapseEmail(getApplicationContext()));
        Engine.getInstance().setIsCollapsedProfile(Engine.getInstance().isCollapseProfile(getApplicationContext()));
        Engine.getInstance().setIsCollapsedPassManager(Engine.getInstance().isCollapsePassManager(getApplicationContext()));
        Engine.getInstance().setIsCollapsedComputerLogin(Engine.getInstance().isCollapseCompLogin(getApplicationContext()));
        Engine.getInstance().setIsCollapsedAuth(Engine.getInstance().isCollapseAuth(getApplicationContext()));
        Engine.getInstance().setIsCollapsedAccounts(Engine.getInstance().isCollapseAccounts(getApplicationContext()));
        Engine.getInstance().setIsCollapsedPhone(Engine.getInstance().isCollapsePhone(getApplicationContext()));
        Engine.getInstance().setIsCollapsedSharedAcc(Engine.getInstance().isCollapseSharedAcc(getApplicationContext()));

        // The from-extra wins over the to-extra; LockType.valueOf throws IllegalArgumentException
        // for a name that is not a constant. For example, a to-extra of "PATTERN" with no
        // from-extra gives PATTERN and shows the grid.
        String lockTypeFrom = getIntent().getStringExtra(EXTRA_CHANGE_LOCK_TYPE_FROM);
        if (lockTypeFrom != null && lockTypeFrom.length() > 0) {
            lockType = LockType.valueOf(lockTypeFrom);
        } else {
            String lockTypeTo = getIntent().getStringExtra(EXTRA_CHANGE_LOCK_TYPE_TO);
            if (lockTypeTo != null && lockTypeTo.length() > 0) {
                lockType = LockType.valueOf(lockTypeTo);
            } else {
                lockType = Engine.getInstance().getCurrentLockType(getApplicationContext());
            }
        }

        // Created before either branch, since every finish path writes into it.
        mIntentResult = new Intent();
        if (lockType.equals(LockType.PATTERN)) {
            Engine.getInstance().setIsLockTypePattern(true);
            fragmentPin.setVisibility(View.GONE);
            llPatern.setVisibility(View.VISIBLE);
            // Settings must load before initContentView, which reads mStealthMode and
            // mCaptchaWiredDots; setting CANCELED as the default result means leaving without a
            // decision reports a cancel.
            loadSettings();
            setResult(RESULT_CANCELED, mIntentResult);
            initContentView();
            // Remaining attempts are shown only when the service reports activation.
            if (FenveDexService.getInstance(getApplicationContext()).isActivated()) {
                setAttemptsText();
            }
            setTitleActionBar(getString(R.string.DRAW_PATTERN_TIT));

        } else {
            Engine.getInstance().setIsLockTypePattern(false);
            // PIN input is handled entirely by PinFragment; in this branch the pattern views and
            // settings fields stay unset.
            getSupportFragmentManager().beginTransaction().replace(R.id.fragmentLocation, new PinFragment()).commit();
        }
        // Assigned before onSwipeView, which is called next.
        gesture = (GestureOverlayView) findViewById(R.id.gestureOverlayView1);

        onSwipeView();

        if (getIntent().getBooleanExtra(EXTRA_CHECK_FOR_UPDATE, false)) {
            checkUpdate();
        }
        // Reset the wrong PIN screen flag once the PIN screen is shown

        WrongPinPref.with(this).setIsWrongPinScreen(false);
    }

    /**
     * Back clears the top-activity extras so they are not kept on this intent. In compare mode
     * with a pattern lock, Back finishes through the negative path and returns true, so the
     * default Back handling does not also run.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && getIntent().getBooleanExtra("EXTRA_IS_FROM_TOP_ACTIVITY", false)) {
            getIntent().removeExtra("EXTRA_START_MAIN_ACTIVITY");
            getIntent().removeExtra("EXTRA_IS_FROM_TOP_ACTIVITY");
        }
        if (keyCode == KeyEvent.KEYCODE_BACK && ACTION_COMPARE_PATTERN.equals(getIntent().getAction())) {
            if (Engine.getInstance().getCurrentLockType(getApplicationContext()).equals(LockType.PATTERN)) {
                finishWithNegativeResult(RESULT_CANCELED);
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Cancel the activity if user clicks on the outside region.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Outside touches are only handled for the pattern lock, not for the PIN
        if (Engine.getInstance().getCurrentLockType(getApplicationContext()).equals(LockType.PIN))
            return super.onTouchEvent(event);

        // Outside-touch cancelling applies only below Honeycomb and only to the pattern lock; on
        // newer platforms the event goes straight to the superclass.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            if (event.getAction() == MotionEvent.ACTION_DOWN && getWindow().peekDecorView() != null) {
                final int touchX = (int) event.getX();
                final int touchY = (int) event.getY();
                final int slop = ViewConfiguration.get(this).getScaledWindowTouchSlop();

                final View decorView = getWindow().getDecorView();
                // The window touch slop widens the decor view's bounds. For example, with a slop
                // of 16 on a 480-pixel-wide window, an x of 490 counts as inside and 497 as
                // outside.
                boolean isOutsideBounds = touchX < -slop || touchY < -slop
                        || touchX > decorView.getWidth() + slop || touchY > decorView.getHeight() + slop;

                if (isOutsideBounds) {
                    finishWithNegativeResult(RESULT_CANCELED);
                    return true;// consume.
                }
            }
        }

        return super.onTouchEvent(event);
    }

    /**
     * Each option comes from the activity's manifest meta-data when that key is present, passed
     * through the Settings validation helpers for numeric values, and otherwise from stored
     * Settings. A failed activity lookup leaves actInfo null, so every value falls back to
     * Settings.
     */
    private void loadSettings() {
        /*
         * Retrieve the attributes of this activity.
         */
        ActivityInfo actInfo = null;
        try {
            actInfo = getPackageManager().getActivityInfo(getComponentName(), PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        /*
         * Load from meta-data.
         */
        if (actInfo != null && actInfo.metaData != null && actInfo.metaData.containsKey("minWiredDots")) {
            mMinWiredDots = Settings.Display.validateMinWiredDots(this, actInfo.metaData.getInt("minWiredDots"));
        } else mMinWiredDots = Settings.Display.getMinWiredDots(this);

        if (actInfo != null && actInfo.metaData != null && actInfo.metaData.containsKey("maxRetries")) {
            mMaxRetries = Settings.Display.validateMaxRetries(this, actInfo.metaData.getInt("maxRetries"));
        } else mMaxRetries = Settings.Display.getMaxRetries(this);

        if (actInfo != null && actInfo.metaData != null && actInfo.metaData.containsKey("autoSavePattern")) {
            mAutoSave = actInfo.metaData.getBoolean("autoSavePattern");
        } else mAutoSave = Settings.Security.isAutoSavePattern(this);

        if (actInfo != null && actInfo.metaData != null && actInfo.metaData.containsKey("captchaWiredDots")) {
            mCaptchaWiredDots = Settings.Display.validateCaptchaWiredDots(this,
                    actInfo.metaData.getInt("captchaWiredDots"));
        } else mCaptchaWiredDots = Settings.Display.getCaptchaWiredDots(this);

        if (actInfo != null && actInfo.metaData != null && actInfo.metaData.containsKey("stealthMode")) {
            mStealthMode = actInfo.metaData.getBoolean("stealthMode");
        } else mStealthMode = Settings.Display.isStealthMode(this);

        char[] clzName = null;
        if (actInfo != null && actInfo.metaData != null && actInfo.metaData.containsKey("encrypterClass")) {
            clzName = actInfo.metaData.getString("encrypterClass").toCharArray();
        } else clzName = Settings.Security.getEncrypterClass(this);

        /*
         * Load implementer of IEncrypter.
         */
        if (clzName != null) {
            // The class is loaded without initialising and created with its no-argument
            // constructor; any failure, including a class that does not implement IEncrypter,
            // becomes InvalidEncrypterException, which propagates out of onCreate.
            try {
                mEncrypter = (IEncrypter) Class
                        .forName(new String(clzName), false, getClassLoader())
                        .newInstance();
            } catch (Throwable t) {
                throw new InvalidEncrypterException();
            }
        }// END if
    }

    /**
     * Captures the confirm button state, display mode and pattern of any earlier views before
     * looking the views up again, then reapplies them, so a repeated call keeps what the user had
     * drawn.
     */
    private void initContentView() {
        /*
         * Remembers some states...
         */
        Boolean isBtnConfirmEnabled = mBtnConfirm != null ? mBtnConfirm.isEnabled() : null;
        LockPatternView.DisplayMode mode = mLockPatternView != null ? mLockPatternView.getDisplayMode() : null;
        List<LockPatternView.Cell> pattern = mLockPatternView != null ? mLockPatternView.getPattern() : null;

        UI.adjustDialogSizeForLargeScreens(getWindow());

        /*
         * Views.
         */
        /**
         * Info text view for normal communication
         */

        mTextInfo = (TextView) findViewById(R.id.alp_42447968_textview_info);

        /**
         * Lock pattern util view.
         */
        mLockPatternView = (LockPatternView) findViewById(R.id.alp_42447968_view_lock_pattern);

        /**
         * Contains footer views.
         */
        mFooter = findViewById(R.id.alp_42447968_viewgroup_footer);

        mBtnCancel = (Button) findViewById(R.id.alp_42447968_button_cancel);
        mBtnConfirm = (Button) findViewById(R.id.alp_42447968_button_confirm);


        switch (getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK) {
            case Configuration.SCREENLAYOUT_SIZE_LARGE:
            case Configuration.SCREENLAYOUT_SIZE_XLARGE: {
                ViewGroup.LayoutParams params = mLockPatternView.getLayoutParams();
                mLockPatternView.setLayoutParams(params);
                break;
            }//END case LARGE,XLARGE
        }//END switch

        // Tactile feedback
        boolean hapticEnabled = false;
        // The system haptic setting decides tactile feedback; any failure to read it leaves
        // feedback off.
        try {
            hapticEnabled = android.provider.Settings.System.getInt(
                    getContentResolver(),
                    android.provider.Settings.System.HAPTIC_FEEDBACK_ENABLED, 0) != 0;
        } catch (Throwable t) {
        }
        mLockPatternView.setTactileFeedbackEnabled(hapticEnabled);

        // Stealth mode does not apply for this mode
        mLockPatternView.setInStealthMode(mStealthMode
                && !ACTION_VERIFY_CAPTCHA.equals(getIntent().getAction()));

        // The listener is attached before any pattern is restored or animated below.
        mLockPatternView.setOnPatternListener(mLockPatternViewListener);

        // A captured pattern is reapplied only outside captcha mode, where the captcha list from
        // the intent is shown instead.
        if ((pattern != null && !ACTION_VERIFY_CAPTCHA.equals(getIntent().getAction()))
                && mode != null) {
            mLockPatternView.setPattern(mode, pattern);
        }

        /*
         * Configure view for creating pattern.
         */
        if (ACTION_CREATE_PATTERN.equals(getIntent().getAction())) {
            mBtnCancel.setOnClickListener(mBtnCancelOnClickListener);
            mBtnConfirm.setOnClickListener(mBtnConfirmOnClickListener);

            mBtnCancel.setVisibility(View.VISIBLE);
            mFooter.setVisibility(View.VISIBLE);

            // Keeps the step across a repeated call; on the first call the flow starts at
            // CONTINUE, which sets the first-drawing title and button text.
            if (mBtnOkCmd == null) {
                mBtnOkCmd = ButtonOkCommand.CONTINUE;
            }
            switch (mBtnOkCmd) {
                case CONTINUE:
                    mBtnConfirm.setText(R.string.GENERIC_BTN_CONTINUE);
                    setTitleActionBar(getString(R.string.CHANGE_PATTERN_TITLE_1));
                    break;

                case DONE:
                    mBtnConfirm.setText(R.string.GENERIC_BTN_CONFIRM);
                    setTitleActionBar(getString(R.string.CHANGE_PATTERN_TITLE_2));
                    break;
            }// END switch

            // null means no earlier button existed, so the layout's own enabled state is left
            // alone.
            if (isBtnConfirmEnabled != null) {
                mBtnConfirm.setEnabled(isBtnConfirmEnabled);
            }

        } /*
         * Configure view for comparing pattern.
         */ else if (ACTION_COMPARE_PATTERN.equals(getIntent().getAction())) {
        } /*
         * Configure view for creating pattern with captcha wired dots.
         */ else if (ACTION_VERIFY_CAPTCHA.equals(getIntent().getAction())) {

            //------ SET WIRED GRID ---- //
            ArrayList<LockPatternView.Cell> ids = null;

            // A caller-supplied captcha is reused; otherwise one with mCaptchaWiredDots cells is
            // generated and saved into the intent, so onPatternCleared and the comparison use the
            // same cells.
            if (getIntent().hasExtra(EXTRA_PATTERN)) {
                ids = getIntent().getParcelableArrayListExtra(EXTRA_PATTERN);
            } else {
                getIntent().putParcelableArrayListExtra(EXTRA_PATTERN, ids = LockPatternUtils.genCaptchaPattern(mCaptchaWiredDots));
            }

            mLockPatternView.setPattern(LockPatternView.DisplayMode.Animate, ids);
        }

    }

    /**
     * A null drawing is ignored. In compare mode the check runs through FenveDexService with
     * freshly made ckey and bkey; in captcha mode the drawing must equal the intent's cell list.
     * The background task returns the outcome, which onPostExecute handles on the UI thread; any
     * other action yields false.
     */
    private void doComparePattern(List<LockPatternView.Cell> pattern) {
        if (pattern == null) {
            return;
        }
        new LoadingDialog<Void, Void, Boolean>(this, false) {
            @Override
            protected Boolean doInBackground(Void... voidParams) {
                if (ACTION_COMPARE_PATTERN.equals(getIntent().getAction())) {
                    // When the caller put a char array under EXTRA_PATTERN, that value is what
                    // gets checked; only without it is the drawn pattern hashed.
                    char[] patternToCheck = getIntent().getCharArrayExtra(EXTRA_PATTERN);
                    if (patternToCheck == null) {
                        patternToCheck = LockPatternUtils.patternToSha1(pattern).toCharArray();
                    }
                    if (patternToCheck == null) {
                        patternToCheck = Settings.Security.getPattern(EnterPinActivity.this);
                    }

                    if (patternToCheck != null) {

                        // New key arrays are made for each attempt; they go to the check and are
                        // kept in Engine only when it succeeds and Engine holds no ckey yet.
                        byte[] ckey = Engine.getInstance().initCkey();
                        byte[] bkey = Engine.getInstance().initBkey();
                        boolean success = false;
                        // Without a stored certificate, the core upgrade is tried first through
                        // checkPinOnTypeAndUpgrade unless Engine records it as done; only when
                        // that passes does the regular checkPinOnType also run. With a
                        // certificate, only the regular check runs.
                        if (!CertificateSigner.getInstance().isCertificateStored(getApplicationContext())) {
                            if (!Engine.getInstance().isCoreUpgradeDone(getApplicationContext())) {   //It mean this is previous core and we are running on fly
                                success = FenveDexService.getInstance(getApplicationContext()).checkPinOnTypeAndUpgrade(new String(patternToCheck));
                                if (success) {
                                    Engine.getInstance().setCoreUpgradeDone(getApplicationContext());
                                }
                            } else {
                                success = true;
                            }
                            if (success) {
                                success = FenveDexService.getInstance(getApplicationContext()).checkPinOnType(new String(patternToCheck), ckey, bkey);
                            }
                        } else {
                            success = FenveDexService.getInstance(getApplicationContext()).checkPinOnType(new String(patternToCheck), ckey, bkey);
                        }

                        if (success) {
                            // The accepted string becomes Engine's PIN; handleCorrectCreation
                            // later passes it as the current value to changePin.
                            Engine.getInstance().setPin(new String(patternToCheck));
                            if (Engine.getInstance().getCkey() == null) {  //Keys are only stored the first time
                                Engine.getInstance().setCkey(ckey);
                                Engine.getInstance().setBkey(bkey);
                            }
                        }
                        return success;
                    }
                } else if (ACTION_VERIFY_CAPTCHA.equals(getIntent().getAction())) {
                    ArrayList ids = getIntent().getParcelableArrayListExtra(EXTRA_PATTERN);
                    // List.equals compares cell by cell in order, so the right cells drawn in a
                    // different order fail.
                    return pattern.equals(ids);
                }

                return false;
            }

            @Override
            protected void onPostExecute(Boolean success) {
                super.onPostExecute(success);
                if (success) {
                    mLockPatternView.setDisplayMode(LockPatternView.DisplayMode.Correct);
                    mLockPatternView.postDelayed(mLockPatternViewCorrect, 1000);
                } else {
                    // The count is read back from FenveDexService rather than added to here, and
                    // it is put into the result intent so any later cancel also reports it.
                    mRetryCount = FenveDexService.getInstance(getApplicationContext()).getWrongPinCount();   //The wrong pin count is kept in the database, so read it back here
                    mIntentResult.putExtra(EXTRA_RETRY_COUNT, mRetryCount);
                    // Reaching mMaxRetries finishes at once with RESULT_FAILED and skips the
                    // attempt text, the wait screens and the lockout below.
                    if (mRetryCount >= mMaxRetries) {
                        finishWithNegativeResult(RESULT_FAILED);
                    } else {
                        // The saved count lets onCreate and setAttemptsText restore it after a
                        // restart. The text shows 4 minus the count; for example, a count of 1
                        // shows 3.
                        SPController spController = new SPController(EnterPinActivity.this, "waitingTime");
                        spController.save("enterWorngPinNumber", mRetryCount);
                        String attemps = EnterPinActivity.this.getResources().getString(R.string.PIN_ATTEMPS_REMAIN)+ '\n'+
                                String.valueOf(4 - mRetryCount);
                        mLockPatternView.setDisplayMode(LockPatternView.DisplayMode.Wrong);
                        mTextInfo.setText(attemps);
                        mLockPatternView.postDelayed(mLockPatternViewReloader, 1000);

                        // Counts 2 and 3 open the timed wait screen. A count of 4 clears
                        // application data through Engine and shows the lockout dialog, whose
                        // message names the pattern or the PIN according to lockType.
                        if (mRetryCount == 2 || mRetryCount == 3) {
                            openWrongPinCounterActivity(mRetryCount);
                        } else if (mRetryCount == 4) {
                            Engine.getInstance().clearApplicationData(TimeOutBaseActivity.currentActivity);
                            String msg = getString(R.string.PINLOCKOUT_SUB);
                            if (lockType.equals(LockType.PATTERN))
                                msg = getString(R.string.PATTERNLOCKOUT_SUB);
                            WarningPendingDialog warningPopup = WarningPendingDialog.getInstance(getString(R.string.ERROR_TEXT), msg);
                            warningPopup.setOnPositiveClick(new PinLockoutSubDialogClick());
                            DialogControler.showDialog(TimeOutBaseActivity.currentActivity, warningPopup);
                        }

                    }
                }
            }
        }.execute();
    }

    /**
     * Records the current time as the wait start in "waitingTime", then starts
     * WrongPinCounterActivity with request code 1. The wait length depends on counter:
     * WAITING_TIME_DIFFERENCE for 2 and WAITING_TIME_DIFFERENCE_1 for 3; other values send no
     * extraTime. On return, onActivityResult refreshes the attempt text in pattern mode.
     */
    private void openWrongPinCounterActivity(int counter) {
        Calendar calendar = Calendar.getInstance();
        SPController spController = new SPController(this, "waitingTime");
        spController.save("waitingTimeWrongPin", calendar.getTimeInMillis());
        Intent intent = new Intent(getApplicationContext(), WrongPinCounterActivity.class);
        if (counter == 2) {
            intent.putExtra("extraTime", Constant.WAITING_TIME_DIFFERENCE);
        } else if (counter == 3) {
            intent.putExtra("extraTime", Constant.WAITING_TIME_DIFFERENCE_1);
        }
        startActivityForResult(intent, 1);
        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    }

    /**
     * A drawing with fewer than mMinWiredDots cells, for example three cells when the minimum is
     * four, is marked wrong and reset after one second. Otherwise, if EXTRA_PATTERN already holds
     * a first drawing, the new one is compared with it; if not, the drawing is encoded and stored
     * there. In both cases the confirm button reflects the outcome.
     */
    private void doCheckAndCreatePattern(final List<LockPatternView.Cell> pattern) {
        if (pattern.size() < mMinWiredDots) {
            mLockPatternView.setDisplayMode(LockPatternView.DisplayMode.Wrong);
            mLockPatternView.postDelayed(mLockPatternViewReloader, 1000);

        } else {
            if (getIntent().hasExtra(EXTRA_PATTERN)) {
                new LoadingDialog<Void, Void, Boolean>(this, false) {
                    @Override
                    protected Boolean doInBackground(Void... voidParams) {
                        // With an encrypter, the stored value is decrypted back to cells and
                        // compared with the drawing; without one, both sides are compared as SHA-1
                        // char arrays.
                        if (mEncrypter != null) {
                            return pattern.equals(mEncrypter.decrypt(EnterPinActivity.this,
                                    getIntent().getCharArrayExtra(EXTRA_PATTERN)));
                        }

                        return Arrays.equals(getIntent().getCharArrayExtra(EXTRA_PATTERN),
                                LockPatternUtils.patternToSha1(pattern).toCharArray());
                    }

                    @Override
                    protected void onPostExecute(Boolean success) {
                        super.onPostExecute(success);
                        if (success) {
                            mBtnConfirm.setEnabled(true);

                        } else {
                            mBtnConfirm.setEnabled(false);
                            mLockPatternView.setDisplayMode(LockPatternView.DisplayMode.Wrong);
                            mLockPatternView.postDelayed(mLockPatternViewReloader, 1000);
                        }
                    }
                }.execute();

            } else {
                new LoadingDialog<Void, Void, char[]>(this, false) {
                    @Override
                    protected char[] doInBackground(Void... voidParams) {
                        return mEncrypter != null ? mEncrypter.encrypt(EnterPinActivity.this,
                                pattern) : LockPatternUtils.patternToSha1(pattern).toCharArray();
                    }

                    @Override
                    protected void onPostExecute(char[] pattern1) {
                        super.onPostExecute(pattern1);
                        // The encoded first drawing is kept in the intent rather than a field;
                        // onPatternStart and onPatternCleared remove it during CONTINUE, so
                        // redrawing before Continue replaces it.
                        getIntent().putExtra(EXTRA_PATTERN, pattern1);
                        mBtnConfirm.setEnabled(true);
                    }
                }.execute();
            }
        }
    }

    /**
     * Clears the "waitingTime" preferences first, so a successful entry removes the stored attempt
     * count and wait start. It then runs the creation or check handling, sets the result, notifies
     * the receiver and PendingIntent, and finishes unless the change flow keeps this screen open.
     */
    private void finishWithResultOk(char[] pattern) {
        // START- Erase the entry from SharedPref
        SPController spController = new SPController(this, "waitingTime");
        spController.remove();
        // END


        if (ACTION_CREATE_PATTERN.equals(getIntent().getAction())) {
            mIntentResult.putExtra(EXTRA_PATTERN, pattern);
            handleCorrectCreation(pattern);

        } else {
            // Reports the failed attempts plus this successful one; for example, after two wrong
            // drawings, 3 is reported.
            mIntentResult.putExtra(EXTRA_RETRY_COUNT, mRetryCount + 1);
            /**
             * get from mainActivity
             * if true then it's from Main Activity
             */
            boolean ifFromMainActivity = getIntent().getBooleanExtra("isFromMainActivity", false);
            handleCorrectCheck();
            // An unlock from the main flow returns before setResult, the receiver, the
            // PendingIntent and finish; handleCorrectCheck has already started the default
            // activity.
            if (ifFromMainActivity)
                return;
        }// END else
        setResult(RESULT_OK, mIntentResult);

        /*
        * Send result-receiver.
        */
        ResultReceiver resultReceiver = (ResultReceiver) getIntent().getParcelableExtra(EXTRA_RESULT_RECEIVER);
        if (resultReceiver != null) {
            Bundle resultData = new Bundle();
            // Creation sends the pattern and comparison sends the count plus one, matching the
            // result intent.
            if (ACTION_CREATE_PATTERN.equals(getIntent().getAction())) {
                resultData.putCharArray(EXTRA_PATTERN, pattern);

            } else {
                resultData.putInt(EXTRA_RETRY_COUNT, mRetryCount + 1);
            }

            resultReceiver.send(RESULT_OK, resultData);
        }//END if

		/*
         * Send pending intent.
		 */
        PendingIntent pendingIntent = getIntent().getParcelableExtra(EXTRA_PENDING_INTENT_OK);
        if (pendingIntent != null) {
            try {
                pendingIntent.send(this, RESULT_OK, mIntentResult);

            } catch (Throwable t) {
                Log.e(CLASSNAME, "Error sending PendingIntent: " + pendingIntent, t);
            }
        }
        // Stay open only when the pin is being changed after a correct comparison without a wrong pin
        boolean ifWrongPin = getIntent().getBooleanExtra(EXTRA_IF_WRONG_PIN, false);
        // In the change flow without EXTRA_IF_WRONG_PIN, the screen stays open after a correct
        // comparison; the create step started with request code 4 finishes it later through
        // onActivityResult.
        if (!getIntent().getBooleanExtra(EXTRA_IF_CHANGE_PIN, false) || ifWrongPin || !getIntent().getAction().equals(ACTION_COMPARE_PATTERN))
            finish();
    }


    /**
     * From the main flow, the new pattern goes to WelcomeActivity as "extra_pin". Otherwise, a
     * lock type change to PATTERN or a plain change calls changePin with the new string, Engine's
     * current PIN and Engine's keys. On success it updates Engine and saves PATTERN as the lock
     * type in "myCustomSharedPrefs".
     */
    private void handleCorrectCreation(char[] pattern) {
        /**
         * get from mainActivity
         * if true then it's from Main Activity
         */
        boolean ifFromMainActivity = getIntent().getBooleanExtra("isFromMainActivity", false);
        boolean ifChangePin = getIntent().getBooleanExtra(EXTRA_IF_CHANGE_PIN, false);

        if (ifFromMainActivity) {
            Intent intent = new Intent(getApplicationContext(), WelcomeActivity.class);
            intent.putExtra("extra_pin", new String(pattern));
            intent.putExtra("isFromPinFragment", true);
            startActivity(intent);
            overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);

        } else {
            // Case where change lock type called by Auth Type selection
            String lockTypeTo = getIntent().getStringExtra(EXTRA_CHANGE_LOCK_TYPE_TO);
            if (lockTypeTo != null && lockTypeTo.length() > 0) {
                if (LockType.PATTERN.name().equals(lockTypeTo)) {
                    String password = new String(pattern);
                    byte[] ckeyFirst = Engine.getInstance().getCkey();
                    byte[] bkeyFirst = Engine.getInstance().getBkey();
                    if (FenveDexService.getInstance(getApplicationContext()).changePin(password, Engine.getInstance().getPin(), ckeyFirst, bkeyFirst)) {
                        // Only the lock type change path writes the keys back into Engine; the
                        // plain change path below stores the PIN alone.
                        Engine.getInstance().setCkey(ckeyFirst);
                        Engine.getInstance().setBkey(bkeyFirst);
                        Engine.getInstance().setPin(password);
                        new SPController(getApplicationContext(), "myCustomSharedPrefs").save("KEY_VALUE_LOCK_TYPE", LockType.PATTERN.name());
                    }
                }
            } else if (ifChangePin) {
                String password = new String(pattern);
                byte[] ckeyFirst = Engine.getInstance().getCkey();
                byte[] bkeyFirst = Engine.getInstance().getBkey();
                if (FenveDexService.getInstance(getApplicationContext()).changePin(password, Engine.getInstance().getPin(), ckeyFirst, bkeyFirst)) {
                    Engine.getInstance().setPin(password);
                    new SPController(getApplicationContext(), "myCustomSharedPrefs").save("KEY_VALUE_LOCK_TYPE", LockType.PATTERN.name());
                }
            }
        }

    }


    /**
     * From the main flow, it sets Engine's PIN and OTP state, syncs the PIN over Connection when
     * online, runs Engine's post-entry checks and starts the default activity. In the change flow
     * without a wrong-pin flag, it opens a new EnterPinActivity in create mode for request code 4.
     */
    private void handleCorrectCheck() {
        /**
         * get from mainActivity
         * if true then it's from Main Activity
         */
        boolean ifFromMainActivity = getIntent().getBooleanExtra("isFromMainActivity", false);
        boolean ifWrongPin = getIntent().getBooleanExtra(EXTRA_IF_WRONG_PIN, false);
        boolean ifChangePin = getIntent().getBooleanExtra(EXTRA_IF_CHANGE_PIN, false);

        char[] pattern = getIntent().getCharArrayExtra(EXTRA_PATTERN);
        // Falls back to the stored pattern from Settings; both branches below build a String from
        // it, so they need a non-null value here.
        if (pattern == null) {
            pattern = Settings.Security.getPattern(this);
        }
        if (ifFromMainActivity) {
            Engine.getInstance().setForceCloseOnTimeout(false);
            Connection connection = new Connection(EnterPinActivity.this);
            connection.setPin(new String(pattern));
            Engine.getInstance().setPin(new String(pattern));
            Engine.getInstance().setOtpCode(getApplicationContext());
            if (Engine.getInstance().isConnectingToInternet(getApplicationContext())) {
                // The sync runs on the thread pool only when connected; the later checks and the
                // start of the default activity run in either case.
                connection.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, RequestType.PIN_SYNCHRONIZATION.name());
            }
            Engine.getInstance().doCheeksAfterPinEntered(getApplicationContext(), this);
            //simply call home page here
            Engine.getInstance().startDefaultActivity(this);

        } else if (ifChangePin && !ifWrongPin) {
            // Continue to creating the new pattern
            Intent intent = new Intent(getApplicationContext(), EnterPinActivity.class);
            intent.putExtra("extra_pin", new String(pattern));
            intent.putExtra(EXTRA_IF_CHANGE_PIN, true);
            // EXTRA_CANCEL_FINGERPRINT stops checkIfFingerprintFeatureEnabled from prompting on
            // the new screen.
            intent.putExtra(EXTRA_CANCEL_FINGERPRINT, true);
            intent.setAction(ACTION_CREATE_PATTERN);
            startActivityForResult(intent, 4);
            overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
        }
    }


    /**
     * End the activity with the given result code. In case of comparing pattern, always send
     * {@link #EXTRA_RETRY_COUNT} &lt;int&gt; value within the result, pending-intent, and result-receiver.
     *
     * @param returnCode
     */
    private void finishWithNegativeResult(int returnCode) {
        // Only compare mode carries a count; the create and captcha modes send a null bundle to
        // the receiver.
        if (ACTION_COMPARE_PATTERN.equals(getIntent().getAction())) {
            mIntentResult.putExtra(EXTRA_RETRY_COUNT, mRetryCount);
        }

        // Set before finish, so the caller receives returnCode together with the result intent.
        setResult(returnCode, mIntentResult);

		/*
         * Send result-receiver.
		 */
        ResultReceiver resultReceiver = (ResultReceiver) getIntent().getParcelableExtra(EXTRA_RESULT_RECEIVER);
        if (resultReceiver != null) {
            Bundle resultData = null;
            if (ACTION_COMPARE_PATTERN.equals(getIntent().getAction())) {
                resultData = new Bundle();
                resultData.putInt(EXTRA_RETRY_COUNT, mRetryCount);
            }

            resultReceiver.send(returnCode, resultData);
        }//END if

		/*
         * Send pending intent.
		 */
        PendingIntent pendingIntent = getIntent().getParcelableExtra(EXTRA_PENDING_INTENT_CANCELLED);
        if (pendingIntent != null) {
            try {
                pendingIntent.send(this, returnCode, mIntentResult);

            } catch (Throwable t) {
                Log.e(CLASSNAME, "Error sending PendingIntent: " + pendingIntent, t);
            }
        }

        // Unlike the success path, this path always finishes.
        finish();
    }

    /*
     * Shows the optional or mandatory update dialog when one is pending
     */

    private void checkUpdate() {
        // Acts only when the stored current version equals the running version and the stored new
        // version differs from it. In that case it shows the mandatory dialog, or else the
        // optional one unless that option was already checked. A null stored version, or one that
        // differs from the running version, clears the update record.
        String currentVersionCode = Engine.getInstance().getUpdateCurrentVersion(this);    /*
                                                                                 * In case user has updated the
                                                                                 * application but not restart
		                                                                         */
        String updateVersionCode = getSharedPreferences("xmlFile", 0).getString("updateNewVersion", currentVersionCode);
        String myAppVersionCode = Engine.getVersion();
        if (currentVersionCode == null) {
            Engine.getInstance().ClearUpdate(this);
            return;
        }

        if (currentVersionCode.equals(myAppVersionCode) && !updateVersionCode.equals(myAppVersionCode)) {
            if (Engine.getInstance().isMandatoryUpdate(this)) {
                WarningPendingDialog warningPopup = WarningPendingDialog.getInstance(getString(R.string.SAASPASS_UPDATE_TIT), Engine.getInstance().getUpdateInfo(this, getString(R.string.MANDATORY_UPDATE_MSG)));
                warningPopup.setTitleColor(R.color.green);
                warningPopup.setOnPositiveClick(new MandatoryOptionalUpadateSuccClick());
                DialogControler.showDialog(EnterPinActivity.this, warningPopup);
            } else if (Engine.getInstance().isOptionalUpdate(this)) {
                if (!Engine.getInstance().getUpdateOptionalCheck(this)) {
                    DialogOptionalUpdate warningPopup = DialogOptionalUpdate.getInstance(getString(R.string.SAASPASS_UPDATE_TIT), Engine.getInstance().getUpdateInfo(this, getString(R.string.OPTIONAL_UPDATE_MSG)));
                    warningPopup.setTitleColor(R.color.green);
                    warningPopup.setOnPositiveClick(new MandatoryOptionalUpadateSuccClick());
                    DialogControler.showDialog(EnterPinActivity.this, warningPopup);
                }
            } else
                return;
        } else
            Engine.getInstance().ClearUpdate(this);
    }

    /**
     * Steps of the confirm button in create mode; initContentView and the confirm click set the
     * text and title for CONTINUE and DONE.
     */
    private enum ButtonOkCommand {
        CONTINUE,
        FORGOT_PATTERN,
        DONE
    }

    /**
     * Called if the application has a wrong pin counter running, to show the remaining waiting time.
     */
    private void handleWrongPinAttempts() {
        // Check if the user currently has some time to try PIN. If YES then the Waiting activity will be displayed
        long timeRemaining = Engine.getInstance().returnTimeRemaining(getApplicationContext());
        // A positive remaining time reopens the wait screen with that time; zero or less leaves
        // the entry screen usable.
        if (timeRemaining > 0) {
            Intent intent = new Intent(getApplicationContext(), WrongPinCounterActivity.class);
            intent.putExtra("extraTime", timeRemaining);
            startActivityForResult(intent, 1);
            overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
        }
    }

    /**
     * Request code 2313 comes from LoadingPage in initializer, 102 from the lock type change
     * started by the biometric callback, and 4 from the create step started by handleCorrectCheck;
     * the wait screen's code 1 falls through to the general handling.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 2313) {
            if (resultCode == RESULT_CANCELED) {
                finish();
            } else {
                pushNotificationRegistration();
            }
            return;
        }

        // The result of the lock type change is passed straight on to this screen's caller.
        if (requestCode == 102) {
            setResult(resultCode, data);
            finish();
            return;
        }
        // After any other child returns, pattern mode refreshes the attempt text, which may have
        // changed while the wait screen was open.
        if (lockType.equals(LockType.PATTERN)) {
            setAttemptsText();
            if (getIntent().getBooleanExtra(EXTRA_IF_CHANGE_PIN, false) && !getIntent().getBooleanExtra(EXTRA_IF_WRONG_PIN, false))
                setTitleActionBar(getString(R.string.ENTER_PIN_TIT));
        }
        // The user went back from creating the new pattern
        if (requestCode == 4 && resultCode == RESULT_CANCELED) {
            // An abandoned create step returns result code 4, which differs from both
            // RESULT_CANCELED and RESULT_OK.
            setResult(4);
            finish();
            return;
        } else if (requestCode == 4 && resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
            return;
        } else if (resultCode == RESULT_OK) {
            // Any other OK result closes this screen without setting a result of its own.
            finish();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Shows 4 minus the stored count; for example, a stored count of 2 shows 2, and no stored
     * failures clears the text. It uses mTextInfo, so it is called only in pattern mode.
     */
    private void setAttemptsText() {
        SPController spController = new SPController(this, "waitingTime");
        int notMatchedPinCount = spController.getValue("enterWorngPinNumber", 0);
        if (notMatchedPinCount > 0) {
            String attemps = getResources().getString(R.string.PIN_ATTEMPS_REMAIN)+ '\n'+ String.valueOf(4 - notMatchedPinCount);
            mTextInfo.setText(attemps);
        } else {
            mTextInfo.setText("");
        }
    }

    /**
     * Prompts only when fingerprint is enabled in "myCustomSharedPrefs", the intent does not
     * cancel it, and Engine already holds a ckey from an earlier successful check. A
     * canAuthenticateBiometrics result of 0 prompts; any result other than 0 or 1 turns the stored
     * setting off.
     */
    private void checkIfFingerprintFeatureEnabled() {
        SPController spController = new SPController(this, "myCustomSharedPrefs");
        boolean fingerprintEnabled = spController.getValue("fingerprint", false);
        boolean cancelFingerprint = getIntent().getBooleanExtra(EXTRA_CANCEL_FINGERPRINT, false);
        if (fingerprintEnabled && !cancelFingerprint && Engine.getInstance().getCkey() != null) {
            BiometricHelper helper = new BiometricHelper(this);
            int canAuthenticate = helper.canAuthenticateBiometrics(true);
            if (canAuthenticate == 0) {
                boolean ifFromMainActivity = getIntent().getBooleanExtra("isFromMainActivity", false);
                boolean ifChangePin = getIntent().getBooleanExtra(EXTRA_IF_CHANGE_PIN, false);
                boolean ifFromPinSettings = getIntent().getBooleanExtra("ispinSettingsForResult", false);
                // The callback acts through BaseActivity.activity rather than this instance; a
                // failed authentication does nothing, so PIN or pattern entry stays available.
                helper.authenticate(new BiometricHelper.BiometricAuthenticationListener() {
                    @Override
                    public void onBiometricAuthenticationFinished(boolean success) {
                        if (success) {
                            if (ifFromMainActivity) {
                                Engine.getInstance().setForceCloseOnTimeout(false);
                                Connection connection = new Connection(BaseActivity.activity);
                                // Uses the PIN already held in Engine, since nothing was typed or
                                // drawn.
                                connection.setPin(Engine.getInstance().getPin());
                                Engine.getInstance().setOtpCode(BaseActivity.activity.getApplicationContext());
                                if (Engine.getInstance().isConnectingToInternet(BaseActivity.activity.getApplicationContext())) {
                                    connection.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, RequestType.PIN_SYNCHRONIZATION.name());
                                }
                                Engine.getInstance().doCheeksAfterPinEntered(BaseActivity.activity.getApplicationContext(), BaseActivity.activity);
                                Engine.getInstance().startDefaultActivity(BaseActivity.activity);
                            } else if (ifFromPinSettings) {
                                Intent intent = new Intent(BaseActivity.activity, SettingsPinActivity.class);
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                BaseActivity.activity.startActivity(intent);
                                // From PIN settings, a successful biometric check turns the
                                // fingerprint setting off and returns to SettingsPinActivity,
                                // clearing the activities above it.
                                spController.save("fingerprint", false);
                                BaseActivity.activity.finish();
                                BaseActivity.activity.overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
                            } else if (ifChangePin) {
                                // In the change flow with a PIN lock, this screen restarts in PIN
                                // mode with the wrong-pin and change flags; with a pattern lock,
                                // it opens create mode targeting PATTERN under request code 102.
                                if (Engine.getInstance().getCurrentLockType(BaseActivity.activity.getApplicationContext()).equals(LockType.PIN)) {
                                    Intent intent = new Intent(BaseActivity.activity, EnterPinActivity.class);
                                    intent.putExtra(EXTRA_IF_WRONG_PIN, true);
                                    intent.putExtra(EXTRA_IF_CHANGE_PIN, true);
                                    intent.putExtra(EXTRA_CANCEL_FINGERPRINT, true);
                                    intent.putExtra(EXTRA_IS_ALLOW_RESTART, BaseActivity.activity.getIntent().getExtras().getBoolean(EXTRA_IS_ALLOW_RESTART, false));
                                    intent.putExtra("EXTRA_PIN_LENGTH_PIN_ENTERING", BaseActivity.activity.getIntent().getLongExtra("EXTRA_PIN_LENGTH_PIN_ENTERING", Constant.PIN_DIGITS));
                                    intent.putExtra("EXTRA_PIN_LENGTH_PIN_ENTERING", BaseActivity.activity.getIntent().getLongExtra("EXTRA_PIN_LENGTH_PIN_ENTERING", Constant.PIN_DIGITS));
                                    BaseActivity.activity.startActivity(intent);
                                    BaseActivity.activity.overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
                                    BaseActivity.activity.finish();
                                } else {
                                    Intent intent = new Intent(BaseActivity.activity.getApplicationContext(), EnterPinActivity.class);
                                    intent.putExtra(EXTRA_IS_ACTIVITY_FOR_RESULT, false);
                                    intent.putExtra(EXTRA_CHANGE_LOCK_TYPE_TO, LockType.PATTERN.name());
                                    intent.putExtra(EXTRA_IF_CHANGE_PIN, true);
                                    intent.putExtra(EXTRA_IF_WRONG_PIN, false);
                                    intent.putExtra(EXTRA_IS_ALLOW_RESTART, true);
                                    intent.setAction(ACTION_CREATE_PATTERN);
                                    intent.putExtra(EXTRA_CANCEL_FINGERPRINT, true);
                                    BaseActivity.activity.startActivityForResult(intent, 102);
                                    BaseActivity.activity.overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
                                    BaseActivity.activity.finish();
                                }
                            } else {
                                // Any other caller simply receives RESULT_OK.
                                BaseActivity.activity.setResult(RESULT_OK);
                                BaseActivity.activity.finish();
                                BaseActivity.activity.overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
                            }
                        }
                    }
                });
            } else if (canAuthenticate != 1) {
                // Biometrics can no longer be used, so switch the feature off
                spController.save("fingerprint", false);
            }
        }
    }

    private void pushNotificationRegistration(){

    }

 }
