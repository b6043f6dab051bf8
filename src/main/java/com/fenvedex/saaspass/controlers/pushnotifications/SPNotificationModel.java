/*
 * Holds the fields shared by every concrete push notification: the creating context, the JSON
 * body, the title, the type code, and the id used to cancel the system notification.
 */
package com.fenvedex.saaspass.controlers.pushnotifications;

import android.app.Activity;
import android.content.Context;

public class SPNotificationModel {

    private Context context;
    private String bodyMessage;
    private String title;
    private String type;
    private int notificationId;


    public SPNotificationModel(Context context, String bodyMessage, String title, String type, int notificationId) {
        this.context = context;
        this.bodyMessage = bodyMessage;
        this.title = title;
        this.type = type;
        this.notificationId = notificationId;
    }

    /**
     * Null when the notification was built with a non-Activity context; each dialog-showing
     * subclass method returns early in that case.
     */
    public Activity getActivity() {
        if (context instanceof Activity) {
            return (Activity) context;
        }
        return null;
    }

    public Context getContext() {
        return context;
    }

    public String getBodyMessage() {
        return bodyMessage;
    }

    public String getTitle() {
        return title;
    }

    public String getType() {
        return type;
    }

    public int getNotificationId() {
        return notificationId;
    }

    public void setNotificationId(int notificationId) {
        this.notificationId = notificationId;
    }
}
