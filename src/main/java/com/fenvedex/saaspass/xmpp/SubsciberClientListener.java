/*
 * Reacts to items published on the client notification node. The newest item of each batch goes to
 * a background thread, which compares its revision with the local one and, when the server is
 * ahead, schedules a menu sync on the main thread. Subscriber also calls the static handleItems
 * directly for the last item it fetches. The static notificationHandler field holds the handler
 * thread currently recorded.
 */
package com.fenvedex.saaspass.xmpp;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.fenvedex.saaspass.controlers.CertificateSigner;
import com.fenvedex.saaspass.controlers.Engine;
import com.fenvedex.saaspass.controlers.RevisionController;

import org.jivesoftware.smackx.pubsub.ItemPublishEvent;
import org.jivesoftware.smackx.pubsub.PayloadItem;
import org.jivesoftware.smackx.pubsub.listener.ItemEventListener;

public class SubsciberClientListener implements ItemEventListener<PayloadItem<NotificationExtension>> {
	public SubsciberClientListener() {
		super();
	}

	public static final String TAG = "PUBSUB";
	private static NotificationHandler notificationHandler = null;

	private static class NotificationHandler extends Thread {
		private PayloadItem<NotificationExtension> item;
		private NotificationHandler(PayloadItem<NotificationExtension> item) {
			this.item = item;
		}

		@Override
		public void run() {
			try {
				handleItems(item);
			} catch (Exception e) {
			}
		}
	};

	@Override
	public void handlePublishedItems(ItemPublishEvent<PayloadItem<NotificationExtension>> items) {
		if (items.getItems().size() > 0) {
			cancleThread();
			// Only the last item of the batch is processed, so earlier items in the same batch are
			// dropped.
			notificationHandler = new NotificationHandler(items.getItems().get(items.getItems().size() - 1));
			notificationHandler.start();
		}
	}

	private void cancleThread() {
		// The shared field is cleared before the interrupt, so only the new handler stays
		// recorded.
		Thread old = notificationHandler;
		notificationHandler = null;
		if (old != null) {
			old.interrupt();
		}
	}

	@SuppressWarnings("deprecation")
	public static void handleItems(PayloadItem<NotificationExtension> items) {
		Context context = ChatCtrl.getContext();
		if (context == null) {
			context = ChatCtrl.getInstance().getApplicationContext();
		}
		if (notificationHandler == null) {
			notificationHandler = new NotificationHandler(items);
			notificationHandler.start();
		}
		NotificationExtension lastNotification = items.getPayload();
		Long LocalRevision = RevisionController.getCurrentRevision(context);
		// Example: a local revision of 5 and a notification revision of 7 lead to a sync, while 7
		// against 7 does nothing.
		if (LocalRevision < lastNotification.getRevision()) {
			if (CertificateSigner.getInstance().getClientID() == null) {
				String clientId = CertificateSigner.getInstance().getClientID(context);
				CertificateSigner.getInstance().setClientID(clientId);
			}
			final Context finalContext = context;
			// The sync runs on the main looper 2000 ms later and is skipped while Engine reports a
			// version update.
			final Handler handler = new Handler(Looper.getMainLooper());
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					try {
						if (!Engine.getInstance().isVersionUpdate()) {
							Engine.getInstance().syncMenuScreenActivity(finalContext);
						}
					} catch (NoClassDefFoundError e) {
					}
				}
			}, 2000);
		}
	}
}
