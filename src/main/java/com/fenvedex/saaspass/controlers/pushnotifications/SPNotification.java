/*
 * Contract each push notification type fulfils: show its dialog, act on the decision.
 */
package com.fenvedex.saaspass.controlers.pushnotifications;

public interface SPNotification {

    void showDialog();

    boolean handlePushNotification(boolean decision);
}
