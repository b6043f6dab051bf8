/*
 * Plain text push notification: showDialog shows the body and title in an info dialog, and since
 * there is no action to take, handlePushNotification always returns false.
 */
package com.fenvedex.saaspass.controlers.pushnotifications.notifications;

import android.content.Context;

import com.fenvedex.saaspass.R;
import com.fenvedex.saaspass.controlers.DialogControler;
import com.fenvedex.saaspass.controlers.pushnotifications.SPNotification;
import com.fenvedex.saaspass.controlers.pushnotifications.SPNotificationModel;
import com.fenvedex.saaspass.dialogs.InfoDialog;

public class SPNotificationMessage extends SPNotificationModel implements SPNotification {
    public SPNotificationMessage(Context context, String bodyMessage, String title, String type, int notificationId) {
        super(context, bodyMessage, title, type, notificationId);
    }

    @Override
    public void showDialog() {

        // Dialogs need an Activity; built from any other context, the notification shows nothing.
        if (getActivity() == null) {
            return;
        }

        InfoDialog id = InfoDialog.getInstance(getActivity().getString(R.string.SAASPASS_APPLICATION_NAME), this.getBodyMessage(), this.getTitle());
        id.setTitleColor(R.color.gray_normal);
        DialogControler.showDialog(getActivity(), id);
    }

    @Override
    public boolean handlePushNotification(boolean decision) {
        // No server request or screen follows this type, so the decision is ignored.
        return false;
    }
}
