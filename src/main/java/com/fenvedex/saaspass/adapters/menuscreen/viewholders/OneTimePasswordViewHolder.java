/*
 * Binds the one-time password header. It shows the current code from the Engine and a progress bar
 * out of 40 for the code's period, and it passes header taps to MenuScreenView. The adapter calls
 * init on bind, then calls initTimer with each time value. initTimer fills the bar, and while time
 * is above 35 it swaps in a new code with a slide-and-fade animation. The isChanged flag allows
 * only one swap until time drops to 35 or below.
 */
package com.fenvedex.saaspass.adapters.menuscreen.viewholders;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fenvedex.saaspass.R;
import com.fenvedex.saaspass.adapters.menuscreen.MenuScreenView;
import com.fenvedex.saaspass.controlers.Engine;
import com.fenvedex.saaspass.interfaces.ExpandedView;

public class OneTimePasswordViewHolder extends RecyclerView.ViewHolder {
    private TextView txtRefreshOTP;
    private ProgressBar progressBarOtp;
    private View item;
    private Context context;
    private MenuScreenView menuScreenView;
    private ExpandedView expandedView;
    private int position;
    private TextView txtHeader;
    /**
     * Latch that blocks a second code swap while time stays above 35. It is cleared once time is
     * 35 or less.
     */
    private boolean isChanged = false;

    public OneTimePasswordViewHolder(View view, MenuScreenView menuScreenView, Context context, ExpandedView expandedView) {
        super(view);
        this.menuScreenView = menuScreenView;
        this.expandedView = expandedView;
        item = view.findViewById(R.id.header);
        txtRefreshOTP = (TextView) view.findViewById(R.id.txtRefreshOTP);
        progressBarOtp = (ProgressBar) view.findViewById(R.id.progressBarOtp);
        this.context = context;
        txtHeader = (TextView) view.findViewById(R.id.txt_header);
    }

    public void initTimer(int time) {
        // The bar fills as time falls: a time of 38 gives progress 2 out of the maximum of 40 that
        // init sets.
        progressBarOtp.setProgress(40 - time);

        // Swap in the new code once at the start of each period, with a slide-in animation
        if (time > 35 && !isChanged) {

            final String tmpOtp = Engine.getInstance().getOtpCode(context);

            // The code is swapped only when it differs from the text already shown, so an
            // unchanged code neither animates nor sets the latch.
            if (!txtRefreshOTP.getText().equals(tmpOtp)) {
                isChanged = true;

                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        txtRefreshOTP.setText(tmpOtp);
                        TranslateAnimation translate = new TranslateAnimation(-100, 0, 0, 0);
                        translate.setDuration(500);
                        translate.setFillAfter(true);
                        translate.setFillEnabled(true);
                        translate.setInterpolator(new LinearInterpolator());

                        AlphaAnimation alpha = new AlphaAnimation(0, 1);
                        alpha.setDuration(500);
                        alpha.setFillAfter(true);
                        alpha.setFillEnabled(true);
                        alpha.setInterpolator(new LinearInterpolator());

                        // Over 500 ms the text slides in from 100 pixels to the left while fading
                        // from transparent to opaque. fillAfter keeps the end state.
                        AnimationSet animationSet = new AnimationSet(false);
                        animationSet.addAnimation(translate);
                        animationSet.addAnimation(alpha);

                        txtRefreshOTP.startAnimation(animationSet);
                    }
                });

            }
        }

        if(time <= 35){
            isChanged = false;
        }

    }

    public void init(final Context context, final int position) {
        this.position = position;
        String otp = Engine.getInstance().getOtpCode(context);

        txtRefreshOTP.setText(otp);
        // The maximum is 40 so that progress computed as 40 minus time, here and in initTimer,
        // spans the whole bar.
        progressBarOtp.setMax(40);
        int time = Engine.getInstance().getMainOtpRemainingTime();
        progressBarOtp.setProgress(40 - time);

        item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                menuScreenView.onOneTimePasswordClick();
            }
        });

    }

}
