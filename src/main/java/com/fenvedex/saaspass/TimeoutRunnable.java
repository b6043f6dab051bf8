package com.fenvedex.saaspass;

import android.os.CountDownTimer;

import com.fenvedex.saaspass.controlers.Engine;

/**
 * Countdown that runs the inactivity timeout of the current {@link TimeOutBaseActivity}.
 */
public final class TimeoutRunnable extends CountDownTimer {
    /**
     * Static, so the activity set last by any constructor or setTmActivity is the one that times
     * out.
     */
    private static TimeOutBaseActivity tmActivity = null;
    /**
     * @param tmActivity         {@link TimeOutBaseActivity} to time out when the countdown finishes
     * @param futureMilisTime    the time until the timer finishes
     * @param intervalMilisTimes the interval between ticks
     */
    public TimeoutRunnable(TimeOutBaseActivity tmActivity,long futureMilisTime, long intervalMilisTimes) {
        super(futureMilisTime, intervalMilisTimes);
        this.tmActivity = tmActivity;
    }

    /**
     * Leaves the current target activity unchanged.
     */
    public TimeoutRunnable(long futureMilisTime, long intervalMilisTimes) {
        super(futureMilisTime, intervalMilisTimes);

    }

    public static void setTmActivity(TimeOutBaseActivity tmActivity) {
        TimeoutRunnable.tmActivity = tmActivity;
    }


    @Override
    public void onFinish() {

            // In the foreground the timeout runs at once. In the background only the login flag is
            // cleared, and the next onResume check finishes the job.
            if (!Engine.getInstance().isApplicationSentToBackground(tmActivity)) {
                // timeout reached while in the foreground
                tmActivity.RunTimeOut();
            }else {
                Engine.IS_LOGIN = false  ;
            }
    }

    @Override
    public void onTick(long millisUntilFinished) {
    }
}
