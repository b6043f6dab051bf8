/*
 * Once the lock-type-changed toast is shown, finishes the activity and reports RESULT_OK to
 * whichever screen started it for a result.
 */
package com.fenvedex.saaspass.dialogs.clicks;

import android.app.Activity;

import com.fenvedex.saaspass.R;
import com.fenvedex.saaspass.interfaces.ToastInterface;

public final class LockTypeChangedClick implements ToastInterface {

    Activity activity;

    public LockTypeChangedClick(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onToastShow() {
        // The result must be set before finish() to reach the caller.
        activity.setResult(Activity.RESULT_OK);
        activity.finish();
        activity.overridePendingTransition(R.anim.push_left_out, R.anim.push_left_in);
    }
}
