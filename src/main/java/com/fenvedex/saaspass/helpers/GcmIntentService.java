/*
 * Receives push messages on the IntentService worker thread, one intent at a time, and decides how
 * to show them. onHandleIntent handles one message type only and reads title, detail id, type,
 * detailed message and date from the extras. It then shows the message inside the app through
 * BaseActivity, posts a system notification through sendNotification, or does both when the app is
 * locked. sendNotification builds the tap intent and sends login types to
 * sendPushLoginNotification and message or update types to sendPushNotification. Extra keys, log
 * tags and intent actions are built at run time by decodeString from the encodedStrings table.
 */
package com.fenvedex.saaspass.helpers;

import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import com.fenvedex.saaspass.BaseActivity;
import com.fenvedex.saaspass.PushNotificationActivityControler;
import com.fenvedex.saaspass.R;
import com.fenvedex.saaspass.TimeOutBaseActivity;
import com.fenvedex.saaspass.enums.PushNotificationEnum;

import java.security.SecureRandom;

import shared.AppController;
import shared.NotificationPublisher;
import shared.NotificationSupport;
import shared.PushMessaging;

public class GcmIntentService extends IntentService {
    /**
     * Public extra-key names for other classes; the methods here build their own keys through
     * decodeString instead.
     */
    public static final String PUSH_NOTIFICATION_TYPE = "type";
    public static final String PUSH_NOTIFICATION_TITLE = "title";
    public static final String PUSH_NOTIFICATION_DETAIL_ID = "dmID";
    public static final String PUSH_NOTIFICATION_MSG_BODY = "body";
    public static final String EXTRA_DATE = "EXTRA_DATE";
    public static final String EXTRA_TYPE = "EXTRA_TYPE";
    public static final String EXTRA_SHORT_MESSAGE = "EXTRA_SHORT_MESSAGE";
    public static final String EXTRA_DETAILED_MESSAGE = "EXTRA_DETAILED_MESSAGE";
    public static final String EXTRA_PUSH_LOGIN_NOTIFICATION_ID = "NOTIFICATION_ID";
    public static final String EXTRA_DMD_ID = "EXTRA_DMD_ID";
    public static final String EXTRA_TITLE = "EXTRA_TITLE";
    public static final String EXTRA_LOGIN_APPROVE_BUTTON_CLICK = "EXTRA_LOGIN_APPROVE_BUTTON_CLICK";
    public static final String EXTRA_APP_RUNNING_IN_FOREGROUND = "EXTRA_APP_RUNNING_IN_FOREGROUND";

    /**
     * Every login notification is posted under this one id, while other notifications get a new
     * random id each time.
     */
    private static final int PUSH_LOGIN_ID = 1001;

    /**
     * Log tag, decoded once per service instance when the field is initialised.
     */
    private final String TAG = decodeString(GcmIntentService.encodedStrings[136],GcmIntentService.encodedStrings[129],373);
    /**
     * Assigned by sendNotification and read by sendPushNotification, so the latter must only run
     * after the former has set it.
     */
    private NotificationManager mNotificationManager;

