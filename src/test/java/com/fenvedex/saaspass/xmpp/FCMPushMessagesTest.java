package com.fenvedex.saaspass.xmpp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.fenvedex.saaspass.AppHarness;
import com.fenvedex.saaspass.MenuScreenActivity;
import com.fenvedex.saaspass.PushNotificationDetailMsgBody;
import com.fenvedex.saaspass.R;
import com.fenvedex.saaspass.SettingsActivity;
import com.fenvedex.saaspass.SettingsPushNotificationsNewsFeeds;
import com.fenvedex.saaspass.controlers.CertificateSigner;
import com.fenvedex.saaspass.helpers.PushNotificationHelper;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Push messages and news (job 36): the main menu registers the device's FCM token with the backend; an update
 * push (type 2) while the app is closed is a notification that opens the store; a message (type 0) and a
 * detailed message (type 1, Read more fetches its text) show in the open app; Settings › News lists the news.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class FCMPushMessagesTest {

	/**
	 * The first token planted; the main menu is expected to register exactly this string with the
	 * backend.
	 */
	private static final String TOKEN = "fcm-token-of-this-device";

	private AppHarness harness;
	/**
	 * Hosts other than this machine that the app tried to reach; nothing may leave it. Only Firebase's own servers are
	 * asked for, by the Firebase library while it has no token.
	 */
	private final List<URI> outside = Collections.synchronizedList(new ArrayList<>());
	/**
	 * The selector in place before the test; close() puts it back so that the swapped one does not
	 * reach later tests in the same JVM.
	 */
	private ProxySelector proxies;

	@After
	public void close() throws Exception {
		ProxySelector.setDefault(proxies);
		harness.close();
	}

	@Test
	public void pushMessagesNewsAndTokenRegistration() throws Exception {
		// Installed before the harness exists, so connections made while the app starts up are
		// already caught.
		blockOutsideHosts();
		harness = new AppHarness();
		harness.firstRun();
		String clientId = CertificateSigner.getInstance().getClientID(harness.app);

		// an update push while the app is closed: its notification opens the store, on the web with no store app
		push("2", "Security 99.0 is out.", "Update", null);
		// The first posted notification is taken to be the update one; the saved intent of its
		// content intent carries the store URL.
		Notification update = shadowOf((NotificationManager) harness.app.getSystemService(Context.NOTIFICATION_SERVICE))
				.getAllNotifications().get(0);
		assertEquals("https://play.google.com/store/apps/details?id=" + harness.app.getPackageName(),
				shadowOf(update.contentIntent).getSavedIntent().getDataString());

		// Google's servers gave the device a token, which the FCM library keeps; the main menu registers it
		tokenFromGoogle(TOKEN);
		harness.unlock();
		// Waits up to 30 s of wall time, idling the looper every 50 ms, because the token reaches
		// the backend over the app's own connection; if time runs out, the assertEquals after the
		// loop reports the value last seen.
		long end = System.currentTimeMillis() + 30000;
		while (!TOKEN.equals(harness.backend.pushToken(clientId)) && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		assertEquals(TOKEN, harness.backend.pushToken(clientId));

		// a message in the open app
		push("0", "Welcome to Security.", "Hello", null);
		// dialogShows polls for up to 10 s for a TextView in the dialog whose text equals the body
		// exactly.
		assertTrue(dialogShows("Welcome to Security."));

		// a detailed message: Read more fetches the whole text
		long detailId = harness.backend.addNews("Security news", "The whole news text.");
		push("1", "The short news text.", "News", String.valueOf(detailId));
		assertTrue(dialogShows("The short news text."));
		// In this dialog the button with id button_cancel is the one that leads to the detail
		// screen.
		harness.clickDialogButton(R.id.button_cancel);
		// Moves the main looper's clock 3 s ahead so that delayed posts falling in that span run;
		// a plain idle() would run only what is due now.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		PushNotificationDetailMsgBody detail = (PushNotificationDetailMsgBody) harness.await(PushNotificationDetailMsgBody.class);
		assertEquals("The whole news text.", ((TextView) detail.findViewById(R.id.txtDetailMsgBody)).getText().toString());
		// Finishing the detail screen has to bring back the main menu, where the next step taps
		// the settings icon.
		detail.finish();
		harness.awaitReturnTo(MenuScreenActivity.class);

		// Settings › News
		harness.click(R.id.imageView1);
		harness.await(SettingsActivity.class);
		harness.clickListRow(R.id.settings_list, harness.app.getString(R.string.SETTINGS_LIST_NEWS));
		SettingsPushNotificationsNewsFeeds news = (SettingsPushNotificationsNewsFeeds) harness.await(SettingsPushNotificationsNewsFeeds.class);
		ListView list = news.findViewById(R.id.pushNotificationlistview);
		// Exactly one row: the news added above is expected to be the only item in the feed.
		assertEquals(1, list.getAdapter().getCount());
		// getView with no convertView builds the row afresh, and shows searches its text views for
		// the title.
		assertTrue(shows(list.getAdapter().getView(0, null, list), "Security news"));

		// push stays marked registered but its stored registration id is gone; Google then hands out a fresh token,
		// which the next main menu registers with the backend
		harness.closeAll();
		harness.app.getSharedPreferences("SHARED_REGISTRATION", Context.MODE_PRIVATE).edit()
				.remove(PushNotificationHelper.PROPERTY_REG_ID).commit();
		// A different token, so the poll below can tell the fresh registration apart from the
		// first one.
		tokenFromGoogle("fcm-token-fresh");
		harness.unlock();
		end = System.currentTimeMillis() + 30000;
		while (!"fcm-token-fresh".equals(harness.backend.pushToken(clientId)) && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		assertEquals("fcm-token-fresh", harness.backend.pushToken(clientId));

		// Runs last so that every URI noted over the whole scenario is checked; each URI is its
		// own failure message.
		for (URI uri : outside) {
			// endsWith on the host accepts any subdomain of googleapis.com and rejects every other
			// host.
			assertTrue(uri.toString(), uri.getHost().endsWith(".googleapis.com"));
		}
	}

	/** What the backend sends through Google's servers: a data message of this type. */
	private void push(String type, String body, String title, String detailId) {
		Map<String, String> data = new HashMap<>();
		data.put(FCM.PUSH_NOTIFICATION_TYPE, type);
		data.put(FCM.PUSH_NOTIFICATION_TITLE, title);
		data.put(FCM.PUSH_NOTIFICATION_MSG_BODY, body);
		// Only type 1 needs the detail id; the other types are sent without that key at all.
		if (detailId != null) {
			data.put(FCM.PUSH_NOTIFICATION_DETAIL_ID, detailId);
		}
		FCM fcm = Robolectric.buildService(FCM.class).create().get();
		// The sender is the app's own gcm_defaultSenderId at fcm.googleapis.com.
		fcm.onMessageReceived(new RemoteMessage.Builder(harness.app.getString(R.string.gcm_defaultSenderId) + "@fcm.googleapis.com").setData(data).build());
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * A token as Google's servers hand one out for the app's Firebase sender id: the FCM library keeps it in its
	 * store, from which getToken answers without asking the servers again while the token is fresh.
	 */
	private void tokenFromGoogle(String token) throws Exception {
		// the library clears its store unless it knows it was not restored from a backup
		new File(ContextCompat.getNoBackupFilesDir(harness.app), "com.google.android.gms.appid-no-backup").createNewFile();
		// The stored value is JSON built by concatenation: the token, the current versionCode as a
		// string and the current time, so that the entry counts as fresh.
		String appVersion = String.valueOf(harness.app.getPackageManager().getPackageInfo(harness.app.getPackageName(), 0).versionCode);
		// The key joins the sender id with the fixed markers shown and has to match the one the
		// library reads, character for character.
		harness.app.getSharedPreferences("com.google.android.gms.appid", Context.MODE_PRIVATE).edit()
				.putString("|T|" + harness.app.getString(R.string.gcm_defaultSenderId) + "|*", "{\"token\":\"" + token + "\",\"appVersion\":\"" + appVersion
						+ "\",\"timestamp\":" + System.currentTimeMillis() + "}")
				.commit();
		// The store is written before onNewToken, so anything the call sets off already finds the
		// token.
		Robolectric.buildService(FCM.class).create().get().onNewToken(token);
	}

	/** Sends every connection to a host other than this machine to a closed local port, and notes it. */
	private void blockOutsideHosts() {
		// Kept so that close() can restore it.
		proxies = ProxySelector.getDefault();
		ProxySelector.setDefault(new ProxySelector() {
			@Override
			public List<Proxy> select(URI uri) {
				String host = uri.getHost();
				if (host == null || host.equals("127.0.0.1") || host.equals("localhost")) {
					return Collections.singletonList(Proxy.NO_PROXY);
				}
				outside.add(uri);
				// http and https schemes get an HTTP proxy and every other scheme SOCKS; either
				// way the proxy is port 9 on this machine, so nothing goes outside.
				Proxy.Type type = uri.getScheme().startsWith("http") ? Proxy.Type.HTTP : Proxy.Type.SOCKS;
				return Collections.singletonList(new Proxy(type, new InetSocketAddress("127.0.0.1", 9)));
			}

			// Failures are ignored, because select has already noted the URI.
			@Override
			public void connectFailed(URI uri, SocketAddress address, IOException e) {
			}
		});
	}

	/**
	 * Gives false after 10 s of wall time; it looks only at the top activity's fragment tagged
	 * "dialog", and only once that fragment has a view.
	 */
	private boolean dialogShows(String text) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Fragment dialog = ((FragmentActivity) harness.top()).getSupportFragmentManager().findFragmentByTag("dialog");
			if (dialog != null && dialog.getView() != null && shows(dialog.getView(), text)) {
				return true;
			}
			Thread.sleep(50);
		}
		return false;
	}

	/**
	 * Depth-first search over the view tree; a match needs the whole text to be equal, so a
	 * TextView holding more than the text does not count, and leaves that are not TextViews give
	 * false.
	 */
	private static boolean shows(View view, String text) {
		if (view instanceof TextView) {
			return text.equals(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				if (shows(((ViewGroup) view).getChildAt(i), text)) {
					return true;
				}
			}
		}
		return false;
	}
}
