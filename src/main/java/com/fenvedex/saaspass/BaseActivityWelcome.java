/*
 * A base activity for the app's screens. On create it applies the current language; on each resume
 * it hands itself to the BLE controller and finishes itself once the service is activated and a
 * certificate is stored, except on LoadingPage. It also offers helpers to subclasses: a back
 * button, a title, dp and px conversion, the username label, marking empty fields, reading the
 * default-screen preference, and posting dialog fragments. For swipe-back, a subclass first
 * assigns the gesture field and then calls onSwipeView; later strokes reach onGesturePerformed,
 * which calls onLeftToRightSwipe and then onBackPressed. The activity field is shared by these
 * gesture methods for their EnterPinActivity checks.
 */
package com.fenvedex.saaspass;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Resources;
import android.gesture.Gesture;
import android.gesture.GestureLibrary;
import android.gesture.GestureOverlayView;
import android.gesture.GestureOverlayView.OnGesturePerformedListener;
import android.gesture.GestureStroke;
import android.gesture.Prediction;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.rennora.fenvedex.client.eventbased.FenveDexService;
import com.fenvedex.saaspass.controlers.CertificateSigner;
import com.fenvedex.saaspass.controlers.Engine;
import com.fenvedex.saaspass.controlers.SPController;
import com.fenvedex.saaspass.controlers.TranslationCtrl;
import com.fenvedex.saaspass.interfaces.SwipeLeftInterface;
import com.fenvedex.saaspass.services.BLEController;
import com.fenvedex.saaspass.util.BleUtil;
import com.fenvedex.saaspass.util.Constant;

import java.util.ArrayList;

public class BaseActivityWelcome extends FragmentActivity implements SwipeLeftInterface, OnGesturePerformedListener {

    public static final int ACTIVITY_RESULT_CHANGED_PROFILE_PERSONAL_INFO = 1000;
    public static final int ACTIVITY_RESULT_CHANGED_PROFILE_EDUCATIONS = 1001;
    public static final int ACTIVITY_RESULT_CHANGED_PROFILE_SOCIAL_INFO = 1002;
    public static final int ACTIVITY_RESULT_CHANGED_PROFILE_SKILLS_INFO = 1003;
    public static final int ACTIVITY_RESULT_CHANGED_PROFILE_INTERESTS_INFO = 1004;
    public static final int ACTIVITY_RESULT_CHANGED_PROFILE_PROFESSIONS_INFO = 1005;

