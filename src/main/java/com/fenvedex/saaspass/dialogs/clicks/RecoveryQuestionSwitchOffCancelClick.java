/*
 * Cancel click for the dialog that switches recovery off: after the base handling, it puts
 * recovery back on in the hosting screen.
 */
package com.fenvedex.saaspass.dialogs.clicks;

import android.app.Activity;
import android.view.View;

import com.fenvedex.saaspass.RecoverySettingsPageActivity;

public class RecoveryQuestionSwitchOffCancelClick extends SuccessClick {

    @Override
    public void onClick(View v) {
        super.onClick(v);
        Activity activity = getActivity();
        // Hosts of any other type are left unchanged.
        if (activity instanceof RecoverySettingsPageActivity) {
            ((RecoverySettingsPageActivity) activity).setRecoveryOn();
        }
    }
}
