/*
 * A toast callback that, once its toast is shown, tells the recovery settings screen to store the
 * new question and answer. The call is posted with runOnUiThread so the screen updates on the UI
 * thread.
 */
package com.fenvedex.saaspass.dialogs.clicks;

import android.app.Activity;

import com.fenvedex.saaspass.RecoverySettingsPageActivity;
import com.fenvedex.saaspass.interfaces.ToastInterface;

public class RecoveryQuestionAnswerSuccessSave implements ToastInterface {

    public Activity activity;

    public RecoveryQuestionAnswerSuccessSave(Activity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onToastShow() {
        // Any other host activity makes this callback a no-op.
        if (activity instanceof RecoverySettingsPageActivity) {
            activity.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    ((RecoverySettingsPageActivity) activity).setQuestionAndAnswer();
                }
            });
        }
    }
}
