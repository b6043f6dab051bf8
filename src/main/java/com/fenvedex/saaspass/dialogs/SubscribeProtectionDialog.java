/*
 * A dialog that cannot be cancelled and offers a protection subscription with Get Protection and
 * OK buttons. Both buttons route to onClick, which matches the view by reference. OK only closes
 * the dialog. Get Protection first calls the OnMyDialogResult callback, if the caller registered
 * one through setDialogResult, and then closes the dialog.
 */
package com.fenvedex.saaspass.dialogs;

import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;

import com.fenvedex.saaspass.R;
import com.fenvedex.saaspass.interfaces.WarningDialogClicks;

public class SubscribeProtectionDialog extends InfoDialog implements WarningDialogClicks {

    public static final String BUNDLE_POSITIVE_BUTTON = "BUNDLE_POSITIVE_BUTTON";
    public static final String BUNDLE_NEGATIVE_BUTTON = "BUNDLE_NEGATIVE_BUTTON";

    private Button buttonGetProtection, buttonOk;

    OnMyDialogResult mDialogResult; // the callback

    public static SubscribeProtectionDialog getInstance() {
        SubscribeProtectionDialog instance = new SubscribeProtectionDialog();
        return instance;
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        Dialog thisDialog = getDialog();
        thisDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        thisDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        thisDialog.setCanceledOnTouchOutside(false);
        // Outside touches and back are both blocked, so one of the two buttons has to be used.
        thisDialog.setCancelable(false);

        View bottomModal = inflater.inflate(R.layout.dialog_subscribe_protection, container, false);

        buttonGetProtection = (Button) bottomModal.findViewById(R.id.button_get_protection);
        buttonOk = (Button) bottomModal.findViewById(R.id.button_ok);

        // Both buttons share this dialog's onClick, which distinguishes them by reference.
        buttonGetProtection.setOnClickListener(this);
        buttonOk.setOnClickListener(this);

        return bottomModal;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public final void onClick(final View v) {
        // The base class handling runs first, and then the clicked view is matched against the two
        // buttons.
        super.onClick(v);

        if (v == buttonOk) {
            this.onCancelClick(v);
        }

        if (v == buttonGetProtection) {
            this.onContinueClick(v);
        }
    }

    @Override
    public void onCancelClick(View v) {
        dismiss();
    }

    @Override
    public void onContinueClick(View v) {
       /*
         * Notify the callback (finish), if one is set,
         * then close the dialog
         */
        if (mDialogResult != null) {
            // Always sends the fixed string "HEY", so the callback learns only that Get Protection
            // was pressed.
            mDialogResult.finish("HEY");
        }
        dismiss();
    }

    /**
     * Must be set before the user presses Get Protection; if it is left null, the button only
     * closes the dialog.
     */
    public void setDialogResult(OnMyDialogResult dialogResult) {
        mDialogResult = dialogResult;
    }

    /*
     * Callback used to retrieve the result (value) of our dialog in the
     * calling Activity after closing it
     */
    public interface OnMyDialogResult {
        void finish(String result);
    }
}