    /**
     * IntentService uses the decoded name for its worker thread.
     */
    public GcmIntentService() {
        super(decodeString(encodedStrings[47],encodedStrings[129],404));
    }
    @Override
    protected void onHandleIntent(Intent intent) {
        Bundle extras = intent.getExtras();
        // The message type comes from PushMessaging, not directly from the extras.
        String messageType = PushMessaging.getInstance(this).getMessageType(intent);

        if (!extras.isEmpty()) {
            if(intent.hasExtra(decodeString(encodedStrings[136],encodedStrings[411],353))){
                intent.getStringExtra(decodeString(encodedStrings[136],encodedStrings[411],353));
            }
            if(intent.hasExtra(decodeString(encodedStrings[37],encodedStrings[411],encodedStrings[411] | 0x52))) {
                intent.getStringExtra(decodeString(encodedStrings[37],encodedStrings[411],encodedStrings[411] | 0x52));
            }

            // Two message types are excluded here; only the type matched on the next line is
            // handled, and any other value goes straight on to the wakeful-intent completion.
            if(!decodeString(encodedStrings[45],encodedStrings[0],encodedStrings[0] - 2).equals(messageType) && !decodeString(encodedStrings[47],encodedStrings[408],174).equals(messageType)){
                if(decodeString(encodedStrings[12],encodedStrings[12] | 0x22,(encodedStrings[12] | 0x22) | 8).equals(messageType)){          /* push notification messages */
                    String title=intent.getStringExtra(decodeString(encodedStrings[8],encodedStrings[165],stringKey & 0x3a1));                 /*  get push notification title */
                    String detailId=intent.getStringExtra(decodeString(encodedStrings[129],encodedStrings[129] | 0x2d,267));                   /*  get push notification detail id */
                    String type=intent.getStringExtra(decodeString(encodedStrings[8],encodedStrings[8] | 0x2e,encodedStrings[12]));             /*  get push notification type */
                    String detailedMessage=intent.getStringExtra(decodeString(encodedStrings[8],encodedStrings[408],encodedStrings[335]));      /*  get detailed message which display when user open push */
                    // A missing date yields 0.
                    int mDate = intent.getIntExtra(decodeString(encodedStrings[49],encodedStrings[52],359),0);                                  /*  get notification generated date and time */
                    // A locked app gets both a notification and an in-app message. A hidden or
                    // background app that is unlocked gets only a notification. A visible,
                    // unlocked app gets only the in-app message.
                    if (AppController.isAppHidden(getApplicationContext()) || AppController.isAppLocked(getApplicationContext())|| TimeOutBaseActivity.isRunningInBackground()) {
                        if(AppController.isAppLocked(getApplicationContext())) {
                            sendNotification(getApplicationContext(), title, title, type, detailedMessage, detailId);       /*  push notification generate */
                            BaseActivity.showMessage(getApplicationContext(), title, detailedMessage, type, detailId,mDate); /* display push messages in message structure */
                        }
                        else {
                            sendNotification(getApplicationContext(), title, title, type, detailedMessage, detailId);       /*  push notification generate */
                        }
                    } else {
                        BaseActivity.showMessage(getApplicationContext(), title, detailedMessage, type, detailId,mDate);        /* display push messages */
                    }
                    // Logs the whole extras bundle after the message has been handled.
                    Log.i(TAG,decodeString(encodedStrings[45],encodedStrings[47],228)+ extras.toString());     /* print messages */
                }
            }
        }
        // Reached on every path, including empty extras and ignored types, so the receiver that
        // started this intent is always told the work is finished.
        GcmBroadcastReceiver.completeWakefulIntent(intent);
    }


    private void sendNotification(Context context, String title, String ticker, String type,String detailedMessage, String id) {

        // Stores the manager in the field that sendPushNotification uses later.
        mNotificationManager = (NotificationManager) getSystemService(decodeString(encodedStrings[52],encodedStrings[52] | 0x20,stringKey & 0x3ac));
        Intent notificationIntent;
        // Update messages open a link built from this app's own package name rather than an in-app
        // screen.
        if (type.equals(PushNotificationEnum.PUSH_NOTIFICATION_UPDATE.getCode())) {
            String appPackageName = context.getPackageName(); // getPackageName() from Context or Activity object
            String linkPackageUrl;
            try {
                // Looks up this app's own package; if the lookup throws, a second decoded prefix
                // is used instead. Either way the package name is appended to the prefix.
                context.getPackageManager().getPackageInfo(appPackageName, 0);
                linkPackageUrl = decodeString(encodedStrings[70],encodedStrings[411],stringKey & 0x3ee) + appPackageName;

            } catch (Exception e) {
                linkPackageUrl = decodeString(encodedStrings[404],encodedStrings[404] & 0xf7,308) + appPackageName;
            }


            notificationIntent = new Intent(decodeString(encodedStrings[277],encodedStrings[277] + 5,379), Uri.parse(linkPackageUrl));
            notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);

        } else {
            // Other types open PushNotificationActivityControler, with the message fields as
            // extras so it can rebuild the message.
            notificationIntent = new Intent(getApplicationContext(), PushNotificationActivityControler.class);
            notificationIntent.putExtra(decodeString(encodedStrings[52],encodedStrings[12],encodedStrings[12] | 0xd9), detailedMessage);
            notificationIntent.putExtra(decodeString(encodedStrings[53],encodedStrings[12],encodedStrings[341]), title);
            notificationIntent.putExtra(decodeString(-encodedStrings[230],encodedStrings[12],encodedStrings[12] | 0x115), ticker);
            notificationIntent.putExtra(decodeString(encodedStrings[45],encodedStrings[12],encodedStrings[12] | 0x4a), type);
            notificationIntent.putExtra(decodeString(encodedStrings[4],encodedStrings[12],encodedStrings[12] | 0x12a), id);
            // setFlags replaces any flags set earlier, unlike the addFlags call in the update
            // branch.
            notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        }

