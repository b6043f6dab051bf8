/*
 * Push-login request for a company account. The JSON body is parsed as a CompanyAccount, whose app
 * key and account id look up the saved login in the local database. The account's tracker id
 * replaces the one found by the parent, and the login's password is sent with the approval. The
 * dialog is shown, and the request sent, only when a saved login with a non-empty password exists;
 * otherwise the user gets an error dialog.
 */
package com.fenvedex.saaspass.controlers.pushnotifications.notifications;

import android.content.Context;

import com.fenvedex.saaspass.R;
import com.fenvedex.saaspass.controlers.Connection;
import com.fenvedex.saaspass.controlers.pushnotifications.SPNotification;
import com.fenvedex.saaspass.controlers.pushnotifications.notifications.model.CompanyAccount;
import com.fenvedex.saaspass.db.DBController;
import com.fenvedex.saaspass.dialogs.ErrorDialog;
import com.fenvedex.saaspass.interfaces.ComputerLogin;
import com.fenvedex.saaspass.interfaces.ToastInterface;

public class SPPushLoginCompanyAccounts extends SPNotificationPushLogin implements SPNotification {

    protected CompanyAccount companyAccount;
    protected ComputerLogin computerLogin;


    public SPPushLoginCompanyAccounts(Context context, String bodyMessage, String title, String type, int notificationId, Boolean requiresfp) {
        super(context, bodyMessage, title, type, notificationId, requiresfp);

        // Runs after the parent constructor, so these values override its PushData-based tracker
        // id and its null password.
        this.companyAccount = getCompanyAccount();
        this.computerLogin = getComputerLogin();
        if (companyAccount != null) {
            this.trackerId = companyAccount.getTrackerId();
        }

        if (this.computerLogin != null) {
            this.password = this.computerLogin.getPassword();
        }
    }

    @Override
    public void showDialog() {
        // computerLogin is non-null only when the body parsed to a CompanyAccount, so
        // companyAccount is non-null here too.
        if (computerLogin != null) {
            showDialog(companyAccount.getTrackerId(), computerLogin.getPassword());
        }
    }

    public ComputerLogin getComputerLogin() {
        CompanyAccount ca = getCompanyAccount();
        if (ca == null) {
            return null;
        }
        return DBController.getAllApplicationsByAppKeyAndAccID(getContext(), ca.getAppKey(), ca.getAccId());
    }

    public CompanyAccount getCompanyAccount() {
        return Connection.getGson().fromJson(super.getBodyMessage(), CompanyAccount.class);
    }

    @Override
    public boolean handlePushNotification(boolean decision) {

        // Without a password no request is sent: the error dialog is shown and true is returned,
        // or false when there is no Activity for the dialog.
        if (this.password == null || this.password.length() <= 0) {
            if (getActivity() == null) {
                return false;
            }

            ErrorDialog.getInstance(getActivity(), getActivity().getString(R.string.ACCOUNT_NO_PASSWORD_SAVED), new ToastInterface() {
                @Override
                public void onToastShow() {
                }
            });

            return true;
        }

        return super.handlePushNotification(decision);
    }

}
