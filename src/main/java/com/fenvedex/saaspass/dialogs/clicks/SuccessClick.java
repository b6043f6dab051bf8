/*
 * Base dialog-button listener that dismisses its DialogFragment on click and gives subclasses that
 * dialog's Activity.
 */
package com.fenvedex.saaspass.dialogs.clicks;

import android.app.Activity;
import android.view.View;

import androidx.fragment.app.DialogFragment;

public class SuccessClick implements android.view.View.OnClickListener {

    private DialogFragment dialog;

    /**
     * Must be called before onClick or getActivity, both of which dereference the dialog.
     */
    public void setDialog(DialogFragment dialog){
        this.dialog = dialog;
    }

    public DialogFragment getDialog() {
        return dialog;
    }

    public Activity getActivity(){
        return dialog.getActivity();
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }

}
