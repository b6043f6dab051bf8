/*
 * Base implementation of the ComputerLogin interface that Authenticator extends. Its account
 * getters return null (getComType returns ""), so subclasses supply the real values. getTxtTimer
 * drives the countdown text and progress wheel and, at the end of the window, calls getOtp, which
 * passes the key and Engine's session key to FenveDexService. Because getTxtTimer uses getKey(), a
 * subclass that does not override it generates an OTP from an empty key.
 */
package com.fenvedex.saaspass.model;

import android.content.Context;
import android.util.Log;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;

import com.rennora.fenvedex.client.eventbased.FenveDexService;
import com.fenvedex.saaspass.controlers.Engine;
import com.fenvedex.saaspass.enums.MenuScreenItemType;
import com.fenvedex.saaspass.interfaces.ComputerLogin;
import com.fenvedex.saaspass.util.Constant;
import com.fenvedex.saaspass.widget.ProgressWheel;

public class ComputerLoginImpl implements ComputerLogin {

    public ComputerLoginImpl() {
    }

    /**
     * Returns "0" and touches no view if any of the three views is null. Otherwise it returns the
     * timer text it has just set.
     */
    public String getTxtTimer(Context context, TextView timer, TextView otpText, ProgressWheel progressWheel, int otpTimer) {
        if (timer == null || otpText == null || progressWheel == null) return "0";
            // Values 0 to 28 only update the countdown: otpTimer 10 shows "11" with progress 360 -
            // 120 = 240, and the value is stored in Engine's timer count.
            if (otpTimer >= 0 && otpTimer < 29) {
                timer.setText(String.valueOf(otpTimer + 1));
                progressWheel.setProgress(360 - otpTimer * 12);
                Engine.getInstance().setTimerCount(otpTimer);
            } else {
                // Any other value, including 29 and negatives, also regenerates the OTP text and
                // runs a 500 ms slide-in from -100 pixels combined with a fade-in.
                timer.setText(String.valueOf(otpTimer + 1));
                progressWheel.setProgress(360 - otpTimer * 12);
                otpText.setText(getOtp(context, getKey()));

                TranslateAnimation inAnimT = new TranslateAnimation(-100, 0, 0, 0);
                inAnimT.setDuration(500);
                inAnimT.setFillAfter(true);
                inAnimT.setFillEnabled(true);
                inAnimT.setInterpolator(new LinearInterpolator());

                AlphaAnimation inAnimA = new AlphaAnimation(0, 1);
                inAnimA.setDuration(500);
                inAnimA.setFillAfter(true);
                inAnimA.setFillEnabled(true);
                inAnimA.setInterpolator(new LinearInterpolator());

                // false means each animation keeps its own linear interpolator instead of sharing
                // one.
                AnimationSet inAnims = new AnimationSet(false);
                inAnims.addAnimation(inAnimT);
                inAnims.addAnimation(inAnimA);

                otpText.startAnimation(inAnims);
            }
        return timer.getText().toString();
    }

    @Override
    public String getAccountType() {
        return null;
    }

    @Override
    public String getUsername() {
        return null;
    }

    @Override
    public String getAppName() {
        return null;
    }

    @Override
    public String getAppType() {
        return null;
    }

    @Override
    public String getKey() {
        return null;
    }

    @Override
    public String getComputerName() {
        return null;
    }

    /**
     * Returns "" rather than null, so comparisons such as the drawable lookups in Authenticator do
     * not fail on the base type.
     */
    @Override
    public String getComType() {
        return "";
    }

    @Override
    public String getPassword() {
        return null;
    }

    @Override
    public Long getId() {
        return null;
    }

    @Override
    public String getApplicationKey() {
        return null;
    }

    /**
     * A null key is replaced by "" before generation. Any failure returns "" and is logged only
     * when Constant.DEBUG is set.
     */
    public String getOtp(Context context, String key) {
        String OTP = "";
        try {
            byte[] sessionKey = Engine.getInstance().getCkey();
            if (key == null) {
                key = "";
            }
            OTP = FenveDexService.getInstance(context.getApplicationContext()).generateOTPAuthOTP(key, sessionKey);

        } catch (Exception e) {
            if (Constant.DEBUG)
                Log.e(getClass().getCanonicalName(), "Fail otp generation.", e);

        }

        return OTP;
    }

    public int getOtpTime() {
        return Authenticator.getOtpReminingTime();
    }

    public MenuScreenItemType getMenuScreenItemType() {
        return MenuScreenItemType.UNKNOWN;
    }
}
