/*
 * Enforces an inactivity timeout for every screen that extends this activity, sending the user
 * back to MainActivity when the limit passes. One countdown (a static TimeoutRunnable) is shared
 * by all screens, and the time of the last user activity is saved as "KEY_VALUE_TIME_WHEN_TIMEOUT"
 * in the "myCustomSharedPrefs" store. onCreate starts the countdown once the service reports
 * activation, and later screens only retarget it; touches, user interaction and Back restart it
 * using the stored "timeDifference". onResume also compares the saved time through timeoutAppear,
 * so a limit that passed while the app was away is caught on return. Lifecycle callbacks register
 * the active screen in the static context fields of several controller classes and keep static
 * background flags.
 */
package com.fenvedex.saaspass;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.Window;

import androidx.appcompat.app.AppCompatActivity;

import com.rennora.fenvedex.client.eventbased.FenveDexService;
import com.fenvedex.saaspass.controlers.CustomAppController;
import com.fenvedex.saaspass.controlers.Engine;
import com.fenvedex.saaspass.controlers.SPController;
import com.fenvedex.saaspass.dialogs.SuccessDialog;
import com.fenvedex.saaspass.dialogs.ToastDialog;
import com.fenvedex.saaspass.enums.BLEActions;
import com.fenvedex.saaspass.enums.ResponseCodes;
import com.fenvedex.saaspass.services.BLEController;
import com.fenvedex.saaspass.util.Constant;

import java.util.Calendar;

public class TimeOutBaseActivity extends AppCompatActivity {

    /**
     * Countdown length in milliseconds. resetDisconnectTimer overwrites it with the stored
     * "timeDifference", and every onResume sets it back to Constant.TIME_DIFFERENCE; a value of 0
     * or less means the timeout is off.
     */
    public static long DISCONNECT_TIMEOUT = Constant.TIME_DIFFERENCE;

    public static String PACKAGE_TAG = "com.fenvedex.saaspass";
    /**
     * Shared by all subclasses. It becomes true in onStop and onUserLeaveHint, and false again on
     * create, resume, timer reset and RunTimeOut.
     */
    private static Boolean isRunningInBackground = true;
    private static Boolean timeoutAppearInBackground = false;


    /**
     * The last screen created or resumed. onStop uses it to tell whether the stopping screen is
     * still the one in front.
     */
    static TimeOutBaseActivity currentActivity;
    /**
     * Only one countdown exists for the whole process. cancel() does not set it back to null, so
     * resetDisconnectTimer can build a new one after stopDisconnectTimer.
     */
    private static TimeoutRunnable timer = null;

    public static Boolean isRunningInBackground() {
        return isRunningInBackground;
    }

    public static Boolean getTimeoutAppearInBackground() {
        return timeoutAppearInBackground;
    }

    public static void setTimeoutAppearInBackground(Boolean timeoutAppearInBackground) {
        TimeOutBaseActivity.timeoutAppearInBackground = timeoutAppearInBackground;
    }

