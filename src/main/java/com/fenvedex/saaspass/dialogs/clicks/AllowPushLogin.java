/*
 * Approves a pending push login: after the base click handling, it tells the given push-login
 * notification to handle the request with true, the counterpart of the rejection sent by
 * CancelPushLogin.
 */
package com.fenvedex.saaspass.dialogs.clicks;

import android.view.View;

import com.fenvedex.saaspass.controlers.pushnotifications.notifications.SPNotificationPushLogin;
import com.fenvedex.saaspass.dialogs.InfoDialog;

public class AllowPushLogin extends SuccessClick {

    private InfoDialog dialog;
    private SPNotificationPushLogin notificationPushLogin;

    public AllowPushLogin(SPNotificationPushLogin notificationPushLogin) {
        this.notificationPushLogin = notificationPushLogin;
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        this.notificationPushLogin.handlePushNotification(true);
    }
}