    public static final long DISCONNECT_TIMEOUT = Constant.TIME_DIFFERENCE;
    public GestureOverlayView gesture;
    boolean onPause = false;
    boolean onResume = false;
    long PAST_TIME, now, pass;
    Intent intent;
    ArrayList<Prediction> prediction;
    GestureLibrary lib;
    private Activity activity;
    private final Handler disconnectHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
        }

    };

    long seconds;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // This must come before any content view is set, so it runs ahead of super.onCreate and of
        // the setContentView calls in subclasses.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        // This reapplies the language that TranslationCtrl reports as current, before subclasses
        // inflate their layouts.
        TranslationCtrl.setLanguage(TranslationCtrl.getCurrentLanguage(this), this);
        // The gesture methods read this field to find out whether the screen is an
        // EnterPinActivity.
        activity = this;
    }

    @Override
    protected void onResume() {
        super.onResume();
        activity = this;
        // BLEController.getInstance can return null, so each use here is guarded.
        if (BLEController.getInstance() != null) {
            BLEController.getInstance().setActivity(this);
        }

        // The proximity check runs first, and the controller is reinitialised only when it also
        // exists.
        if (BleUtil.isProximitySupported(getApplicationContext()) && BLEController.getInstance() != null) {
            BLEController.getInstance().reinit(this);
        }

        // The negation means the activity finishes only when all of these hold: a service instance
        // exists and is activated, a certificate is stored, and this is not LoadingPage. Otherwise
        // the screen stays open.
        if (!(
                (FenveDexService.getInstance(getApplicationContext()) == null
                        || !FenveDexService.getInstance(getApplicationContext()).isActivated())
                        || !CertificateSigner.getInstance().isCertificateStored(getApplicationContext())
                        || this instanceof LoadingPage
        )) {
            finish();
        }
    }

    @Override
    public void onStop() {
        Constant.timeZero();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        Log.e("DESTROY", "ON DESTROY");
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // This is called after super.onBackPressed so that the push_left animations replace the
        // default one for the transition the back press started.
        overridePendingTransition(R.anim.push_left_out, R.anim.push_left_in);
    }

    /**
     * This handles the showDialog(int) path. The language is set again before Engine builds the
     * dialog for the given id.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        TranslationCtrl.setLanguage(TranslationCtrl.getCurrentLanguage(this), this);
        Engine engine = Engine.getInstance();
        return engine.showDialog(this, id);
    }

    /**
     * The method does nothing when the layout has no imgBackBtn. The arrow is hidden on
     * WelcomeActivity, and a tap goes through onBackPressed, so it gets the same animation as the
     * hardware back key.
     */
    public void initBackButton() {
        ImageView imageView = (ImageView) findViewById(R.id.imgBackBtn);
        if (imageView != null) {
            Drawable imgBack = ContextCompat.getDrawable(this, R.drawable.ic_arrow_back);
            imgBack.setColorFilter(ContextCompat.getColor(this, R.color.blue_normal), PorterDuff.Mode.SRC_ATOP);
            imageView.setImageDrawable(imgBack);
            imageView.setVisibility(backButtonIsVisible() ? View.VISIBLE : View.GONE);
            imageView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
        }
    }

    private boolean backButtonIsVisible() {
        return !(this instanceof WelcomeActivity);
    }

    /**
     * The current layout must contain title_lbl. Otherwise findViewById returns null and setText
     * throws.
     */
    public void SetTitleActionBar(String title) {
        TextView lblTitle = (TextView) findViewById(R.id.title_lbl);
        lblTitle.setText(title);
    }

    /**
     * This method converts dp unit to equivalent pixels, depending on device
     * density.
     *
     * @param dp A value in dp (density independent pixels) unit. Which we need to
     *           convert into pixels
     * @return An int value to represent px equivalent to dp depending on device
     * density
     */
    public int dpToPx(int dp) {
        Resources r = getBaseContext().getResources();
        // Scales by the display's logical density (densityDpi / 160). Example:
        // densityDpi 320 gives 320 / 160 = 2, so 10 dp becomes 20 px.
        int px = Math.round(r.getDisplayMetrics().density * dp);
        return px;
    }

    public int pxToDp(int px) {
        Resources r = getBaseContext().getResources();
        // Inverse of dpToPx, and rounding makes the round trip inexact. Example: at densityDpi 480
        // (factor 3), 10 px becomes 3.33, which rounds to 3 dp. Converting back gives 9 px.
        int dp = Math.round(px / r.getDisplayMetrics().density);
        return dp;
    }

    /**
     * The username comes from the service, keyed by Engine's ckey. Any exception, including one
     * from a null service instance, is swallowed, and the label keeps its previous text.
     */
    public void initSaasPassId() {
        TextView saasPassId = (TextView) findViewById(R.id.saasPassId);
        if (saasPassId != null) {
            try {
                String result = new String(FenveDexService.getInstance(getApplicationContext()).getUsername(Engine.getInstance().getCkey()));
                saasPassId.setText(result);
            } catch (Exception ex) {
            }
        }
    }

    /**
     * Only direct children of root are visited; nested groups are not searched. Each call replaces
     * any click listener already set on the EditTexts.
     */
    public void Validate(ViewGroup root) {
        int count = root.getChildCount();

        for (int i = 0; i < count; i++) {
            View view = root.getChildAt(i);
            // An empty EditText gets the validation background, and a later click swaps it for the
            // focus background.
            if (view instanceof EditText) {

                ((EditText) view).setOnClickListener(new OnClickListener() {
                    public void onClick(View v) {
                        v.setBackgroundDrawable(getResources().getDrawable(
                                R.drawable.focus_edit_text));
                    }
                });

                if (((EditText) view).getText().length() == 0) {
                    view.setBackgroundDrawable(getResources().getDrawable(
                            R.drawable.validation_edit_text));
                }

            }
            // EditText is a subclass of TextView, so EditTexts also get the error text color here,
            // not just plain labels.
            if (view instanceof TextView) {
                ((TextView) view).setTextColor(getResources().getColor(
                        R.color.error_text));
            }

        }
    }

    /**
     * Reads the "DEFAULT" key from the myCustomSharedPrefs store, passing MenuScreenActivity's
     * class name as the fallback.
     */
    public final boolean isMenuScreenDefault() {
        SPController sp = new SPController(this, "myCustomSharedPrefs");
        return sp.getValue("DEFAULT", MenuScreenActivity.class.getName()).
                equals(MenuScreenActivity.class.getName());
    }

    /**
     * This is true only when the stored value is CaptureActivity's name. With the
     * MenuScreenActivity fallback, an unset value gives false.
     */
    public final boolean isScannerDefault() {
        SPController sp = new SPController(this, "myCustomSharedPrefs");
        return sp.getValue("DEFAULT", MenuScreenActivity.class.getName()).
                equals(CaptureActivity.class.getName());
    }

    /**
     * Any fragment tagged "dialog" is removed in the same transaction that adds the new one, so
     * only one such dialog is kept.
     */
    public void showDialog(DialogFragment id) {
        final FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        Fragment prev = getSupportFragmentManager().findFragmentByTag("dialog");
        if (prev != null) {
            ft.remove(prev);
        }
        try {
            // new Handler() binds to the calling thread's Looper, so this method must be called on
            // a thread that has one. The catch covers only the Handler creation and the post, not
            // the commit that runs later.
            Handler handler = new Handler();
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    // The add and commit run later, on the next message. commitAllowingStateLoss
                    // avoids the IllegalStateException that a plain commit throws after
                    // onSaveInstanceState.
                    ft.add(id, "dialog");
                    ft.commitAllowingStateLoss();
                }
            };

            handler.post(runnable);
        } catch (Exception ex) {
            Log.e("ShowDialog", "Activity is in background", ex);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
    }

    /**
     * The gesture field must already be assigned. On EnterPinActivity with a pattern lock no
     * listener is added, so drawing the pattern never counts as a swipe. Each call adds one more
     * registration.
     */
    public void onSwipeView() {
        if (activity instanceof EnterPinActivity) {
            if (!Engine.getInstance().isLockTypePattern) {
                gesture.addOnGesturePerformedListener(this);
                gesture.setGestureVisible(false);
            }
        } else {
            gesture.addOnGesturePerformedListener(this);
            gesture.setGestureVisible(false);
        }
    }

    @Override
    public void onGesturePerformed(GestureOverlayView arg0, Gesture gesture) {
        float x1, x2;
        ArrayList<GestureStroke> gestureStrokes = (ArrayList<GestureStroke>) gesture.getStrokes();
        GestureStroke gestureStroke = gestureStrokes.get(0);
        float[] points = gestureStroke.points;
        x1 = points[0];
        x2 = points[points.length - 2];

        // a stroke ending to the right of its start counts as a left-to-right swipe
        if (x1 < x2) {
            // The pattern-lock check is repeated here, in case a listener was registered by some
            // other path.
            if (activity instanceof EnterPinActivity) {
                if (!Engine.getInstance().isLockTypePattern)
                    onLeftToRightSwipe();
            } else {
                onLeftToRightSwipe();


            }
        }
    }

    /**
     * The default swipe action is the same as the back key.
     */
    @Override
    public void onLeftToRightSwipe() {
        onBackPressed();
    }

}
