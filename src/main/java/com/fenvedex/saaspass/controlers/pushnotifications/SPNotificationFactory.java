/*
 * Maps a push message type code to the SPNotification class that displays and handles it. The code
 * is turned into a PushNotificationEnum. Each known case builds the matching model from the raw
 * JSON body, title, type code and Android notification id. Only the detailed-message type also
 * takes the message id, and only the three push-login types take the biometric flag. Callers then
 * use showDialog or handlePushNotification on the returned object.
 */
package com.fenvedex.saaspass.controlers.pushnotifications;

import android.content.Context;

import com.fenvedex.saaspass.controlers.pushnotifications.notifications.SPNotificationDetailedMessage;
import com.fenvedex.saaspass.controlers.pushnotifications.notifications.SPNotificationMessage;
import com.fenvedex.saaspass.controlers.pushnotifications.notifications.SPNotificationPushLogin;
import com.fenvedex.saaspass.controlers.pushnotifications.notifications.SPNotificationUpdate;
import com.fenvedex.saaspass.controlers.pushnotifications.notifications.SPPushLoginCompanyAccounts;
import com.fenvedex.saaspass.controlers.pushnotifications.notifications.SPPushLoginPublicUserAccount;
import com.fenvedex.saaspass.enums.PushNotificationEnum;

public class SPNotificationFactory {

    public SPNotification getNotification(Context context, String messageType,
                                          String jsonObjectMessage, String title, String messageId,
                                          int notificationId, Boolean isBiometric) {

        PushNotificationEnum type = PushNotificationEnum.getEnumByCode(messageType);

        SPNotification spNotification = null;

        switch (type) {
            case PUSH_NOTIFICATION_MSG:
                spNotification = new SPNotificationMessage(context, jsonObjectMessage, title, messageType, notificationId);;
                break;
            case PUSH_NOTIFICATION_UPDATE:
                spNotification = new SPNotificationUpdate(context, jsonObjectMessage, title, messageType, notificationId);;
                break;
            case PUSH_NOTIFICATION_DETAIL_MESSAGE:
                spNotification = new SPNotificationDetailedMessage(context, jsonObjectMessage, title, messageType, messageId, notificationId);
                break;
            case PUSH_LOGIN_PUBLIC_USER_ACCOUNT:
                spNotification = new SPPushLoginPublicUserAccount(context, jsonObjectMessage, title, messageType, notificationId, isBiometric);
                break;
            case PUSH_LOGIN_COMPANY_ACCOUNT:
                spNotification = new SPPushLoginCompanyAccounts(context, jsonObjectMessage, title, messageType, notificationId, isBiometric);
                break;
            case PUSH_LOGIN_NOTIFICATION:
                spNotification = new SPNotificationPushLogin(context, jsonObjectMessage, title, messageType, notificationId, isBiometric);
                break;
            // Unlisted enum values get a no-op notification, so callers can use the result without
            // a null check; its handlePushNotification reports false.
            default:
                spNotification = new SPNotification() {
                    @Override
                    public void showDialog() {

                    }

                    @Override
                    public boolean handlePushNotification(boolean decision) {
                        return false;
                    }
                };
                break;
        }

        return spNotification;
    }

}
