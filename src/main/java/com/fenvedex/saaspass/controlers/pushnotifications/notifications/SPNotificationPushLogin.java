/*
 * Push-login request that the user approves or denies. The title is split on ':' into a username,
 * stored on Engine, and the dialog message; the JSON body supplies the tracker id that identifies
 * the request to the server. showDialog shows the approve/deny dialog. handlePushNotification
 * checks the current screen and PIN settings, cancels the system notification, then sends an
 * approval (after a biometric check when required) or a rejection through Connection. Subclasses
 * for company and public-user accounts replace the tracker id and add the saved password sent with
 * the approval.
 */
package com.fenvedex.saaspass.controlers.pushnotifications.notifications;

import android.app.NotificationManager;
import android.content.Context;

import androidx.fragment.app.FragmentActivity;

import com.fenvedex.saaspass.EnterPinActivity;
import com.fenvedex.saaspass.R;
import com.fenvedex.saaspass.controlers.Connection;
import com.fenvedex.saaspass.controlers.DialogControler;
import com.fenvedex.saaspass.controlers.Engine;
import com.fenvedex.saaspass.controlers.biometric.BiometricHelper;
import com.fenvedex.saaspass.controlers.pushnotifications.SPNotification;
import com.fenvedex.saaspass.controlers.pushnotifications.SPNotificationModel;
import com.fenvedex.saaspass.controlers.pushnotifications.notifications.model.PushData;
import com.fenvedex.saaspass.dialogs.WarningDialog;
import com.fenvedex.saaspass.dialogs.clicks.AllowPushLogin;
import com.fenvedex.saaspass.dialogs.clicks.CancelPushLogin;
import com.fenvedex.saaspass.enums.RequestType;

public class SPNotificationPushLogin extends SPNotificationModel implements SPNotification {

    /**
     * Static, so one push-login dialog is shared by all instances; showing a new one first
     * dismisses the previous one.
     */
    protected static WarningDialog pushLogin;
    protected String trackerId;
    protected String password = null;
    /**
     * Copied from the factory's isBiometric flag and checked only when the request is approved.
     */
    protected Boolean requiresfp;


    public SPNotificationPushLogin(Context context, String bodyMessage, String title, String type, int notificationId, Boolean isBiometric) {
        super(context, bodyMessage, title, type, notificationId);
        // Subclasses later overwrite trackerId from their own model. An empty body leaves it null.
        PushData pushData = getPushData();
        this.trackerId = pushData != null ? pushData.getTrackerId() : null;
        this.requiresfp = isBiometric;
    }

    public PushData getPushData() {
        // Parses the body again on every call rather than caching the result.
        return Connection.getGson().fromJson(this.getBodyMessage(), PushData.class);
    }

    /**
     * Static so code holding only a context and an id can clear the status bar entry;
     * "notification" is the system service name for NotificationManager.
     */
    public static void cancelNotification(Context context, int notificationId) {
        ((NotificationManager) context.getSystemService("notification")).cancel(notificationId);
    }

    @Override
    public void showDialog() {
        showDialog(getBodyMessage(), null);
    }

    protected void showDialog(String trackerID, String password) {

        if (getActivity() == null) {
            return;
        }

        // The title must hold a colon. For "user1:Login to portal" the username becomes "user1"
        // and the dialog message "Login to portal"; with no colon, index 1 throws.
        Engine.getInstance().setUsernameForlogin(this.getTitle().split("\\:")[0]);

        dismissNotification();

        // Dismissing a dialog that is no longer attached can throw; the error is only printed, so
        // the new dialog is still shown.
        try {
            if (pushLogin != null) {
                pushLogin.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        pushLogin = WarningDialog.getInstance(getActivity().getString(R.string.SAASPASS_APPLICATION_NAME), this.getTitle().split("\\:")[1],
                getActivity().getString(R.string.DENY_BTN), getActivity().getString(R.string.APPROVE_BTN), getTitle().split("\\:")[0]);
        pushLogin.setOnNegativeClick(new AllowPushLogin(this));
        pushLogin.setOnPositiveClick(new CancelPushLogin(this, trackerID));

        pushLogin.setTitleColor(R.color.gray_normal);
        pushLogin.setButtonColor(R.color.red_normal);

        DialogControler.showDialog(getActivity(), pushLogin);
    }

    public void dismissNotification() {
        cancelNotification(getContext(), getNotificationId());
    }

    public void sendPushLoginRequest() {
        Connection c = new Connection(getContext());

        c.showDialog(RequestType.PUSH_LOGIN_APPROVAL);

        try {

            // Pulls a bare id out of a JSON-like string. For {"id":"abc","n":1} the text between
            // the first ':' and the first ',' is "abc" with its quotes, and stripping quotes and
            // braces leaves abc.
            String trackerIDtemp = this.trackerId.substring(this.trackerId.indexOf(":") + 1, this.trackerId.indexOf(","));
            String trackerID = trackerIDtemp.replace("\"", "").replace("}", "");
            c.execute(RequestType.PUSH_LOGIN_APPROVAL.name(), trackerID, "true", password);
        } catch (StringIndexOutOfBoundsException sae) {
            sae.printStackTrace();
            c.execute(RequestType.PUSH_LOGIN_APPROVAL.name(), this.trackerId, "true", password);
        }

    }

    @Override
    public boolean handlePushNotification(boolean decision) {

        if (!(getContext() instanceof EnterPinActivity)) {    //Not on the PIN screen: answer directly
            sendPushLoginRequestAfterHandle(decision);
        } else if (!Engine.getInstance().isAskPinForPushLogin(getContext())
                && Engine.getInstance().getCkey() != null) {    //On the PIN screen only if no PIN is asked and a ckey exists
            sendPushLoginRequestAfterHandle(decision);
        }

        // True even when nothing was sent, as on the PIN screen with a PIN still required.
        return true;
    }

    /**
     * Clears the notification and stores the username before either outcome, so both the approval
     * and the rejection run with the Engine username set.
     */
    private void sendPushLoginRequestAfterHandle(boolean approved) {
        cancelNotification(this.getContext(), this.getNotificationId());   //Dismiss the notification
        String title = getTitle();
        Engine.getInstance().setUsernameForlogin(title.split("\\:")[0]);

        if (approved) {
            if (requiresfp) {

                // The cast requires the context to be a FragmentActivity. A failed or unavailable
                // scan sends neither approval nor rejection, because the listener ignores false.
                BiometricHelper biometricHelper = new BiometricHelper((FragmentActivity) getActivity());
                biometricHelper.authenticateLogin(new BiometricHelper.BiometricAuthenticationListener() {
                    @Override
                    public void onBiometricAuthenticationFinished(boolean success) {
                        if (success) {
                            sendPushLoginRequest();
                        }
                    }
                });

            } else {

                sendPushLoginRequest();
            }
        } else {

            //is disapproved
            new Connection(getContext()).execute(RequestType.PUSH_LOGIN_REJECTED.name(), this.trackerId, "" + approved);
        }
    }

}
