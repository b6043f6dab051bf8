/*
 * Push notification whose body is a short text, with a longer version fetched on demand.
 * showDialog shows the short body with close and read-more buttons and attaches a click handler
 * that gets the body, the detail id and the type. handlePushNotification sends the same fetch
 * through Connection directly.
 */
package com.fenvedex.saaspass.controlers.pushnotifications.notifications;

import android.content.Context;

import com.fenvedex.saaspass.EnterPinActivity;
import com.fenvedex.saaspass.R;
import com.fenvedex.saaspass.controlers.Connection;
import com.fenvedex.saaspass.controlers.DialogControler;
import com.fenvedex.saaspass.controlers.pushnotifications.SPNotification;
import com.fenvedex.saaspass.controlers.pushnotifications.SPNotificationModel;
import com.fenvedex.saaspass.dialogs.WarningDialog;
import com.fenvedex.saaspass.dialogs.clicks.GetDetailMsgPushNotification;
import com.fenvedex.saaspass.enums.RequestType;

public class SPNotificationDetailedMessage extends SPNotificationModel implements SPNotification {

    /**
     * Server id of the detailed message, taken from the factory's messageId argument and sent with
     * the fetch request.
     */
    private String dmId;

    public SPNotificationDetailedMessage(Context context, String bodyMessage, String title, String type, String dmId, int notificationId) {
        super(context, bodyMessage, title, type, notificationId);
        this.dmId = dmId;
    }

    @Override
    public void showDialog() {

        if (getActivity() == null) {
            return;
        }

        WarningDialog wd = WarningDialog.getInstance(getActivity().getString(R.string.SAASPASS_APPLICATION_NAME),
                this.getBodyMessage(), getActivity().getString(R.string.GENERIC_BTN_CLOSE), getActivity().getString(R.string.GENERIC_BTN_READMORE), this.getTitle());
        wd.setOnNegativeClick(new GetDetailMsgPushNotification(this.getBodyMessage(), this.dmId, this.getType()));
        wd.setTitleColor(R.color.gray_normal);
        wd.setButtonColor(R.drawable.customm_button_secondary);

        DialogControler.showDialog(getActivity(), wd);
        return;
    }

    @Override
    public boolean handlePushNotification(boolean decision) {

        // Requests the detailed message unless the PIN screen is showing
        if (!(getContext() instanceof EnterPinActivity)) {
            Connection c = new Connection(getContext());
            c.execute(RequestType.PUSH_NOTIFICATION_GET_DETAIL_MSG.name(), dmId, getType(), this.getBodyMessage());
            return true;
        }

        // On the PIN screen nothing is sent, and false tells the caller the notification was not
        // handled.
        return false;
    }
}
