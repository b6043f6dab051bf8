/*
 * Confirms the turn-off-recovery warning by dismissing the dialog and notifying the host activity;
 * hosts that do not implement RecoveryListener get no callback.
 */
package com.fenvedex.saaspass.dialogs.clicks;

import android.app.Activity;
import android.view.View;

import com.fenvedex.saaspass.interfaces.RecoveryListener;

public class TurnOffRecoveryWarningOnPositiveClick extends SuccessClick {

    @Override
    public void onClick(View v) {
        super.onClick(v);
        Activity activity = getActivity();

        if (activity instanceof RecoveryListener) {
            ((RecoveryListener) activity).setOnTurnOffDialogConfirmation();
        }
    }
}
