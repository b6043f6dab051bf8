/*
 * A dialog that cannot be cancelled and warns the user about account recovery, offering OK and Set
 * Recovery. Both buttons send clicks to this class's onClick. It compares the clicked view by
 * identity and calls the matching WarningDialogClicks method. OK closes the dialog, and Set
 * Recovery opens SetupRecoveryActivity.
 */
package com.fenvedex.saaspass.dialogs;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;

import com.fenvedex.saaspass.R;
import com.fenvedex.saaspass.SetupRecoveryActivity;
import com.fenvedex.saaspass.interfaces.WarningDialogClicks;

public class RecoveryWarningDialog extends InfoDialog implements
        WarningDialogClicks {

    public static final String BUNDLE_POSITIVE_BUTTON = "BUNDLE_POSITIVE_BUTTON";
    public static final String BUNDLE_NEGATIVE_BUTTON = "BUNDLE_NEGATIVE_BUTTON";

    private Button buttonRecovery, buttonOk;

    /**
     * Sets no arguments, because onCreateView reads none.
     */
    public static RecoveryWarningDialog getInstance() {
        RecoveryWarningDialog instance = new RecoveryWarningDialog();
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

        View bottomModal = inflater.inflate(R.layout.dialog_recovery_warning, container, false);

        buttonRecovery = (Button) bottomModal.findViewById(R.id.button_set_recovery);
        buttonOk = (Button) bottomModal.findViewById(R.id.button_ok);

        // Both buttons route to this dialog's onClick, which tells them apart by reference.
        buttonRecovery.setOnClickListener(this);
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

        if (v == buttonRecovery) {
            this.onContinueClick(v);
        }
    }

    @Override
    public void onCancelClick(View v) {
        dismiss();
    }

    @Override
    public void onContinueClick(View v) {
        // The host activity is recognised by comparing fully qualified class names as strings, so
        // renaming one of those three activities would stop the FROM_ADD extra from being added.
        // The dialog is not dismissed here.
        Intent intent = new Intent(getContext(), SetupRecoveryActivity.class);

        if (getContext().getClass().getName().equals("com.fenvedex.saaspass.PasswordManagerEditActivity")
                || getContext().getClass().getName().equals("com.fenvedex.saaspass.AuthenticatorDetailedActivity")
                || getContext().getClass().getName().equals("com.fenvedex.saaspass.LockerNoteActivity")) {
            intent.putExtra("FROM_ADD", "FROM ADD");
        }

        startActivity(intent);
        getActivity().overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    }

}
