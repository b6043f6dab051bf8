/*
 * Forwards the details of a tapped push notification to the right screen and then closes itself;
 * it never sets a layout. It reads every extra first, then picks a target. MainActivity is chosen
 * when Constant.timeControl() is true or no current screen is recorded in the static context.
 * EnterPinActivity is chosen when that screen is EnterPinActivity and Engine reports no login.
 * Otherwise the recorded screen's own intent is reused, with the notification extras written into
 * it. Any exception falls back to starting MainActivity, and finish() runs on every path.
 */
package com.fenvedex.saaspass;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;

import com.fenvedex.saaspass.controlers.Engine;
import com.fenvedex.saaspass.util.Constant;

public class PushNotificationActivityControler extends Activity {

    private static final String TAG = PushNotificationActivityControler.class
            .getSimpleName();
    private String pushNotificationShortMessage;
    private String pushNotificationMsg;
    private String pushNotificationType;
    private String pushNotificationDmID;
    private String pushNotificationTitle;
    private Long pushNotificationDate;
    private Boolean requiresfp;
    private int notificationId;
    /**
     * Public so that PushNotificationDetailMsgBody can read the same key to tell whether it was
     * opened through this forwarder.
     */
    public static final String EXTRA_PUSH_NOTIFICATION_ACTIVITY = "EXTRA_PUSH_NOTIFICATION_ACTIVITY";
    /**
     * Taken from the incoming intent with a default of 2 and passed on unchanged to whichever
     * screen is started.
     */
    private int isAllowPushLoginButtonClicked;


    /**
     * This is the recorded current screen, which is read here but not assigned in this class. Its
     * runtime class chooses the branch, and the last branch casts it to BaseActivity.
     */
    public static Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Window features have to be requested before any content is created, so this comes before
        // super.onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        super.onCreate(savedInstanceState);

        // The fields have to be filled before any branch copies them into an intent.
        getPushNotificationdetail();

        try {

            if (Constant.timeControl() || PushNotificationActivityControler.context == null) {

                Intent intent = new Intent(getApplicationContext(),
                        MainActivity.class);

                intent.putExtra("EXTRA_DMD_ID", pushNotificationDmID);
                intent.putExtra("EXTRA_SHORT_MESSAGE",
                        pushNotificationShortMessage);
                intent.putExtra("EXTRA_TYPE", pushNotificationType);
                intent.putExtra("EXTRA_DATE", pushNotificationDate);
                intent.putExtra("EXTRA_PUSH_NOTIFICATION_ACTIVITY", true);
                intent.putExtra("EXTRA_TITLE", pushNotificationTitle);
                intent.putExtra("EXTRA_REQUIRESFP", requiresfp);
                intent.putExtra("NOTIFICATION_ID", notificationId);
                intent.putExtra("EXTRA_LOGIN_APPROVE_BUTTON_CLICK", isAllowPushLoginButtonClicked);

                // With CLEAR_TOP and SINGLE_TOP, an existing MainActivity in the task has the
                // activities above it removed and gets this intent instead of a new instance being
                // made.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                        | Intent.FLAG_ACTIVITY_SINGLE_TOP);

                startActivity(intent);

            } else {

                if (context instanceof EnterPinActivity && !Engine.getInstance().IS_LOGIN) {

                    Intent intent = new Intent(getApplicationContext(), EnterPinActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    intent.putExtra("EXTRA_DMD_ID", pushNotificationDmID);
                    intent.putExtra("EXTRA_SHORT_MESSAGE",
                            pushNotificationShortMessage);
                    intent.putExtra("EXTRA_TYPE", pushNotificationType);
                    intent.putExtra("EXTRA_DATE", pushNotificationDate);
                    intent.putExtra("EXTRA_PUSH_NOTIFICATION_ACTIVITY", true);
                    intent.putExtra("EXTRA_TITLE", pushNotificationTitle);
                    intent.putExtra("EXTRA_REQUIRESFP", requiresfp);
                    intent.putExtra("NOTIFICATION_ID", notificationId);
                    intent.putExtra("EXTRA_LOGIN_APPROVE_BUTTON_CLICK", isAllowPushLoginButtonClicked);
                    // setFlags replaces all the flags, so only CLEAR_TOP is left and the
                    // NO_ANIMATION flag added above is gone.
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    finish();

                }else{
                    Intent intent = new Intent(this, context.getClass());

                    // reuse the intent of the activity currently shown
                    intent = ((BaseActivity) context).getIntent();

                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP );
                    intent.putExtra("EXTRA_PUSH_NOTIFICATION_ACTIVITY", true);
                    intent.putExtra("EXTRA_TYPE", pushNotificationType);
                    intent.putExtra("EXTRA_DMD_ID", pushNotificationDmID);
                    intent.putExtra("EXTRA_SHORT_MESSAGE",
                            pushNotificationShortMessage);
                    intent.putExtra("EXTRA_TITLE", pushNotificationTitle);
                    intent.putExtra("EXTRA_REQUIRESFP", requiresfp);
                    intent.putExtra("EXTRA_DATE", pushNotificationDate);
                    intent.putExtra("NOTIFICATION_ID", notificationId);
                    intent.putExtra("EXTRA_LOGIN_APPROVE_BUTTON_CLICK", isAllowPushLoginButtonClicked);
                    startActivity(intent);

                }

            }
        } catch (Exception x) {
            x.printStackTrace();
            // This fallback runs for any exception thrown during routing, including a failed cast
            // or a failed startActivity.
            BaseActivity.startNewMainActivity(this, MainActivity.class);
        }

        // This activity only forwards, so it closes itself after every branch, including after the
        // fallback.
        finish();


    }

    private void getPushNotificationdetail() {

        pushNotificationMsg = getIntent()
                .getStringExtra("EXTRA_DETAILED_MESSAGE");
        pushNotificationShortMessage = getIntent().getStringExtra(
                "EXTRA_SHORT_MESSAGE");
        pushNotificationType = getIntent().getStringExtra("EXTRA_TYPE");
        pushNotificationDmID = getIntent().getStringExtra("EXTRA_DMD_ID");
        pushNotificationTitle = getIntent().getStringExtra("EXTRA_TITLE");
        // The cast expects a Long. A missing extra gives null, and null is what gets forwarded.
        pushNotificationDate = (Long) getIntent().getSerializableExtra("EXTRA_DATE");
        // The defaults used when an extra is absent are 2 for the button click, false for
        // requiresfp, and 0 for the notification id.
        isAllowPushLoginButtonClicked = getIntent().getIntExtra("EXTRA_LOGIN_APPROVE_BUTTON_CLICK", 2);
        requiresfp = getIntent().getBooleanExtra("EXTRA_REQUIRESFP", false);
        notificationId = getIntent().getIntExtra("NOTIFICATION_ID", 0);

    }

}
