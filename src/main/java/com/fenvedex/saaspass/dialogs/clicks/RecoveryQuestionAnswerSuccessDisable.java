/*
 * A toast callback that, once its toast is shown, tells the hosting recovery settings screen to
 * turn off the security question and answer. The work is posted with runOnUiThread, so the screen
 * change runs on the UI thread whatever thread calls onToastShow.
 */
package com.fenvedex.saaspass.dialogs.clicks;

import android.app.Activity;

import com.fenvedex.saaspass.RecoverySettingsPageActivity;
import com.fenvedex.saaspass.SettingsRecoveryActivity;
import com.fenvedex.saaspass.interfaces.ToastInterface;

public class RecoveryQuestionAnswerSuccessDisable implements ToastInterface {

    public Activity activity;

    public RecoveryQuestionAnswerSuccessDisable(Activity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onToastShow() {
        // If the stored activity is of any other type, the callback does nothing.
        if (activity instanceof RecoverySettingsPageActivity) {
            activity.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    ((SettingsRecoveryActivity) activity).disableSecurityQuestionAndAnswer();
                }
            });
        }
    }
}
