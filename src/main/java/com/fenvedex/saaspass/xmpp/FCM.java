package com.fenvedex.saaspass.xmpp;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.fenvedex.saaspass.BaseActivity;
import com.fenvedex.saaspass.PushNotificationActivityControler;
import com.fenvedex.saaspass.R;
import com.fenvedex.saaspass.TimeOutBaseActivity;
import com.fenvedex.saaspass.controlers.Engine;
import com.fenvedex.saaspass.db.preferences.SaasPassIdPref;
import com.fenvedex.saaspass.db.preferences.WrongPinPref;
import com.fenvedex.saaspass.enums.PushNotificationEnum;
import com.fenvedex.saaspass.util.SPUtil;

import java.security.SecureRandom;

import org.json.JSONObject;

/**
 * Receives FCM data messages. Push-login types are dropped unless they name the current SAASPASS
 * id. Other messages become a system notification, an in-app message through
 * BaseActivity.showMessage, or both.
 */
public class FCM extends FirebaseMessagingService {

	public static final String NOTIFICATION_CHANNEL_NAME = "Login Notifications";

	public static final String PUSH_NOTIFICATION_DETAIL_ID = "dmID";
	public static final String PUSH_NOTIFICATION_MSG_BODY = "body";
	public static final String PUSH_NOTIFICATION_TYPE = "type";
	public static final String PUSH_NOTIFICATION_TITLE = "title";
	public static final String PUSH_NOTIFICATION_REQUIRESFP = "fp";

	/**
	 * Intent extra key for the detail message id.
	 */
	public static final String EXTRA_DMD_ID = "EXTRA_DMD_ID";

	/**
	 * Intent extra key for the short message.
	 */
	public static final String EXTRA_SHORT_MESSAGE = "EXTRA_SHORT_MESSAGE";

	/**
	 * Intent extra key for the detailed message.
	 */
	public static final String EXTRA_DETAILED_MESSAGE = "EXTRA_DETAILED_MESSAGE";

	/**
	 * Intent extra key for the message date.
	 */
	public static final String EXTRA_DATE = "EXTRA_DATE";

	/**
	 * Intent extra key for the notification type.
	 */
	public static final String EXTRA_TYPE = "EXTRA_TYPE";

	/**
	 * Intent extra key for the notification title.
	 */
	public static final String EXTRA_TITLE = "EXTRA_TITLE";

	/**
	 * Intent extra key telling whether fingerprint is required.
	 */
	public static final String EXTRA_REQUIRESFP = "EXTRA_REQUIRESFP";

	/**
	 * Intent extra key telling whether the app runs in foreground.
	 */
	public static final String EXTRA_APP_RUNNING_IN_FOREGROUND = "EXTRA_APP_RUNNING_IN_FOREGROUND";

	private NotificationManager notificationManager;

	public static final String EXTRA_LOGIN_APPROVE_BUTTON_CLICK = "EXTRA_LOGIN_APPROVE_BUTTON_CLICK";
	public static final String EXTRA_PUSH_LOGIN_NOTIFICATION_ID = "NOTIFICATION_ID";
	/**
	 * Every login notification uses this fixed id, so a newer login request replaces the one
	 * already shown instead of stacking.
	 */
	private static final int PUSH_LOGIN_ID = 1001;

	@Override
	public void onNewToken(String token) {
		super.onNewToken(token);
	}

