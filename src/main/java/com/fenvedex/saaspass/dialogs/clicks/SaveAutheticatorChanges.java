/*
 * Saves edits to an authenticator. Field validation marks an empty password first, and
 * isChangesReady decides whether to go on. Computer-login authenticators are stored locally and
 * answered with a success dialog. For other types, switching SSO off when it was on opens a
 * warning whose positive click performs the update with SSO "0". Otherwise an AUTHENTICATOR_UPDATE
 * request is sent straight away.
 */
package com.fenvedex.saaspass.dialogs.clicks;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.fenvedex.saaspass.R;
import com.fenvedex.saaspass.controlers.Connection;
import com.fenvedex.saaspass.controlers.DialogControler;
import com.fenvedex.saaspass.controlers.Engine;
import com.fenvedex.saaspass.dialogs.SuccessDialog;
import com.fenvedex.saaspass.dialogs.WarningDialog;
import com.fenvedex.saaspass.dialogs.toasts.AuthenticatorUpdateSuccClick;
import com.fenvedex.saaspass.dialogs.toasts.FinishActivityAfterSuccessShow;
import com.fenvedex.saaspass.enums.LoginType;
import com.fenvedex.saaspass.enums.RequestType;
import com.fenvedex.saaspass.model.Authenticator;

public class SaveAutheticatorChanges extends SuccessClick {

    /**
     * The host activity; the click body itself works through getActivity.
     */
    private Activity activity;
    private EditText password;
    private String username;
    private String serviceUrl;
    /**
     * Its current text is sent in the update's service-URL position.
     */
    private EditText editText;
    private TextView lblPassword;
    private TextView lblServiceUrl;
    private String note;
    /**
     * The new SSO choice as the string "1" or "0", compared against the authenticator's current
     * setting.
     */
    private String ssoEnabled;
    private Authenticator authenticator;

    public SaveAutheticatorChanges(Activity activity, Authenticator authenticator, String username,
            EditText password, String serviceUrl, EditText editText, TextView lblPassword, TextView lblServiceUrl,
            String note, String ssoEnabled) {
        super();
        this.activity = activity;
        this.password = password;
        this.username = username;
        this.serviceUrl = serviceUrl;
        this.editText = editText;
        this.lblPassword = lblPassword;
        this.lblServiceUrl = lblServiceUrl;
        this.note = note;
        this.ssoEnabled = ssoEnabled;
        this.authenticator = authenticator;
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Validation only colors the empty field; it does not stop the click, which depends on
        // isChangesReady.
        fieldValidation();
        // With ssoEnabled "1" and an empty password nothing is sent; with "0" the update goes
        // ahead even with an empty password.
        if (isChangesReady(serviceUrl)) {
            // Computer-login entries never reach the server from here; they are saved locally
            // instead.
            if (!authenticator.getAccountType().equals(LoginType.COMPUTER_LOGIN.name())) {
                // This branch runs only when SSO is being turned off after being on.
                if (!ssoEnabled.equals("1") && authenticator.getSsoEnabled()) {
                    WarningDialog warningDialog = WarningDialog.getInstance(getActivity().getString(
                            R.string.GENERIC_TIT_WARNING), getActivity().getString(
                            R.string.AUTHENTICATOR_SSO_DISABLE_WARNING_TEXT));
                    // The confirmation click carries the same edits with SSO forced to "0", so the
                    // update happens only after the user accepts the warning.
                    warningDialog
                            .setOnPositiveClick(new AuthenticatorUpdateSuccClick(authenticator, username, this.password
                                    .getText().toString(), note, serviceUrl, "0"));
                    DialogControler.showDialog(getActivity(), warningDialog);
                } else {
                    Connection connection = new Connection(getActivity());
                    connection.showDialog(RequestType.AUTHENTICATOR_UPDATE);
                    // The positions match SaveAuthAdvanceOption's update. The editText text fills
                    // the service-URL slot and the typed password the password slot.
                    connection.execute(RequestType.AUTHENTICATOR_UPDATE.toString(), username, authenticator.getAuthId()
                            .toString(), authenticator.getAppName(),
                            authenticator.getKey(getActivity().getApplicationContext()), authenticator
                                    .getAccountType(), this.editText.getText().toString(), this.password.getText()
                                    .toString(), ssoEnabled, authenticator.getDisplayName(), this.note);
                }
            } else {
                // The password is set before addAuthToDataBase so the stored record includes it.
                authenticator.setPassword(getActivity().getApplicationContext(), this.password.getText().toString());
                authenticator.addAuthToDataBase(getActivity().getApplicationContext());
                // The success dialog gets a FinishActivityAfterSuccessShow callback built for the
                // current activity.
                SuccessDialog.getInstance(getActivity(), getActivity().getString(R.string.COMPUTER_LOGIN_PASSWORD_SAVED),
                        new FinishActivityAfterSuccessShow(getActivity()));
                Engine.getInstance().setLogServUpdate(true);
            }
        }
    }

    /**
     * Ready when SSO is "0" or the password is non-empty; a null ssoEnabled throws
     * NullPointerException.
     */
    private boolean isChangesReady(String serviceUrl) {
        return ssoEnabled.equals("0") || (this.password.getText().toString().length() != 0);
    }

    /**
     * Marks only the empty-password case: it turns the label to the error color and swaps the
     * field background. Nothing resets them when the field is filled.
     */
    private void fieldValidation() {
        if (this.password.getText().toString().length() == 0) {
            lblPassword.setTextColor(getActivity().getResources().getColor(R.color.error_text));
            this.password.setBackgroundDrawable(getActivity().getResources()
                    .getDrawable(R.drawable.validation_edit_text));
        }

    }

}
