/*
 * Confirmation dialog with a title, a message and two buttons whose labels travel through the
 * fragment arguments set by the getInstance factories. onCreateView reads those arguments back and
 * falls back to generic continue and cancel labels. It wires each button either to a SuccessClick
 * supplied beforehand or to the dialog's own onClick, which routes to onContinueClick or
 * onCancelClick. onViewCreated then colours the title bar and the positive button from the
 * inherited color and colorBtn settings.
 */
package com.fenvedex.saaspass.dialogs.toasts;

import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvedex.saaspass.R;
import com.fenvedex.saaspass.dialogs.InfoDialog;
import com.fenvedex.saaspass.dialogs.clicks.SuccessClick;
import com.fenvedex.saaspass.interfaces.WarningDialogClicks;

public class ApproveDialog extends InfoDialog implements WarningDialogClicks {

    private Button buttonOk;
    private Button buttonCancel;

    /**
     * Optional external handlers. They take effect only when set before onCreateView runs, because
     * listeners are attached there and never re-attached.
     */
    private SuccessClick onPositiveClick;
    private SuccessClick onNegativeClick;

    public static final String BUNDLE_POSITIVE_BUTTON = "BUNDLE_POSITIVE_BUTTON";
    public static final String BUNDLE_NEGATIVE_BUTTON = "BUNDLE_NEGATIVE_BUTTON";

    /**
     * Stores only the title and message, so onCreateView falls back to the generic continue and
     * cancel labels.
     */
    public static ApproveDialog getInstance(String title, String message) {
        ApproveDialog dialog = new ApproveDialog();
        Bundle bundle = new Bundle();
        bundle.putString("BUNDLE_TITLE", title);
        bundle.putString("BUNDLE_MESSAGE", message);
        dialog.setArguments(bundle);
        return dialog;
    }

    /**
     * A null label here behaves like the shorter factory: the default label is used for that
     * button.
     */
    public static ApproveDialog getInstance(String title, String message, String positiveButton, String negativeButton) {
        ApproveDialog dialog = new ApproveDialog();
        Bundle bundle = new Bundle();
        bundle.putString("BUNDLE_TITLE", title);
        bundle.putString("BUNDLE_MESSAGE", message);
        bundle.putString(BUNDLE_POSITIVE_BUTTON, positiveButton);
        bundle.putString(BUNDLE_NEGATIVE_BUTTON, negativeButton);
        dialog.setArguments(bundle);
        return dialog;
    }

    /**
     * Same as the four-argument factory, plus a push notification title stored under
     * BUNDLE_PUSH_NOTIFICATION_TITLE.
     */
    public static ApproveDialog getInstance(String title, String message, String positiveButton, String negativeButton, String PushNotificationTitle) {
        ApproveDialog dialog = new ApproveDialog();
        Bundle bundle = new Bundle();
        bundle.putString("BUNDLE_TITLE", title);
        bundle.putString("BUNDLE_MESSAGE", message);
        bundle.putString(BUNDLE_POSITIVE_BUTTON, positiveButton);
        bundle.putString(BUNDLE_NEGATIVE_BUTTON, negativeButton);
        bundle.putString("BUNDLE_PUSH_NOTIFICATION_TITLE", PushNotificationTitle);
        dialog.setArguments(bundle);
        return dialog;
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final Dialog dialog = getDialog();
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        // Together with setCancelable(false), the user can't close the dialog by tapping outside
        // or pressing back, so a button handler must close it.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);

        String message = getArguments().getString("BUNDLE_MESSAGE");
        String title = getArguments().getString("BUNDLE_TITLE");

        String positiveButton = getArguments().getString(BUNDLE_POSITIVE_BUTTON);
        String negativeButton = getArguments().getString(BUNDLE_NEGATIVE_BUTTON);

        // Labels missing from the arguments, as with the two-argument factory, default to the
        // generic continue and cancel strings.
        if (positiveButton == null) positiveButton = getString(R.string.GENERIC_BTN_CONTINUE);
        if (negativeButton == null) negativeButton = getString(R.string.GENERIC_BTN_CANCEL);

        View view = inflater.inflate(R.layout.dialog_remove_data, container, false);

        TextView mess = (TextView) view.findViewById(R.id.textViewRecoveryWarning);
        TextView mTitle = (TextView) view.findViewById(R.id.title_lbl);

        // The positive field is bound to the button_cancel view and the negative field to
        // button_yes. Labels, backgrounds and listeners all follow the fields, not the ids.
        buttonOk = (Button) view.findViewById(R.id.button_cancel);
        buttonCancel = (Button) view.findViewById(R.id.button_yes);

        buttonOk.setBackgroundResource(R.drawable.custom_button_login_bl);
        buttonCancel.setBackgroundResource(R.drawable.customm_button_secondary);

        buttonOk.setText(positiveButton);
        buttonCancel.setText(negativeButton);

        // With no external handler, the dialog itself listens and onClick dispatches the click.
        // Otherwise the SuccessClick first gets this dialog through setDialog and then becomes the
        // listener.
        if (onPositiveClick == null) {
            buttonOk.setOnClickListener(this);
        } else {
            onPositiveClick.setDialog(this);
            buttonOk.setOnClickListener(onPositiveClick);
        }

        if (onNegativeClick == null) {
            buttonCancel.setOnClickListener(this);
        } else {
            onNegativeClick.setDialog(this);
            buttonCancel.setOnClickListener(onNegativeClick);
        }

        mess.setText(message);
        mTitle.setText(title);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        LinearLayout layout = (LinearLayout) view.findViewById(R.id.layout_title);
        // A color of -1 selects the default gray title bar; any other value is used as a colour
        // resource id.
        if (color == -1)
            layout.setBackgroundColor(getResources().getColor(R.color.gray_normal));
        else
            layout.setBackgroundColor(getResources().getColor(color));
        // A colorBtn of -2 keeps the positive button background set in onCreateView; any other
        // value replaces it with the drawable from getButtonColor.
        if (colorBtn != -2) {
            buttonOk.setBackgroundDrawable(getResources().getDrawable(getButtonColor()));
        }
    }

    @Override
    public final void onClick(View v) {
        // super.onClick runs first for every click. The handler is then chosen by comparing the
        // clicked view with the two button fields.
        super.onClick(v);
        if (v == buttonOk) onContinueClick(v);
        if (v == buttonCancel) onCancelClick(v);
    }

    @Override
    public void onCancelClick(View view) {
        // The default negative action just closes the dialog.
        dismiss();
    }

    @Override
    public void onContinueClick(View view) {
    }

    /**
     * This must be called before the view is created, or the dialog keeps handling the positive
     * click itself.
     */
    public final void setOnPositiveClick(SuccessClick onPositiveClick) {
        this.onPositiveClick = onPositiveClick;
    }

    public final void setOnNegativeClick(SuccessClick onNegativeClick) {
        this.onNegativeClick = onNegativeClick;
    }
}