	@Override public void onMessageReceived(RemoteMessage message) {
		super.onMessageReceived(message);

		String transactionId;
		String message_body;
		String type;
		String title;
		Boolean requiresFp;

		try {
			transactionId = message.getData().get(PUSH_NOTIFICATION_DETAIL_ID);
			message_body = message.getData().get(PUSH_NOTIFICATION_MSG_BODY);
			type = message.getData().get(PUSH_NOTIFICATION_TYPE);
			title = message.getData().get(PUSH_NOTIFICATION_TITLE);
			String tempFp = message.getData().get(PUSH_NOTIFICATION_REQUIRESFP);
			// Only the exact string "true" enables fingerprint. A missing key or any other value,
			// including "TRUE", gives false.
			requiresFp = tempFp != null && tempFp.equals("true");

			// When the engine holds no id, the saved one is used.
			String saaspassId = Engine.getInstance().getSaasPassId();
			if (SPUtil.isNullOrEmpty(saaspassId)) {
				saaspassId = SaasPassIdPref.with(getApplicationContext()).getSavedSpId();
			}

			// Check if push login notification belongs to user
			if (type.equals(PushNotificationEnum.PUSH_LOGIN_NOTIFICATION.getCode())
					|| type.equals(PushNotificationEnum.PUSH_LOGIN_PUBLIC_USER_ACCOUNT.getCode())
					|| type.equals(PushNotificationEnum.PUSH_LOGIN_COMPANY_ACCOUNT.getCode())) {
				// The body must be JSON with a "saaspassId" field. A null type, a null current id,
				// a non-JSON body or a missing field throws, and the catch below drops the message
				// with nothing shown.
				JSONObject jsonObject = new JSONObject(message_body);
				String saaspassIdFromPush = jsonObject.getString("saaspassId");
				if (!saaspassId.equals(saaspassIdFromPush)) {
					return;
				}
			}

			// While the wrong-PIN screen is up, incoming messages are dropped.
			if (!WrongPinPref.with(this).isWrongPinScreen()) {

				final boolean isAppInBackground = Engine.isApplicationSentToBackground(getApplicationContext());
				final boolean isLocked = Engine.isScreenLocked(getApplicationContext());
				boolean isAppInForeground = !TimeOutBaseActivity.isRunningInBackground();

				// If any of the three checks says the app is not in front, a system notification
				// is posted. When the screen is locked, the in-app message is raised as well, so
				// both appear.
				if (isAppInBackground || isLocked || !isAppInForeground) {
					// The body is passed as both the short and the detailed message.
					sendNotification(getApplicationContext(), message_body, message_body, type, transactionId, title,
							requiresFp);
					if (Engine.isScreenLocked(getApplicationContext())) {
						BaseActivity.showMessage(getApplicationContext(), message_body, transactionId, type, title, 0,
								requiresFp);
					}
				} else {
					BaseActivity.showMessage(getApplicationContext(), message_body, transactionId, type, title, 0,
							requiresFp);
				}
			}
		} catch (Exception e) {
			// Malformed push payloads are ignored
		}
	}

	/**
	 * Send notification to notification manager with only one message.
	 *
	 * @param context Context of the application.
	 * @param shortMessage Short message of the notification.
	 * @param detailedMessage Detailed message of the notification.
	 * @param messageType Notification type of message.
	 * @param dmId DMID of the notification.
	 * @param title Title of the notification.
	 * @param requiresFp Fingerprint required or optional.
	 */
	private void sendNotification(Context context, String shortMessage, String detailedMessage,
						  String messageType, String dmId, String title, Boolean requiresFp) {

		notificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);

