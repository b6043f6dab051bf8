/*
 * Push-login request for a public user account. It works like the company-account type, but the
 * body is parsed as a PublicUserAccount and the saved login is found by its auth id. Its tracker
 * id and the login's password replace the parent's values, and without a non-empty password an
 * error dialog replaces the approval.
 */
package com.fenvedex.saaspass.controlers.pushnotifications.notifications;

import android.content.Context;

import com.fenvedex.saaspass.R;
import com.fenvedex.saaspass.controlers.Connection;
import com.fenvedex.saaspass.controlers.pushnotifications.SPNotification;
import com.fenvedex.saaspass.controlers.pushnotifications.notifications.model.PublicUserAccount;
import com.fenvedex.saaspass.db.DBController;
import com.fenvedex.saaspass.dialogs.ErrorDialog;
import com.fenvedex.saaspass.interfaces.ComputerLogin;
import com.fenvedex.saaspass.interfaces.ToastInterface;

public class SPPushLoginPublicUserAccount extends SPNotificationPushLogin implements SPNotification {

    protected PublicUserAccount publicUserAccount;
    protected ComputerLogin computerLogin;


    public SPPushLoginPublicUserAccount(Context context, String bodyMessage, String title, String type, int notificationId, Boolean requiresfp) {
        super(context, bodyMessage, title, type, notificationId, requiresfp);

        this.publicUserAccount = getPublicUserAccount();
        // getComputerLogin dereferences the parsed account, so it is called only when the body
        // parsed to an account.
        this.computerLogin = this.publicUserAccount != null ? getComputerLogin() : null;
        if (this.publicUserAccount != null) {
            this.trackerId = publicUserAccount.getTrackerId();

            if (this.computerLogin != null) {
                this.password = this.computerLogin.getPassword();
            }
        }
    }

    @Override
    public void showDialog() {
        // A saved login implies the body parsed, so publicUserAccount is non-null here.
        if (computerLogin != null) {
            showDialog(publicUserAccount.getTrackerId(), computerLogin.getPassword());
        }
    }

    public ComputerLogin getComputerLogin() {
        PublicUserAccount pua = getPublicUserAccount();
        // Parses the body again; a body that does not parse to an account throws here, which the
        // constructor avoids by checking first.
        return DBController.getLoginServiceAuthenticator(getContext(), pua.getAuthId());
    }

    public PublicUserAccount getPublicUserAccount() {
        return Connection.getGson().fromJson(super.getBodyMessage(), PublicUserAccount.class);
    }

    @Override
    public boolean handlePushNotification(boolean decision) {

        // Same guard as the company type, with a message saying the computer login has no saved
        // password.
        if (this.password == null || this.password.length() <= 0) {

            if (getActivity() == null) {
                return false;
            }

            ErrorDialog.getInstance(getActivity(), getActivity().getString(R.string.COMPUTER_LOGIN_NO_PASS_SAVED), new ToastInterface() {
                @Override
                public void onToastShow() {
                }
            });

            return true;
        }

        return super.handlePushNotification(decision);
    }

}