    /**
     * Starts activityClass as the root of a fresh task and finishes the caller, carrying the
     * PIN-entry and voice-reply extras forward. FLAG_ACTIVITY_CLEAR_TASK needs API 11 or later and
     * only works together with NEW_TASK. The slide animation is skipped when the target is
     * MainActivity.
     */
    public static void startNewMainActivity(Activity activity, Class<? extends Activity> activityClass) {
        Intent intent = new Intent(activity, activityClass);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        }
        intent.putExtra("EXTRA_ALLOW_ENTER_PIN", activity.getIntent().getBooleanExtra("EXTRA_ALLOW_ENTER_PIN", false));
        intent.putExtra("extra_voice_reply", activity.getIntent().getStringExtra("extra_voice_reply"));
        activity.startActivity(intent);
        activity.finish();
        if (activityClass != MainActivity.class) {
            activity.overridePendingTransition(
                    R.anim.push_right_in, R.anim.push_right_out);
        }
    }

    /**
     * Same task reset as above, but it sends EXTRA_AFTER_ACTIVATION instead of copying the
     * caller's extras.
     */
    public static void startNewMainActivity(Activity activity, Class<? extends Activity> activityClass, boolean isAfterActivation) {
        Intent intent = new Intent(activity, activityClass);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("EXTRA_AFTER_ACTIVATION", isAfterActivation);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        }
        activity.startActivity(intent);
        activity.finish();
        if (activityClass != MainActivity.class) {
            activity.overridePendingTransition(
                    R.anim.push_right_in, R.anim.push_right_out);
        }
    }

    /**
     * This method is called when app is reseted.
     */


    public static void startNewMainActivityAfterReset(Activity activity, Class<? extends Activity> activityClass) {
        // Unlike the other two variants, this one neither calls finish() nor copies extras. It
        // relies on CLEAR_TASK to remove the old screens.
        Intent intent = new Intent(activity, activityClass);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        }
        activity.startActivity(intent);
        if (activityClass != MainActivity.class) {
            activity.overridePendingTransition(
                    R.anim.push_right_in, R.anim.push_right_out);
        }
    }

    /**
     * True only if the timeout is on, a timestamp was saved (zero means never saved), and more
     * time than the limit has passed. Example: limit 60000, saved 1000000, now 1070000, so 70000 >
     * 60000 and the result is true.
     */
    public static final boolean timeoutAppear(Context context) {
        SPController controler = new SPController(context, "myCustomSharedPrefs");

        long timeDifference = controler.getValue("timeDifference", DISCONNECT_TIMEOUT);
        long KEY_VALUE_TIME_WHEN_TIMEOUT_long = controler.getValue("KEY_VALUE_TIME_WHEN_TIMEOUT", 0L);
        long currentTime = Calendar.getInstance().getTimeInMillis();
        return timeDifference > 0 && KEY_VALUE_TIME_WHEN_TIMEOUT_long > 0 && (currentTime - KEY_VALUE_TIME_WHEN_TIMEOUT_long) > timeDifference;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must come before any content is set, or the window feature request fails.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        super.onCreate(savedInstanceState);
        isRunningInBackground = false;
        timeoutAppearInBackground = false;
        currentActivity = this;
        PushNotificationActivityControler.context = this;

        if (!(this instanceof EnterPinActivity)) {
            CustomAppController.context = this;
        }

        // all activities
        BLEActivityControler.context = this;

        // The first screen that runs while the service is activated saves the start time and
        // creates the countdown. Every later screen only points the existing countdown at itself.
        if (timer == null) {
            // start timer
            if (FenveDexService.getInstance(getApplicationContext()) != null) {
                if (FenveDexService.getInstance(getApplicationContext()).isActivated()) {
                    SPController controler = new SPController(getApplicationContext(), "myCustomSharedPrefs");
                    controler.save("KEY_VALUE_TIME_WHEN_TIMEOUT", Calendar.getInstance().getTimeInMillis());
                    timer = new TimeoutRunnable(this, DISCONNECT_TIMEOUT, 1000);
                    timer.start();

                }
            }
        } else {
            TimeoutRunnable.setTmActivity(this);
        }
    }

    /**
     * Saves the current time first, so timeoutAppear returns false right after a timeout and it
     * does not fire again. It also drops the CustomAppController context. Everything else runs
     * only when the stored limit is above 0: clear the pending custom-app request, wipe data on
     * ERR_101502, stop the countdown, warn through BLEController's activity when a voice reply
     * other than SHOW_DIALOG is waiting, then restart at MainActivity.
     */
    void RunTimeOut() {
        SPController controler = new SPController(getApplicationContext(), "myCustomSharedPrefs");
        controler.save("KEY_VALUE_TIME_WHEN_TIMEOUT", Calendar.getInstance().getTimeInMillis());

        long timeOut = controler.getValue("timeDifference", TimeOutBaseActivity.DISCONNECT_TIMEOUT);

        isRunningInBackground = false;
        timeoutAppearInBackground = false;
        CustomAppController.context = null ;
        if (timeOut > 0) {
            CustomAppController.setCustomAppRequestInProgresss(getApplicationContext(), false);
            if (Engine.getInstance().getCodeForReactivate() == ResponseCodes.ERR_101502) {
                Engine.getInstance().clearApplicationData(getApplicationContext());
                Engine.getInstance().doUnbindService(getApplicationContext());
            }
            stopDisconnectTimer();

            String voiceReply = getIntent().getStringExtra("extra_voice_reply");
            if (voiceReply != null && !voiceReply.equals(BLEActions.SHOW_DIALOG.name())) {
                SuccessDialog.getInstance(BLEController.getInstance().getActivity(),
                        BLEController.getInstance().getActivity().
                                getString(R.string.PROXIMITY_BLUETOOTH_WAITINGPIN_WARNING_MSG),
                        ToastDialog.ToastType.WARRNING_PENDING);
                BLEController.getInstance().setDialogWaitingForDisplay(true);
            }
            startNewMainActivity(TimeOutBaseActivity.this, MainActivity.class);
            overridePendingTransition(
                    R.anim.push_right_in, R.anim.push_right_out);
            return;
        }
    }

    /**
     * Rebuilds the countdown at full length from the stored limit. It does nothing if no countdown
     * was ever created or if the timeout is off.
     */
    public void resetDisconnectTimer() {
        Log.d(PACKAGE_TAG, "" + DISCONNECT_TIMEOUT);

        SPController controler = new SPController(getApplicationContext(), "myCustomSharedPrefs");
        DISCONNECT_TIMEOUT = controler.getValue("timeDifference", DISCONNECT_TIMEOUT);

        isRunningInBackground = false;
        // if timeout is turned on
        if (DISCONNECT_TIMEOUT > 0) {
            if (timer == null) return;
            timer.cancel();
            timer = new TimeoutRunnable(this, DISCONNECT_TIMEOUT, 1000);
            timer.start();
        }
    }

    public void stopDisconnectTimer() {
        // stop timer
        if (timer != null) {
            timer.cancel();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Only the finger-up event restarts the countdown, not every move event.
        if (ev.getAction() == MotionEvent.ACTION_UP) {
            resetDisconnectTimer();
        }
        return super.onTouchEvent(ev);
    }

    @Override
    public void onUserInteraction() {
        // Saves the timestamp as well, so timeoutAppear measures from the last interaction and not
        // from the start of the countdown.
        SPController controler = new SPController(getApplicationContext(), "myCustomSharedPrefs");
        controler.save("KEY_VALUE_TIME_WHEN_TIMEOUT", Calendar.getInstance().getTimeInMillis());

        resetDisconnectTimer();
        super.onUserInteraction();
    }

    @Override
    public void onResume() {
        super.onResume();
        PushNotificationActivityControler.context = this;

        // all activities
        BLEActivityControler.context = this;

        boolean activityIsEnterPin = this instanceof EnterPinActivity;
        if (!activityIsEnterPin) {
            CustomAppController.context = this;
        }

        // Restores the default here, while timeoutAppear below still reads the stored
        // "timeDifference" directly.
        DISCONNECT_TIMEOUT = Constant.TIME_DIFFERENCE;

        // A missing service times out at once. So does a missing Ckey, except on the PIN,
        // wrong-PIN and capture screens, which must stay reachable without it.
        if (FenveDexService.getInstance(getApplicationContext()) == null
                || (Engine.getInstance().getCkey() == null && !activityIsEnterPin && !(this instanceof WrongPinCounterActivity) && !(this instanceof CaptureActivity))) {
            RunTimeOut();
        } else {
            currentActivity = TimeOutBaseActivity.this;

            isRunningInBackground = false;

            // Catches a limit that passed while the countdown could not act, for example after
            // returning from the background.
            if (timeoutAppear(TimeOutBaseActivity.this) &&
                    FenveDexService.getInstance(this) != null &&
                    FenveDexService.getInstance(this).isActivated()) {
                timeoutAppearInBackground = false;
                RunTimeOut();
            }

            Log.d(PACKAGE_TAG, "RESUME: IS IN BACKGROUND: " + isRunningInBackground);
            Log.d(PACKAGE_TAG, "RESUME: TIMEOUT APPEARED: " + timeoutAppearInBackground);
        }
    }

    @Override
    public void onPause() {

        super.onPause();

        Log.d(PACKAGE_TAG, "PAUSE: IS IN BACKGROUND: " + isRunningInBackground);
        Log.d(PACKAGE_TAG, "PAUSE: TIMEOUT APPEARED: " + timeoutAppearInBackground);

    }

    @Override
    public void onStop() {

        // Compares class names, not identity, so the flag is set even when a different instance of
        // the same class was the current one.
        if (currentActivity != null && currentActivity.getClass().getName().equals(this.getClass().getName())) {
            isRunningInBackground = true;
        }

        // Registers the controllers again only if this screen is still the current one, so a newer
        // screen keeps its registration.
        if (currentActivity == this) {
            if (!(this instanceof EnterPinActivity)) {
                CustomAppController.context = this;
            }
            BLEActivityControler.context = this;
            PushNotificationActivityControler.context = this;
        }

        super.onStop();

        Log.d(PACKAGE_TAG, "STOP: IS IN BACKGROUND: " + isRunningInBackground);
        Log.d(PACKAGE_TAG, "STOP: TIMEOUT APPEARED: " + timeoutAppearInBackground);
    }

    @Override
    public void onUserLeaveHint() {
        isRunningInBackground = true;

        Log.d(PACKAGE_TAG, "onUserLeaveHint: IS IN BACKGROUND: " + isRunningInBackground);
        Log.d(PACKAGE_TAG, "onUserLeaveHint: TIMEOUT APPEARED: " + timeoutAppearInBackground);
    }

    @Override
    protected void onDestroy() {
        // Clears each context only if it still points here, so a screen that has already replaced
        // it is not wiped.
        if (!(this instanceof EnterPinActivity) && CustomAppController.context == this) {
            CustomAppController.context = null;
        }
        if (PushNotificationActivityControler.context == this) {
            PushNotificationActivityControler.context = null;
        }
        if (BLEActivityControler.context == this) {
            BLEActivityControler.context = null;
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        SPController controler = new SPController(getApplicationContext(), "myCustomSharedPrefs");
        controler.save("KEY_VALUE_TIME_WHEN_TIMEOUT", Calendar.getInstance().getTimeInMillis());
        resetDisconnectTimer();
        // CaptureActivity and MenuScreenActivity ignore Back, but the countdown is still restarted
        // and the animation still plays.
        if (this instanceof CaptureActivity == false && this instanceof MenuScreenActivity == false) {
            super.onBackPressed();
        }

        overridePendingTransition(R.anim.push_left_out, R.anim.push_left_in);
    }
}
