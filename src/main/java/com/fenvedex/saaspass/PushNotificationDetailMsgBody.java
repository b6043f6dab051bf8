/*
 * Shows one news push message as a title, a body and a date formatted as dd.MM.yyyy from an
 * epoch-millisecond string. When it is not opened through PushNotificationActivityControler, it
 * stores its title in Engine. The title it displays comes from Engine unless Engine's title equals
 * the intent's title.
 */
package com.fenvedex.saaspass;

import android.gesture.GestureOverlayView;
import android.os.Bundle;
import android.view.Window;
import android.widget.TextView;

import com.fenvedex.saaspass.controlers.Engine;

import java.text.SimpleDateFormat;
import java.util.Date;

public class PushNotificationDetailMsgBody extends BaseActivity {

    private TextView title;
    private TextView detailMessage;
    private TextView date;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.push_notification_detail_msg_layout);
        setTitleActionBar(getResources().getString(R.string.NEWS_TIT));
        init();

    }

    private void init() {

        String toDateStr = "";
        String dateStr = getIntent().getStringExtra("EXTRA_DATE");
        // With no date extra the date view stays blank. Text that is not a number makes
        // Long.parseLong throw.
        if(null != dateStr){
            Date date = new Date(Long.parseLong(dateStr));
            SimpleDateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy");
            toDateStr = dateFormat.format(date);
        }

        String pushTitle = getIntent().getStringExtra("EXTRA_TITLE");

        Boolean isFromPushNotificationActivity = getIntent().getBooleanExtra(
                PushNotificationActivityControler.EXTRA_PUSH_NOTIFICATION_ACTIVITY, false);

        // Only direct opens overwrite the stored title; when opened through the forwarder, Engine
        // keeps whatever title it already held.
        if(!isFromPushNotificationActivity) {
            Engine.getInstance().setPushNotificationTitle(pushTitle);
        }
        title = (TextView) findViewById(R.id.txtShortMsgBody);
        detailMessage = (TextView) findViewById(R.id.txtDetailMsgBody);
        date = (TextView) findViewById(R.id.txtData);


        gesture = (GestureOverlayView) findViewById(R.id.gestureOverlayView1);

        onSwipeView();

        String detailMsg = getIntent()
                .getStringExtra("EXTRA_DETAILED_MESSAGE");

        // The intent's title is shown only when it matches Engine's stored one; otherwise the
        // stored title wins.
        if (Engine.getInstance().getPushNotificationTitle().equals(pushTitle)) {
            title.setText(pushTitle);
        } else {
            title.setText(Engine.getInstance().getPushNotificationTitle());
        }

        detailMessage.setText(detailMsg);
        date.setText(toDateStr);
    }
}
