/*
 * Five no-argument callbacks covering recovery reminder changes and confirmations from the remove
 * and turn-off dialogs.
 */
package com.fenvedex.saaspass.interfaces;

public interface RecoveryListener {
    void setOnRecoveryReminderChange();
    void setOnRemoveDialogConfirmation();
    void setOnTurnOffDialogConfirmation();
    void setOnTurnOffDialogConfirmation2();
    void setOnTurnOffDialog2Confirmation();
}
