/*
 * When its toast is shown, returns the user to SettingsRecoveryActivity, passing the current phone
 * object from Engine and the SETTINGS_RECOVERY type code as extras.
 */
package com.fenvedex.saaspass.dialogs.clicks;

import android.app.Activity;
import android.content.Intent;

import com.fenvedex.saaspass.R;
import com.fenvedex.saaspass.SettingsRecoveryActivity;
import com.fenvedex.saaspass.controlers.Engine;
import com.fenvedex.saaspass.enums.RecoveryActionType;
import com.fenvedex.saaspass.interfaces.ToastInterface;

public class TurnOffRecoveryDialogClick implements ToastInterface {

    private final Activity activity;

    public TurnOffRecoveryDialogClick(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onToastShow() {
        Intent intent = new Intent(activity.getApplicationContext(),SettingsRecoveryActivity.class);
        intent.putExtra("extra_phone_object", Engine.getInstance().getPhone());
        intent.putExtra("recovery_content_type", RecoveryActionType.SETTINGS_RECOVERY.getTypeInteger());
        // CLEAR_TOP removes activities stacked above an existing SettingsRecoveryActivity in the
        // task, so pressing back does not lead into the screens left behind.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.push_right_in,
                R.anim.push_right_out);
    }
}
