/*
 * Handles the negative button of the change-language warning: it runs the base click handling and
 * then passes the event to the given WarningDialogClicks callback, which decides what declining
 * means.
 */
package com.fenvedex.saaspass.dialogs.clicks;

import android.view.View;

import com.fenvedex.saaspass.interfaces.DialogClicks;

public class ChangeLanguageNegativeClick extends SuccessClick {
    private final DialogClicks.WarningDialogClicks warningDialogClicks;

    public ChangeLanguageNegativeClick(DialogClicks.WarningDialogClicks warningDialogClicks) {
        this.warningDialogClicks = warningDialogClicks;
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        getActivity();
        this.warningDialogClicks.onNegativeButtonClicked();
    }
}
