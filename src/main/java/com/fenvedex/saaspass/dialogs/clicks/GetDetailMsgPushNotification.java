/*
 * On confirmation, shows a progress dialog for three seconds. It then dismisses the dialog and
 * asks the server for the detailed push-notification message, identified by message id, type and
 * short text.
 */
package com.fenvedex.saaspass.dialogs.clicks;

import android.app.Activity;
import android.os.Handler;
import android.view.View;

import com.fenvedex.saaspass.controlers.Connection;
import com.fenvedex.saaspass.controlers.DialogControler;
import com.fenvedex.saaspass.R;
import com.fenvedex.saaspass.dialogs.ProgressDialog;
import com.fenvedex.saaspass.dialogs.InfoDialog;
import com.fenvedex.saaspass.enums.RequestType;

public class GetDetailMsgPushNotification extends SuccessClick {
    private final String dmId;
    private final String type;
    private final String shortMessage;
    /**
     * Set in onClick, so the delayed runnable can dismiss the same dialog it showed.
     */
    private InfoDialog dialog;

    public GetDetailMsgPushNotification(String shortMessage, String dmId, String type) {
        this.type = type;
        this.dmId = dmId;
        this.shortMessage = shortMessage;
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        Activity activity = getActivity();
        final Connection connection = new Connection(activity);
        DialogControler.showDialog(activity, dialog = ProgressDialog.getInstance(activity.getString(R.string.INFORMATION_TEXT), ""));

        // The Handler is created on the calling thread's looper, so it must run on a looper thread
        // such as the UI thread; the runnable fires 3000 ms later.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // If dismiss throws, the request is skipped as well, because both calls share this
                // try block and exceptions are only printed.
                try {
                    dialog.dismiss();
                    // Connection takes its arguments as a string array: the request type name
                    // first, then dmId, type and shortMessage in that order.
                    connection.execute(new String[]{RequestType.PUSH_NOTIFICATION_GET_DETAIL_MSG.name(), dmId, type, shortMessage});
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, 3000);
    }
}
