/*
 * Shows the current one-time code and a countdown to the next one, driven by shared state in the
 * Engine singleton. onCreate sizes a CountDownTimer from the Engine's remaining time. Each tick
 * updates the seconds label, progress wheel and code text. Each finish resets the click counters,
 * starts a timer aligned to the TOTP period and animates in a fresh code, which is also pushed to
 * the wear data layer. The generate button raises a shared click counter; at 2 or more, or with
 * about five seconds left, the button is dimmed and disabled until the timer finishes. Tapping the
 * code or the id copies it to the clipboard.
 */
package com.fenvedex.saaspass;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.gesture.GestureOverlayView;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.ClipboardManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.TextView;

import com.rennora.fenvedex.client.eventbased.FenveDexService;
import com.fenvedex.saaspass.controlers.Engine;
import com.fenvedex.saaspass.dialogs.SuccessDialog;
import com.fenvedex.saaspass.dialogs.ToastDialog;
import com.fenvedex.saaspass.enums.WearRequestType;
import com.fenvedex.saaspass.helpers.wear.SendToDataLayerThread;
import com.fenvedex.saaspass.model.wear.WearPinSync;
import com.fenvedex.saaspass.util.Constant;
import com.fenvedex.saaspass.widget.ProgressWheel;

import java.util.Calendar;

/**
 * This class is extending BaseActivity.
 *
 * Shows the TOTP code retrieved from the Engine with a countdown timer until
 * the next code. It also counts clicks on the generate button, and once the
 * click limit is reached the button is disabled until the timer finishes.
 */
public final class OneTimePasswordActivity extends BaseActivity {

    private Button generate;
    private CountDownTimer countDownTimer;
    /**
     * Countdown length in milliseconds; the 40000 default is used when the Engine reports no
     * remaining time.
     */
    private long startTime = 40000;
    /**
     * Tick interval in milliseconds, so the label and progress wheel refresh ten times a second.
     */
    private final long interval = 100;
    private ProgressWheel start;
    private TextView code;
    private TextView text;
    private TextView saaspassIdTv;
    private TextView totpDescText;
    /**
     * Whole seconds left at the latest tick; onTick also tests it for the five-second cutoff.
     */
    private int tmpSec;
    private long otpTime;
    /**
     * Last second written to the label; -1 ensures the first tick always writes.
     */
    private int prevSec = -1;
    /**
     * Set for 500 ms after a generate click so rapid repeat clicks are ignored.
     */
    private boolean clicked = false;

    private Context cContext;
    //CONTEXT MENU WITH COPY FUNCTIONALITIES
    protected static final int CONTEXT_MENU_COPY_ALL = 0;
    protected static final int CONTEXT_MENU_COPY_SAASPASS_ID = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must precede setContentView, since window features cannot be requested once content is
        // set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.one_time_password);
        setTitleActionBar(getResources().getString(R.string.ONETIMEPASSWORD_TIT));
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        
        cContext = getApplicationContext();

        generate = (Button)findViewById(R.id.one_time_password_generate);
        saaspassIdTv = (TextView)findViewById(R.id.saasPassId);

        byte[] ckey = Engine.getInstance().getCkey();
        // The id text is the service's username for the Engine's key, decoded with the platform
        // default charset.
        saaspassIdTv.setText(new String(FenveDexService.getInstance(getApplicationContext()).getUsername(ckey)));

        text = (TextView)findViewById(R.id.idtimer);
        totpDescText = (TextView)findViewById(R.id.totpDescriptionText);
        gesture = (GestureOverlayView)findViewById(R.id.gestureOverlayView1);
        onSwipeView();

        otpTime = Engine.getInstance().getMainOtpRemainingTime();
        totpDescText.setVisibility(View.GONE);

