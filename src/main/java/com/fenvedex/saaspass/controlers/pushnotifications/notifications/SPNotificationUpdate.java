package com.fenvedex.saaspass.controlers.pushnotifications.notifications;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.fenvedex.saaspass.R;
import com.fenvedex.saaspass.controlers.DialogControler;
import com.fenvedex.saaspass.controlers.pushnotifications.SPNotification;
import com.fenvedex.saaspass.controlers.pushnotifications.SPNotificationModel;
import com.fenvedex.saaspass.dialogs.WarningDialog;
import com.fenvedex.saaspass.dialogs.toasts.MandatoryOptionalUpadateSuccClick;

/**
 * Update notice whose action opens this app's store page.
 */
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
        // The negative click starts the update from the store.
        wd.setOnNegativeClick(new MandatoryOptionalUpadateSuccClick());

        DialogControler.showDialog(getActivity(), wd);
        return;
    }


    @Override
    public boolean handlePushNotification(boolean decision) {

        // Starting the store needs an Activity; false without one.
        if (getActivity() == null) {
            return false;
        }

        Intent i;
        String url;
        final String appPackageName = getActivity().getPackageName();
        try {
            // The market: URL is used when the package lookup succeeds. Any exception switches to
            // the web store URL.
            getActivity().getPackageManager().getPackageInfo(appPackageName, 0);
            url = "market://details?id=" + appPackageName;
        } catch (Exception e) {
            url = "https://play.google.com/store/apps/details?id=" + appPackageName;
        }
        i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // Opens the store as a separate task and document rather than on top of this app's stack.
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
        getActivity().startActivity(i);

        return true;
    }
}
