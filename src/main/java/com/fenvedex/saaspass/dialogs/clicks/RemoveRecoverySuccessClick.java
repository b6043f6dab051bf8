/*
 * Once a success toast is shown, reopens the current activity class in recovery-settings mode. It
 * passes the Engine's current phone in the intent, and the CLEAR_TOP flag means no duplicate
 * screen is stacked.
 */
package com.fenvedex.saaspass.dialogs.clicks;

import android.app.Activity;
import android.content.Intent;

import com.fenvedex.saaspass.R;
import com.fenvedex.saaspass.controlers.Engine;
import com.fenvedex.saaspass.enums.RecoveryActionType;
import com.fenvedex.saaspass.interfaces.ToastInterface;

public class RemoveRecoverySuccessClick implements ToastInterface {

    private final Activity activity;

    public RemoveRecoverySuccessClick(final Activity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onToastShow() {
        // The target is the activity's own class, so the same screen reloads with fresh extras.
        final Intent intent = new Intent(activity.getApplicationContext(), activity.getClass());
        intent.putExtra("extra_phone_object", Engine.getInstance().getPhone());
        // The same phone object goes under two keys, so readers of either key find it.
        intent.putExtra("Phone", Engine.getInstance().getPhone());
        intent.putExtra("recovery_content_type", RecoveryActionType.SETTINGS_RECOVERY.getTypeInteger());
        // With CLEAR_TOP, an existing instance of this class in the task is brought forward and
        // the activities above it are removed.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(intent);
        // The transition must be overridden right after startActivity to take effect.
        activity.overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    }
}
