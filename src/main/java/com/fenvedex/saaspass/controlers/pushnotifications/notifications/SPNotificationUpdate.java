/*
 * Push notification announcing an app update: showDialog shows the message with close and update
 * buttons, and handlePushNotification opens this app's store listing. The store is tried through a
 * market: link first and a web link on failure. Both methods need an Activity and do nothing
 * without one.
 */
package com.fenvedex.saaspass.controlers.pushnotifications.notifications;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.fenvedex.saaspass.R;
import com.fenvedex.saaspass.controlers.DialogControler;
import com.fenvedex.saaspass.controlers.pushnotifications.SPNotification;
import com.fenvedex.saaspass.controlers.pushnotifications.SPNotificationModel;
import com.fenvedex.saaspass.dialogs.WarningDialog;
import com.fenvedex.saaspass.dialogs.toasts.MandatoryOptionalUpadateSuccClick;

public class SPNotificationUpdate extends SPNotificationModel implements SPNotification {

    public SPNotificationUpdate(Context context, String bodyMessage, String title, String type, int notificationId) {
        super(context, bodyMessage, title, type, notificationId);
    }

    @Override
    public void showDialog() {

        if (getActivity() == null) {
            return;
        }

        WarningDialog wd = WarningDialog.getInstance(getActivity().getString(R.string.SAASPASS_APPLICATION_NAME),
                this.getBodyMessage(), getActivity().getString(R.string.GENERIC_BTN_CLOSE), getActivity().getString(R.string.SAASPASS_UPDATE_UPDATE_BTN), this.getTitle());
        wd.setTitleColor(R.color.gray_normal);
        wd.setButtonColor(R.drawable.customm_button_secondary);
        // The click handler is built with no arguments, so it gets no data from this notification.
        wd.setOnNegativeClick(new MandatoryOptionalUpadateSuccClick());

        DialogControler.showDialog(getActivity(), wd);
        return;
    }


    @Override
    public boolean handlePushNotification(boolean decision) {

        if (getActivity() == null) {
            return false;
        }

        final String appPackageName = getActivity().getPackageName();
        // The market: URL is tried first. With no app to open it, the web store URL is used.
        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName));
        // NEW_TASK lets the store open outside this app's task; NEW_DOCUMENT gives it its own
        // entry in recents.
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
        try {
            getActivity().startActivity(i);
        } catch (ActivityNotFoundException e) {
            i.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName));
            getActivity().startActivity(i);
        }

        // Reached only after one of the two launches returned without an exception.
        return true;
    }
}