        if (otpTime != 0) {

            // Remaining time is in seconds; 12 gives a 12000 ms countdown.
            startTime = otpTime * 1000;

        } else {

            startTime = 40000;
            try {
                code.setText(Engine.getInstance().setOtpCode(getApplicationContext()));
                code.setText(Engine.getInstance().getOtpCode(getApplicationContext()));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        countDownTimer = new MyCountDownTimer(startTime, interval);
        // Appends whole seconds to the label's existing text, for example "12" for 12000 ms.
        text.setText(text.getText() + String.valueOf(startTime / 1000));
        countDownTimer.start();

        Listener listener = new Listener();
        generate.setOnClickListener(listener);

        // Dims and disables generate when two clicks are used or 5000 ms or less remain. This
        // follows setOnClickListener because setting a listener makes a view clickable again.
        if (Engine.getInstance().getOtpCounter() >= 2 || startTime <= 5000) {
            totpDescText.setVisibility(View.VISIBLE);
            generate.setClickable(false);
            generate.getBackground().setAlpha(95);
        }

        start = (ProgressWheel)findViewById(R.id.OTPprogressBarAnim);
        code = (TextView)findViewById(R.id.one_time_password_code);
        code.setFocusableInTouchMode(false);
        //Adding OnClick Listener for TextView (Code_Text) of OTE
        code.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                //Get Clipboard Manager object.
                ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                //Copies the text in TextView (Code_Text).
                clipboard.setText(code.getText());
                
                SuccessDialog.showToast(OneTimePasswordActivity.this,
                        getString(R.string.COPIED_TO_CLIPBOARD_MSG), ToastDialog.ToastType.SUCCESSFUL);
            }
        });
        //Adding OnClick Listener for TextView (saasPassId) of OTE
        saaspassIdTv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                //Get Clipboard Manager object.
                ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                //Copies the SAASPASS ID from the Engine.
                clipboard.setText(Engine.getInstance().getSaasPassId());
                
                SuccessDialog.showToast(OneTimePasswordActivity.this,
                        getString(R.string.COPIED_TO_CLIPBOARD_MSG), ToastDialog.ToastType.SUCCESSFUL);
            }
        });
        
        // Consumes every key except back, so key presses cannot alter the code while back still
        // works.
        code.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    return false;
                } else {
                    return true;
                }
            }
        });

        try {
            // Without a key the code cannot be shown, so the main screen is opened; any exception
            // here does the same.
            if (Engine.getInstance().getCkey() == null) {

                startNewMainActivity(this, MainActivity.class);

            } else {                

                code.setText(Engine.getInstance().getOtpCode(getApplicationContext()));
                
                // Calling the Context Menu onCreateContextMenu
                registerForContextMenu(code);

                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            }

        } catch (Exception e) {
            startNewMainActivity(this, MainActivity.class);
        }
    }

    @Override
    public void onBackPressed() {

        super.onBackPressed();
        // Cancelling stops the timer from touching views or starting a new countdown after the
        // screen closes.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        finish();
    }

    @Override
    protected void onDestroy() {
        // The timer is cancelled so it stops updating views and starting new countdowns once the
        // screen is destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        super.onDestroy();
    }

    //Adding Animation when refresh time counter. Setting the new OTP value.
    private void setOtpWithAnimation() {
        //Loading Fade Out Animation
        Animation fadeOut = AnimationUtils.loadAnimation(cContext, R.anim.otp_animation_fade_out);
        //End animation
        fadeOut.setFillAfter(true);
        // Fill-after keeps the code faded out until the fade-in below replaces this animation.
        fadeOut.setFillEnabled(true);
        //Fade out animation listener
        fadeOut.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
            	            	
                // setOtpCode makes the Engine produce a new code; the text is then set from
                // getOtpCode, so it shows whatever the Engine holds.
                code.setText(Engine.getInstance().setOtpCode(getApplicationContext()));
                code.setText(Engine.getInstance().getOtpCode(getApplicationContext()));

                // Slides in from 100 pixels left while fading in, both over 500 ms.
                TranslateAnimation slide = new TranslateAnimation(-100.0f, 0.0f, 0.0f, 0.0f);
                slide.setDuration(500);
                slide.setFillAfter(true);
                slide.setFillEnabled(true);
                slide.setInterpolator(new LinearInterpolator());

                AlphaAnimation fadeIn = new AlphaAnimation(0.0f, 1.0f);
                fadeIn.setDuration(500);
                fadeIn.setFillAfter(true);
                fadeIn.setFillEnabled(true);
                fadeIn.setInterpolator(new LinearInterpolator());

                AnimationSet animation2 = new AnimationSet(false);
                animation2.addAnimation(slide);
                animation2.addAnimation(fadeIn);

                code.startAnimation(animation2);

                //Getting OTP code when animation ends.
                String otpCode = Engine.getInstance().getOtpCode(getApplicationContext());
                //Wear Pin Sync variable.
                WearPinSync wearPinSync = new WearPinSync(Engine.getInstance().getOtpCounter() < 2, otpCode);
                //Check if FenveDex app is running.
                if(Engine.isAppRunning(OneTimePasswordActivity.this, "com.fenvedex.saaspass")){
                	//Syncing the OTP code over the data layer.
	                try {                                                                   
	                    // The sync runs on its own thread so the data-layer call stays off the UI
	                    // thread.
	                    SendToDataLayerThread t = new SendToDataLayerThread(getApplicationContext(), WearRequestType.SYNC_OTP, wearPinSync.toJson(),
	                            null, true);
	                    t.start();
	                    
	                } catch (Exception e) {
	                    e.printStackTrace();
	                }
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        //OTP textview Start Animation
        code.startAnimation(fadeOut);
    }

    /* -------------------------------- INNER CLASSES -------------------------------- */
    private class MyCountDownTimer extends CountDownTimer {
        
        public MyCountDownTimer(long startTime, long interval) {
            super(startTime, interval);
        }

        @Override
        public void onFinish() {

            // The listener is set before setClickable(true), so the button ends clickable and at
            // full opacity.
            Listener listener = new Listener();
            generate.setOnClickListener(listener);
            totpDescText.setVisibility(View.GONE);
            generate.setClickable(true);
            generate.getBackground().setAlpha(255);
            // Both counters go to 0, so two more generate clicks are allowed in the new period.
            Engine.getInstance().setCounterBtnClick(0);
            Engine.getInstance().setOtpCounter(Engine.getInstance().getCounterBtnClick());

            Calendar calendar = Calendar.getInstance();
            // Time left until the clock reaches the next multiple of
            // Constant.TOTP_STARTING_COUNTER; the remainder is below the constant, so for a
            // positive constant the result is between 1 and the constant.
            long millis = Constant.TOTP_STARTING_COUNTER - (calendar.getTimeInMillis() % Constant.TOTP_STARTING_COUNTER);

            if (millis > 0) {
                startTime = millis;
            } else {
                startTime = 40000;
            }

            // A new timer replaces the finished one, so the countdown keeps running period after
            // period until it is cancelled.
            countDownTimer = new MyCountDownTimer(startTime, interval);
            countDownTimer.start();

            // The new code is animated in only once the progress wheel has been looked up.
            if (start != null) {
                start.setVisibility(View.VISIBLE);
                text.setVisibility(View.VISIBLE);
                setOtpWithAnimation();
            }
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Whole seconds are floored and the label shows one more: 4300 ms left shows 5 and 999
            // ms shows 1.
            tmpSec = (int)(millisUntilFinished / 1000);
            if (prevSec != tmpSec) {

                prevSec = tmpSec;

                text.setText("" + (tmpSec + 1));
            }

            // Example: at 12000 ms this gives (int)((-120 + 1) * 0.9) = -107, rising about 0.9 per
            // tick toward 0 as time runs out.
            start.setProgress((int)(((int)(-millisUntilFinished / 100) + 1) * 0.9));

            // tmpSec is 4 when 4000 to 4999 ms remain, the same point at which the label shows 5.
            if (tmpSec == 4 || Engine.getInstance().getOtpCounter() >= 2) {
                totpDescText.setVisibility(View.VISIBLE);
                generate.setClickable(false);
                generate.getBackground().setAlpha(95);
            }

            // Keeps the shown code matched to the Engine's current code on every tick.
            if (!code.getText().equals(Engine.getInstance().getOtpCode(getApplicationContext()))){
            	
            	code.setText(Engine.getInstance().getOtpCode(getApplicationContext()));
            }
        }
    }

    /*
     * This class implements OnClickListener and it is used for the generate
     * button.
     */
    private class Listener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // after onClick prevent double clicks
            if (v == (generate)) {
                if (!clicked) {
                    clicked = true;

                    // Counter and OTP counter move together: the first click makes 1, and the
                    // second makes 2 and disables the button.
                    Engine.getInstance().setCounterBtnClick(Engine.getInstance().getCounterBtnClick() + 1);
                    Engine.getInstance().setOtpCounter(Engine.getInstance().getCounterBtnClick());
                    if (Engine.getInstance().getOtpCounter() >= 2) {
                        totpDescText.setVisibility(View.VISIBLE);
                        generate.setClickable(false);
                        generate.getBackground().setAlpha(95);
                    }
                    setOtpWithAnimation();
                }
            }

            // Posted on every click, even ignored ones, so clicked is cleared 500 ms after each
            // click.
            Handler handler = new Handler();
            Runnable r = new Runnable() {

                @Override
                public void run() {

                    clicked = false;
                }
            };

            handler.postDelayed(r, 500); // Enable clicking again
        }
    }
}
