/*
 * Binds the header row of the accounts section in the menu list. The row shows the main OTP code,
 * a 40-step progress bar for the time left on that code, and an arrow that expands or collapses
 * the accounts below it. init runs on each bind: it reads the code, the timer and the collapsed
 * state from the Engine singleton and hands arrow taps to the ExpandedView callback. initTimer is
 * then called repeatedly with a time value to move the bar and, once per cycle, slide in a new
 * code; isChanged carries that state between calls. In explanation-screen mode the row shows fixed
 * digits, and init attaches no click handler.
 */
package com.fenvedex.saaspass.adapters.menuscreen.viewholders;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fenvedex.saaspass.R;
import com.fenvedex.saaspass.adapters.menuscreen.MenuScreenView;
import com.fenvedex.saaspass.controlers.Engine;
import com.fenvedex.saaspass.db.preferences.ExplanationScreenPref;
import com.fenvedex.saaspass.interfaces.ExpandedView;

public class AccountTitleViewHolder extends RecyclerView.ViewHolder {
    private ExpandedView expandedView;
    private Context context;
    private int position;
    private MenuScreenView menuScreenView;
    private ImageView collapse;
    private TextView txtHeader;
    private View item;
    private TextView txtRefreshOTP;
    private ProgressBar progressBarOtp;
    /**
     * Set once initTimer has swapped in a new code while time is above 35, and cleared when time
     * drops to 35 or below, so each cycle animates at most once.
     */
    private boolean isChanged = false;

    public AccountTitleViewHolder(View itemView, MenuScreenView menuScreenView, Context context, ExpandedView expandedView) {
        super(itemView);
        this.menuScreenView = menuScreenView;
        this.expandedView = expandedView;
        item = itemView.findViewById(R.id.header);
        txtRefreshOTP = itemView.findViewById(R.id.txtRefreshOTP);
        progressBarOtp = itemView.findViewById(R.id.progressBarOtp);
        this.context = context;
        collapse = itemView.findViewById(R.id.collapse);
        txtHeader = itemView.findViewById(R.id.txt_header);
    }

    public void initTimer(final int time) {
        // Uses the same scale as init: progress is 40 minus the time value, so a time of 12 gives
        // 28 and a time of 40 gives an empty bar.
        progressBarOtp.setProgress(40 - time);
        // Above 35 the code is regenerated and compared with the shown text; only a differing code
        // is set and animated, on the UI thread through the Activity, so context must be an
        // Activity.
        if (time > 35 && !isChanged) {
            final String tmpOtp = Engine.getInstance().getOtpCode(context);
            if(!txtRefreshOTP.getText().equals(tmpOtp)) {
                isChanged = true;
                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        txtRefreshOTP.setText(tmpOtp);

                        TranslateAnimation translateAnimation = new TranslateAnimation(-100f, 0f, 0f, 0f);
                        translateAnimation.setDuration(500);
                        translateAnimation.setFillAfter(true);
                        translateAnimation.setFillEnabled(true);
                        translateAnimation.setInterpolator(new LinearInterpolator());

                        AlphaAnimation alphaAnimation = new AlphaAnimation(0f, 1f);
                        alphaAnimation.setDuration(500);
                        alphaAnimation.setFillAfter(true);
                        alphaAnimation.setFillEnabled(true);
                        alphaAnimation.setInterpolator(new LinearInterpolator());

                        AnimationSet set = new AnimationSet(false);
                        set.addAnimation(translateAnimation);
                        set.addAnimation(alphaAnimation);

                        txtRefreshOTP.startAnimation(set);
                    }
                });
            }
        }
        // Re-arms the check so the next pass above 35 can pick up a new code.
        if(time <= 35) {
            isChanged = false;
        }
    }

    public void init(Context context, final int position) {
        this.position = position;
        String otpCode = Engine.getInstance().getOtpCode(context);

        // Explanation mode shows a fixed digit string and a down arrow; the progress bar maximum
        // is not set on this path.
        if (ExplanationScreenPref.with(context).getIsExplanationScreen()) {
            txtRefreshOTP.setText("888888");
            collapse.setVisibility(View.VISIBLE);
            collapse.setImageResource(R.drawable.collapse_down);
        } else {
            txtRefreshOTP.setText(otpCode);
            progressBarOtp.setMax(40);
            int remainingTime = Engine.getInstance().getMainOtpRemainingTime();
            progressBarOtp.setProgress(40 - remainingTime);
            // With accounts present, the arrow is shown with an enlarged tap area, and it points
            // down when collapsed and up when expanded. Without accounts it is removed and the
            // header text is padded to keep its alignment.
            if (!Engine.getInstance().isAccountsListEmpty()) {
                Engine.getInstance().expandClickArea(collapse, itemView.getContext());
                collapse.setVisibility(View.VISIBLE);
                if (Engine.getInstance().isCollapsedAccounts()) {
                    collapse.setImageResource(R.drawable.collapse_down);
                } else {
                    collapse.setImageResource(R.drawable.collapse_up);
                }
                txtHeader.setPadding(0, 0, 0, 0);
            } else {
                int left = (int) itemView.getContext().getResources().getDimension(R.dimen.menu_screen_table_header_paddingLeft);
                collapse.setVisibility(View.GONE);
                txtHeader.setPadding(left, 0, 0, 0);
            }

            collapse.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    // Reads the collapsed state before the listener is told, so the image is set
                    // to the opposite of what init chose: collapsed turns the arrow up.
                    setCollapseImg();

                    expandedView.onExpandedAccountsClicked(position);

                }

            });
        }

    }

    /**
     * set the arrow image of accounts section ( can be changed after this section is been expanded/collapsed).
     */
    private void setCollapseImg() {
        if (Engine.getInstance().isCollapsedAccounts()) {
            collapse.setImageResource(R.drawable.collapse_up);
        } else {
            collapse.setImageResource(R.drawable.collapse_down);
        }

    }

}