		Intent intent;
		// Update pushes open the store listing for this package. Every other type opens
		// PushNotificationActivityControler with the payload as extras.
		if (messageType.equals(PushNotificationEnum.PUSH_NOTIFICATION_UPDATE.getCode())) {
			final String appPackageName = context.getPackageName();
			String url;
			try {
				// The market URI is used when an installed app can open it. Otherwise the web store
				// URL is used.
				if (new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName))
						.resolveActivity(context.getPackageManager()) == null) {
					throw new ActivityNotFoundException();
				}
				url = "market://details?id=" + appPackageName;
			} catch (Exception e) {
				url = "https://play.google.com/store/apps/details?id=" + appPackageName;
			}
			intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET | Intent.FLAG_ACTIVITY_NEW_TASK);
		} else {
			intent = new Intent(getApplicationContext(), PushNotificationActivityControler.class);
			intent.putExtra(EXTRA_DMD_ID, dmId);
			intent.putExtra(EXTRA_SHORT_MESSAGE, shortMessage);
			intent.putExtra(EXTRA_DETAILED_MESSAGE, detailedMessage);
			intent.putExtra(EXTRA_TYPE, messageType);
			intent.putExtra(EXTRA_TITLE, title);
			intent.putExtra(EXTRA_REQUIRESFP, requiresFp);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		}

		// Ordinary notifications get a random id in [0, Integer.MAX_VALUE). The id also serves as
		// the PendingIntent request code. Extras are not part of PendingIntent matching, so
		// distinct codes keep FLAG_CANCEL_CURRENT from voiding the intents of notifications
		// already shown.
		SecureRandom random = new SecureRandom();
		int notificationId = random.nextInt(Integer.MAX_VALUE);

		int smallIcon;
		Log.e("SDK_INT", String.valueOf(Build.VERSION.SDK_INT));
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			smallIcon = R.drawable.push_icon;
		} else {
			smallIcon = R.drawable.app_icon;
		}

		// If push is PUSH_LOGIN_NOTIFICATION send custom notification
		if ((messageType.equals(PushNotificationEnum.PUSH_LOGIN_NOTIFICATION.getCode())
				|| messageType.equals(PushNotificationEnum.PUSH_LOGIN_PUBLIC_USER_ACCOUNT.getCode())
				|| messageType.equals(PushNotificationEnum.PUSH_LOGIN_COMPANY_ACCOUNT.getCode()))) {
			sendPushLoginNotification(intent, title, PUSH_LOGIN_ID, smallIcon);
		} else if ((messageType.equals(PushNotificationEnum.PUSH_NOTIFICATION_DETAIL_MESSAGE.getCode())
				|| messageType.equals(PushNotificationEnum.PUSH_NOTIFICATION_MSG.getCode())
				|| messageType.equals(PushNotificationEnum.PUSH_NOTIFICATION_UPDATE.getCode()))) {
			// Types in neither list post nothing.
			sendPushNotification(intent, title, shortMessage, notificationId, smallIcon);
		}
	}

	/**
	 * Method responsible for sending push login notification to the registered
	 * notification channels.
	 *
	 * @param intent Intent based on which to create pending intent.
	 * @param message Message to be shown in push notification.
	 * @param notificationId Id of the notification.
	 * @param smallIcon Icon to be displayed in status bar (must be small).
	 */
	private void sendPushLoginNotification(Intent intent, String message, int notificationId, int smallIcon) {

		String channelId = "fcm_default_channel";
		int notificationPriority = NotificationCompat.PRIORITY_MAX;

		// Manipulation with intent to be able to send information to BroadcastReceiver
		intent.putExtra(EXTRA_LOGIN_APPROVE_BUTTON_CLICK, 3);

		// FLAG_IMMUTABLE keeps holders of these PendingIntents from changing the intent.
		int pendingIntentFlags;
		int pendingIntentUberFlags;
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB_MR2) {
			pendingIntentFlags = PendingIntent.FLAG_UPDATE_CURRENT
					| PendingIntent.FLAG_IMMUTABLE;
			pendingIntentUberFlags = PendingIntent.FLAG_CANCEL_CURRENT
					| PendingIntent.FLAG_IMMUTABLE;

		} else {
			pendingIntentFlags = PendingIntent.FLAG_UPDATE_CURRENT;
			pendingIntentUberFlags = PendingIntent.FLAG_CANCEL_CURRENT;
		}

		// A PendingIntent snapshots the intent when it is created, so a tap on the body carries
		// button-click value 3. The three PendingIntents share one component and differ only in
		// extras, which matching ignores. Request codes 2, 0 and 1 are what keep them apart.
		PendingIntent pendingNotificationClicked = PendingIntent.getActivity(this,
				2,
				intent,
				pendingIntentFlags);

		// Building intents and putting in extra information needed for approval or
		// rejection sent
		Intent approve = new Intent("com.fenvedex.saaspass.PUSH_LOGIN_ACCEPT");
		Intent reject = new Intent("com.fenvedex.saaspass.PUSH_LOGIN_REJECT");
		approve.putExtras(intent.getExtras());
		reject.putExtras(intent.getExtras());

		// 0 marks reject and 1 marks approve. Each PendingIntent is taken right after its value is
		// set, so reordering these lines changes what each button sends.
		intent.putExtra(EXTRA_LOGIN_APPROVE_BUTTON_CLICK, 0);
		intent.putExtra(EXTRA_PUSH_LOGIN_NOTIFICATION_ID, notificationId);
		// FLAG_CANCEL_CURRENT voids the buttons of an earlier login notification, so only the
		// newest request can be answered from its buttons.
		PendingIntent pendingReject = PendingIntent.getActivity(getApplicationContext(), 0, intent, pendingIntentUberFlags);

		intent.putExtra(EXTRA_LOGIN_APPROVE_BUTTON_CLICK, 1);
		intent.putExtra(EXTRA_PUSH_LOGIN_NOTIFICATION_ID, notificationId);
		PendingIntent pendingApprove = PendingIntent.getActivity(getApplicationContext(), 1, intent, pendingIntentUberFlags);

		// Watch actions are listed approve first, while phone actions are listed reject first.
		NotificationCompat.Action actionApprove = new NotificationCompat.Action.Builder(R.drawable.check, getString(R.string.APPROVE_BTN), pendingApprove).build();
		NotificationCompat.Action actionReject = new NotificationCompat.Action.Builder(R.drawable.close, getString(R.string.REJECT_BTN), pendingReject).build();

		// Building notification on a channel
		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this, channelId)
				.setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
				.setSmallIcon(smallIcon)
				.setContentTitle(getString(R.string.SAASPASS_APPLICATION_NAME))
				.setContentText(message)
				.setAutoCancel(true)
				.addAction(R.drawable.close, getString(R.string.REJECT_BTN), pendingReject)
				.addAction(R.drawable.check, getString(R.string.APPROVE_BTN), pendingApprove)
				.extend(new NotificationCompat.WearableExtender()
						.addAction(actionApprove)
						.addAction(actionReject))
				.setPriority(notificationPriority);

		NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
		bigTextStyle.setBigContentTitle(getString(R.string.SAASPASS_APPLICATION_NAME));
		bigTextStyle.bigText(message);
		mBuilder.setStyle(bigTextStyle);

		mBuilder.setDefaults(NotificationCompat.DEFAULT_SOUND | NotificationCompat.DEFAULT_VIBRATE);
		mBuilder.setContentIntent(pendingNotificationClicked);

		NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

		// Since android Oreo notification channel is needed.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			NotificationChannel channel = new NotificationChannel(channelId, FCM.NOTIFICATION_CHANNEL_NAME, NotificationManager.IMPORTANCE_DEFAULT);
			mNotificationManager.createNotificationChannel(channel);
		}

		mNotificationManager.notify(notificationId, mBuilder.build());
	}

	/**
	 * Method for sending push notification to the registered notification channels.
	 *
	 * @param intent Intent based on which to create pending intent.
	 * @param title Title of the push notification message.
	 * @param message Message to be shown in push notification.
	 * @param notificationId Id of the notification.
	 * @param smallIcon Icon to be displayed in status bar (must be small).
	 */
	private void sendPushNotification(Intent intent, String title, String message, int notificationId, int smallIcon) {
		String channelId = "fcm_default_channel";
		int pendingIntentFlags;
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB_MR2) {
			pendingIntentFlags = PendingIntent.FLAG_CANCEL_CURRENT
					| PendingIntent.FLAG_IMMUTABLE;
		} else {
			pendingIntentFlags = PendingIntent.FLAG_CANCEL_CURRENT;
		}

		if (intent != null) {
			// The request code is the random notification id (see sendNotification).
			PendingIntent mContentIntent = PendingIntent.getActivity(this, notificationId, intent, pendingIntentFlags);
			NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this, channelId)
					.setSmallIcon(smallIcon)
					.setContentTitle(title)
					.setStyle(new NotificationCompat.BigTextStyle().bigText(message))
					.setContentText(message)
					.setAutoCancel(true);

			mBuilder.setDefaults(NotificationCompat.DEFAULT_SOUND | NotificationCompat.DEFAULT_VIBRATE);
			mBuilder.setContentIntent(mContentIntent);

			NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

			// Since android Oreo notification channel is needed.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				NotificationChannel channel = new NotificationChannel(channelId, FCM.NOTIFICATION_CHANNEL_NAME, NotificationManager.IMPORTANCE_DEFAULT);
				mNotificationManager.createNotificationChannel(channel);
			}

			mNotificationManager.notify(notificationId, mBuilder.build());
		}
	}
}
