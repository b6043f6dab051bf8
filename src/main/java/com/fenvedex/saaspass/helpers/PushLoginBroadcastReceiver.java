/*
 * Handles approve or deny taps on a push-login notification. It reads the notification's extras,
 * cancels the notification by its id, and, for the three push-login types only, passes the answer
 * to the notification object that SPNotificationFactory builds.
 */
package com.fenvedex.saaspass.helpers;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.fenvedex.saaspass.controlers.pushnotifications.SPNotificationFactory;
import com.fenvedex.saaspass.enums.PushNotificationEnum;

public class PushLoginBroadcastReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		String detailed_message = intent.getStringExtra("EXTRA_DETAILED_MESSAGE");
		String shortMessage = intent.getStringExtra("EXTRA_SHORT_MESSAGE");
		// 2 is the default when the extra is missing. Only 0 (deny) and 1 (approve) are acted on
		// below.
		int approve = intent.getIntExtra("EXTRA_LOGIN_APPROVE_BUTTON_CLICK", 2);
		String title = intent.getStringExtra("EXTRA_TITLE");
		String pushNotificationType = intent.getStringExtra("EXTRA_TYPE");
		String dmdId = intent.getStringExtra("EXTRA_DMD_ID");
		int notificationId = intent.getIntExtra("NOTIFICATION_ID", 0);
		Boolean requiresFp =intent.getBooleanExtra("EXTRA_REQUIRESFP", false);
		NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// The notification is cancelled before any check, so it disappears even when the tap is
		// otherwise ignored.
		notificationManager.cancel(notificationId);
		Log.d("ACTION", intent.getAction());
		if (approve < 2) {
			PushNotificationEnum enumByCode = PushNotificationEnum.getEnumByCode(pushNotificationType);
			// Other notification types get no handling beyond the cancelled notification.
			if (enumByCode == PushNotificationEnum.PUSH_LOGIN_NOTIFICATION
					|| enumByCode == PushNotificationEnum.PUSH_LOGIN_COMPANY_ACCOUNT
					|| enumByCode == PushNotificationEnum.PUSH_LOGIN_PUBLIC_USER_ACCOUNT) {
				SPNotificationFactory spNotificationFactory = new SPNotificationFactory();
				spNotificationFactory.getNotification(context, pushNotificationType, shortMessage, title, dmdId,
						notificationId,requiresFp)
						.handlePushNotification(approve == 1 ? true : false);
			}
		}

	}
}
