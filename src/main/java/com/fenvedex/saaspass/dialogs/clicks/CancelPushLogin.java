/*
 * Rejects a pending push login: on click it extracts a bare tracker id from the stored value and
 * sends a PUSH_LOGIN_REJECTED request with that id and false through Connection.
 */
package com.fenvedex.saaspass.dialogs.clicks;

import android.app.Activity;
import android.view.View;

import com.fenvedex.saaspass.controlers.Connection;
import com.fenvedex.saaspass.controlers.pushnotifications.notifications.SPNotificationPushLogin;
import com.fenvedex.saaspass.dialogs.InfoDialog;
import com.fenvedex.saaspass.enums.RequestType;

public class CancelPushLogin extends SuccessClick {

    private InfoDialog dialog;
    private String trackerId;
    private SPNotificationPushLogin notificationPushLogin;
    private String cleanTrackerId;

    public CancelPushLogin(SPNotificationPushLogin notificationPushLogin, String trackerId) {
        this.trackerId = trackerId;
        this.notificationPushLogin = notificationPushLogin;
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);

        //if trackerId contains Json must remove invalid characters
        String traId = "saaspassId";

        // A value without saaspassId, in any letter case, is taken as the id itself; otherwise it
        // is treated as JSON text and the id is cut out of it.
        if(!trackerId.toLowerCase().contains(traId.toLowerCase()))
            cleanTrackerId = trackerId;
        else {
            cleanTrackerId = trackerId.substring(trackerId.lastIndexOf(""));
            // Example: {"saaspassId":"abc","x":1} splits to {"saaspassId":"abc"; the part from the
            // last colon is :"abc"; removing quotes and colons leaves abc. The id must therefore
            // be the first field and contain no comma, colon or quote.
            String[] parts = trackerId.split(",");
            cleanTrackerId = parts[0];
            cleanTrackerId = cleanTrackerId.substring(cleanTrackerId.lastIndexOf(":"));
            cleanTrackerId = cleanTrackerId.replace("\"","");
            cleanTrackerId = cleanTrackerId.replace(":","");
        }
        // send false to the server. false means user rejected the request
        Activity activity = this.getActivity();
        Connection conn = new Connection(activity);
        conn.execute(RequestType.PUSH_LOGIN_REJECTED.name(), cleanTrackerId, "false");
    }
}
