/*
 * After a wrong recovery answer on a welcome-flow screen, clears the pending recovery state and
 * restarts at the welcome screen; on any other screen it does nothing.
 */
package com.fenvedex.saaspass.dialogs.clicks;

import android.app.Activity;
import android.view.View;

import com.fenvedex.saaspass.BaseActivity;
import com.fenvedex.saaspass.BaseActivityWelcome;
import com.fenvedex.saaspass.R;
import com.fenvedex.saaspass.WelcomeActivity;
import com.fenvedex.saaspass.controlers.SPController;

public final class IncorrectQuestionAnswerClick extends SuccessClick {
    @Override
    public void onClick(View v) {
        // super.onClick is not called here, so the base class's click behaviour does not run.
        Activity activity = getActivity();
        if (activity instanceof BaseActivityWelcome) {
            // Discards what SPController holds under "waitingRecovery", so the recovery flow does
            // not resume from there.
            SPController spController = new SPController(activity.getApplicationContext(), "waitingRecovery");
            spController.remove();
            BaseActivity.startNewMainActivity(activity, WelcomeActivity.class);
            activity.overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
        }
    }
}