        // A random id from 0 to Integer.MAX_VALUE - 1 serves as both the notification id and the
        // PendingIntent request code, so separate messages do not overwrite each other's
        // notification or tap intent.
        SecureRandom r = new SecureRandom();
        int notificationId = r.nextInt(Integer.MAX_VALUE);

        int currentApiVersion = Build.VERSION.SDK_INT;
        Log.e(decodeString(encodedStrings[136],encodedStrings[44],encodedStrings[44] | 0x101),currentApiVersion+"");

        int icon;
        // Devices on Lollipop (API 21) and later get push_icon; older ones get app_icon.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            icon = R.drawable.push_icon;
        } else {
            icon = R.drawable.app_icon;
        }

        // The three login types use the fixed PUSH_LOGIN_ID. Detail, plain message and update
        // types use the random id. Any other type posts nothing.
        if(type.equals(PushNotificationEnum.PUSH_LOGIN_NOTIFICATION.getCode()) || type.equals(PushNotificationEnum.PUSH_LOGIN_PUBLIC_USER_ACCOUNT.getCode())
                || type.equals(PushNotificationEnum.PUSH_LOGIN_COMPANY_ACCOUNT.getCode())) {
            sendPushLoginNotification(notificationIntent,id,PUSH_LOGIN_ID,icon);
        }else if (type.equals(PushNotificationEnum.PUSH_NOTIFICATION_DETAIL_MESSAGE.getCode()) || type.equals(PushNotificationEnum.PUSH_NOTIFICATION_MSG.getCode()) ||type.equals(PushNotificationEnum.PUSH_NOTIFICATION_UPDATE.getCode())){
            sendPushNotification(notificationIntent,id,title,notificationId,icon);
        }
    }

    /**
     * Posts a notification with Login and Reject actions. Three PendingIntents carry the same
     * extras but use the distinct request codes 2, 1 and 0 (content, login, reject), so the system
     * keeps them apart. Each stores a different int under one shared key: 3 for a tap on the body,
     * 1 for login, 0 for reject. details is the detail id passed by sendNotification and becomes
     * the content and expanded text.
     */
    private void sendPushLoginNotification(Intent notificationIntent,String details,int notificationId ,int mIconId) {
        PendingIntent loginPendingIntent;
        PendingIntent contentIntent ;
        Intent loginClickIntent;
        Intent loginIntent;
        // Two intents with decoded actions that receive copies of the notification extras; they
        // are used only when the session state allows the action without opening the app.
        Intent loginNormalIntent = new Intent(decodeString(encodedStrings[29],encodedStrings[229],encodedStrings[18]));
        Intent loginMixLockIntent = new Intent(decodeString(encodedStrings[29],encodedStrings[229],stringKey & 0x17b));
        // Value 3 is set before contentIntent is created and before the extras are copied, so the
        // copies also start with 3 until it is overwritten.
        notificationIntent.putExtra(decodeString(encodedStrings[165],encodedStrings[12],encodedStrings[12] | 0x8f),3);
        contentIntent = PendingIntent.getActivity(this, 2, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        loginNormalIntent.putExtras(notificationIntent.getExtras());
        loginMixLockIntent.putExtras(notificationIntent.getExtras());
        // True when a session exists and no passcode is needed, or when a passcode is needed but
        // mixLockEnabled is set, no timeout has appeared and a session exists. In that case login
        // goes to the normal intent and reject to the mix-lock intent; otherwise both buttons
        // reuse notificationIntent.
        if(AppController.getInstance().getSession() != null && !AppController.getInstance().isPasscodeRequired(getApplicationContext()) ||
                !TimeOutBaseActivity.timeoutAppear(getApplicationContext()) && AppController.getInstance().getSession() != null && !AppController.getInstance().isPasscodeRequired(getApplicationContext()) ||
                (AppController.getInstance().isPasscodeRequired(getApplicationContext()) && AppController.mixLockEnabled && !TimeOutBaseActivity.timeoutAppear(getApplicationContext()) && AppController.getInstance().getSession() != null)){
            loginIntent = loginNormalIntent;
            loginClickIntent = loginMixLockIntent;

        }else{
            loginIntent = notificationIntent;
            loginClickIntent = notificationIntent;
        }
        // When both variables hold notificationIntent, the reject PendingIntent is created before
        // the value is changed to 1 below. A PendingIntent keeps the extras it had when it was
        // made, so reject still carries 0. The notification id is recorded so the handler of the
        // action can refer to this notification.
        loginClickIntent.putExtra(decodeString(encodedStrings[165],encodedStrings[12],encodedStrings[12] | 0x8f),0);
        loginClickIntent.putExtra(decodeString(encodedStrings[49],encodedStrings[52],359),notificationId);
        loginPendingIntent = PendingIntent.getActivity(getApplicationContext(), 0, loginClickIntent,PendingIntent.FLAG_CANCEL_CURRENT);
        loginIntent.putExtra(decodeString(encodedStrings[165],encodedStrings[12],encodedStrings[12] | 0x8f),1);
        loginIntent.putExtra(decodeString(encodedStrings[49],encodedStrings[52],359),notificationId);
        PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), 1, loginIntent,PendingIntent.FLAG_CANCEL_CURRENT);

        // The same condition is checked again: the activity PendingIntents just made are replaced
        // by broadcast ones with the same request codes. FLAG_UPDATE_CURRENT keeps an existing
        // broadcast PendingIntent with that code and replaces its extras.
        if(AppController.getInstance().getSession() != null && !AppController.getInstance().isPasscodeRequired(getApplicationContext()) ||
                !TimeOutBaseActivity.timeoutAppear(getApplicationContext()) && AppController.getInstance().getSession() != null && !AppController.getInstance().isPasscodeRequired(getApplicationContext()) ||
                (AppController.getInstance().isPasscodeRequired(getApplicationContext()) && AppController.mixLockEnabled && !TimeOutBaseActivity.timeoutAppear(getApplicationContext()) && AppController.getInstance().getSession() != null)){
            loginPendingIntent = PendingIntent.getBroadcast(getApplicationContext(), 0, loginClickIntent,PendingIntent.FLAG_UPDATE_CURRENT);
            pendingIntent = PendingIntent.getBroadcast(getApplicationContext(),1,loginIntent,PendingIntent.FLAG_UPDATE_CURRENT);
        }
        // The same two actions are attached directly to the builder and again through
        // ActionExtender.
        NotificationSupport.Action acceptAction = new NotificationSupport.Action.Builder(R.drawable.check,getString(R.string.LOGIN_BTN), pendingIntent).build();
        NotificationSupport.Action rejectAction = new NotificationSupport.Action.Builder(R.drawable.close,getString(R.string.REJECT_BTN), loginPendingIntent).build();

        NotificationSupport.Builder mBuilder = new NotificationSupport.Builder(this)
                .setVisibility(1)
                .setSmallIcon(mIconId)
                .setContentTitle(getString(R.string.SAASPASS_APPLICATION_NAME))
                .setContentText(details)
                .setAutoCancel(true)
                .addAction(R.drawable.close,getString(R.string.REJECT_BTN), loginPendingIntent)
                .addAction(R.drawable.check,getString(R.string.LOGIN_BTN), pendingIntent)
                .extend(new NotificationSupport.ActionExtender().addAction(acceptAction).addAction(rejectAction))
                .setPriority(2)
                .setDefaults(3);
        NotificationSupport.ExpandedTextStyle bigStyle = new NotificationSupport.ExpandedTextStyle();
        bigStyle.setTitle(getString(R.string.SAASPASS_APPLICATION_NAME));
        bigStyle.setText(details);
        mBuilder.setStyle(bigStyle);
        // Tapping the body always launches the activity with value 3, whichever branch was taken.
        mBuilder.setContentIntent(contentIntent);
        // Posted through NotificationPublisher under PUSH_LOGIN_ID, not through
        // mNotificationManager.
        NotificationPublisher.from(this).notify(notificationId,mBuilder.build());
    }
    /**
     * details is the detail id and ticker is the title, as passed by sendNotification; the first
     * becomes the content title and the second the content and expanded text.
     */
    private void sendPushNotification(Intent notificationIntent,String details,String ticker,int notificationId,int mIconId) {
        // A null intent posts nothing.
        if (notificationIntent != null) {
            PendingIntent contentIntent;
            // The request code equals the random notification id, so each notification keeps its
            // own tap intent; FLAG_CANCEL_CURRENT drops an earlier one with the same code.
            contentIntent = PendingIntent.getActivity(this, notificationId, notificationIntent,PendingIntent.FLAG_CANCEL_CURRENT );
            NotificationSupport.Builder mBuilder = new NotificationSupport.Builder(this)
                    .setSmallIcon(mIconId)
                    .setContentTitle(details)
                    .setStyle(new NotificationSupport.ExpandedTextStyle().setText(ticker))
                    .setContentText(ticker)
                    .setAutoCancel(true).setDefaults(3);
            mBuilder.setContentIntent(contentIntent);
            // Relies on mNotificationManager having been assigned in sendNotification.
            mNotificationManager.notify(notificationId, mBuilder.build());
        }
    }

    /**
     * Table read by decodeString, where each byte is a step between successive character codes;
     * callers also use some entries as index, tag or offset arguments.
     */
    private static final byte[] encodedStrings = {46,-117,-22,69,8,-6,-8,15,1,-60,72,-1,0,0,-2,15,-12,21,3,-66,72,-15,3,21,0,-12,21,3,-66,37,8,1,-8,26,-16,6,-5,5,8,20,-27,5,3,5,14,7,-1,13,-11,12,-7,-2,9,16,3,0,6,22,-1,1,-14,33,-9,-8,10,6,5,14,-15,-5,17,3,-15,9,1,12,-33,-2,22,-1,1,-14,33,-8,8,-6,-8,15,1,-60,72,-1,0,0,-2,15,-12,21,3,-66,72,-15,3,21,0,-12,21,3,-66,37,8,1,-8,26,-16,6,-5,5,8,20,-10,-10,8,-2,1,20,5,6,-10,2,0,22,-16,16,-8,24,4,8,-8,0,6,-3,1,22,-8,9,2,22,-1,1,-14,33,-16,6,-5,5,8,20,-27,18,3,5,0,10,-14,29,-26,22,2,3,-2,2,20,-25,12,0,-3,11,4,10,-4,18,-12,2,-2,17,-5,17,3,-15,9,1,17,22,-1,1,-14,33,-24,0,22,-12,-9,20,-4,-3,18,-55,-8,3,56,4,18,-16,11,6,10,-49,45,-2,-36,22,-1,1,-14,33,-24,12,-6,30,-19,-2,22,1,5,7,16,-14,2,-39,-23,22,-1,1,-14,33,-27,18,3,18,-10,6,-4,3,-2,8,-4,27,-19,8,20,-22,12,6,-10,5,14,0,9,-4,-7,-8,14,-5,-4,-12,10,23,-19,8,9,22,-1,1,-14,33,-24,4,18,-16,11,6,-4,2,30,-15,-5,17,3,-15,9,1,22,-1,1,-14,33,-8,-8,14,-5,-4,15,3,-1,6,-54,-8,3,68,-1,-8,27,-72,60,11,3,-5,8,-4,-52,56,15,1,-59,71,4,-2,6,-10,-51,53,18,3,6,-65,56,4,18,-16,11,6,10,-49,45,-2,-36,-5,17,3,-15,9,1,4,8,-8,0,6,-3,1,22,-8,9,2,20,-19,-2,-1,13,-6,36,11,5,16,-7,17,0,-3,-2,-51,62,8,9,-12,12,9,-67,54,5,20,-8,9,2,-61,43,-10,-1,21,31,13,-33,40,9,-12,12,9,-30,21,16,7,-10,-3,5};
    /**
     * Callers AND it with constants to form offsets into encodedStrings.
     */
    private static int stringKey = 215;
    /**
     * Builds a string of index + 3 characters. The first code is tag + 69, and each later code
     * adds encodedStrings[position] - 3, reading from offset + 4 onward. For example, a step byte
     * of 7 raises the next code by 4. Codes are held in a byte, so they wrap modulo 256.
     */
    private static String decodeString(int index, int tag, int offset) {
        final byte[] currentEncodedStrings = encodedStrings;
        int position = offset + 4;
        final int length = index + 3;
        int delta = tag + 69;
        int outIndex = 0;
        final byte[] bytes = new byte[length];
        final int last = length - 1;
        if (currentEncodedStrings == null) {
            int previous = position;
            position++;
            delta = previous + last - 3;
        }
        // Writes the current code first and stops once the last slot is filled, so length codes
        // are written and length - 1 table bytes are read.
        while (true) {
            bytes[outIndex] = (byte) delta;
            if (outIndex == last) {
                // The hibyte constructor with 0 turns each byte into a char from 0 to 255 by its
                // unsigned value; intern() lets repeated calls share one String instance.
                return new String(bytes, 0).intern();
            }
            outIndex++;
            byte step = currentEncodedStrings[position];
            position++;
            delta = delta + step - 3;
        }
    }
}
