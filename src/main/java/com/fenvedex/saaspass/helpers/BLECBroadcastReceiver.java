/*
 * Handles broadcasts that may carry an "extra_voice_reply" string. A reply of "3" cancels the
 * notification whose id is held in the shared Engine instance. Any other value, including a
 * missing extra, posts a new notification that opens MainActivity when tapped.
 */
package com.fenvedex.saaspass.helpers;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.app.TaskStackBuilder;
import androidx.legacy.content.WakefulBroadcastReceiver;

import com.fenvedex.saaspass.MainActivity;
import com.fenvedex.saaspass.R;
import com.fenvedex.saaspass.controlers.Engine;

import java.security.SecureRandom;
import java.util.Random;

public class BLECBroadcastReceiver extends WakefulBroadcastReceiver {

    public static final String EVENT = "BLEEvent";
    public static final String EXTRA_OBJECT = "EXTRA_OBJECT";


    @Override
    public void onReceive(Context context, Intent intent) {

        String meaasge = intent.getStringExtra("extra_voice_reply");

           // Calling equals on the constant keeps a null extra from throwing, and a null reply
           // falls through to showNotification.
           if (String.valueOf(3).equals(meaasge))
           {
               NotificationManager mNotificationManager =
                       (NotificationManager)context. getSystemService(Context.NOTIFICATION_SERVICE);
               // This id comes from Engine, not from the random ids that showNotification draws.
               mNotificationManager.cancel(Engine.getInstance().puhProximityID);
           }
           else
               showNotification(context,intent);
           }

    public void showNotification(Context context, Intent intent)
    {

        int icon;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            icon = R.drawable.push_icon;
        } else{
            icon = R.drawable.app_icon;
        }

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                .setSmallIcon(icon)
                .setContentTitle("My notification")
                .setContentText("Hello World!");

        Intent resultIntent =  new Intent(context, MainActivity.class);
        // The task stack puts MainActivity's declared parent activities behind it, so Back from
        // the opened screen follows that hierarchy.
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
        stackBuilder.addParentStack(MainActivity.class);

        stackBuilder.addNextIntent(resultIntent);
        // FLAG_CANCEL_CURRENT with request code 0 cancels any earlier matching pending intent
        // before building a new one.
        PendingIntent resultPendingIntent =
                stackBuilder.getPendingIntent(
                        0,
                        PendingIntent.FLAG_CANCEL_CURRENT
                );
        builder.setContentIntent(resultPendingIntent);
        NotificationManager mNotificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // random notification id
        Random random = new SecureRandom();
        // nextInt(Integer.MAX_VALUE) gives 0 to MAX_VALUE-1, so ids are never negative. Each
        // broadcast then adds a separate notification instead of updating an earlier one.
        int requestID = random.nextInt(Integer.MAX_VALUE);
        mNotificationManager.notify(requestID, builder.build());

    }
}
