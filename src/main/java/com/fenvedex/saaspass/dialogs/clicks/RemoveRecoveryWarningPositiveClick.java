/*
 * Forwards a confirmed remove-recovery warning to the host, if the host implements
 * RecoveryListener.
 */
package com.fenvedex.saaspass.dialogs.clicks;

import android.app.Activity;
import android.view.View;

import com.fenvedex.saaspass.interfaces.RecoveryListener;

public class RemoveRecoveryWarningPositiveClick extends SuccessClick {

    @Override
    public void onClick(View v) {
        super.onClick(v);
        Activity activity = getActivity();
        // Hosts without RecoveryListener ignore the confirmation.
        if (activity instanceof RecoveryListener) {
            ((RecoveryListener) activity).setOnRemoveDialogConfirmation();
        }
    }
}
