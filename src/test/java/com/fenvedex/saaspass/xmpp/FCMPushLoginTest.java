package com.fenvedex.saaspass.xmpp;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.widget.Button;

import androidx.fragment.app.FragmentActivity;

import com.fenvedex.saaspass.AppHarness;
import com.fenvedex.saaspass.EnterPinActivity;
import com.fenvedex.saaspass.MenuScreenActivity;
import com.fenvedex.saaspass.R;
import com.fenvedex.saaspass.controlers.CertificateSigner;
import com.fenvedex.saaspass.dialogs.WarningDialog;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Push login (job 35): the login request the backend sends through FCM (type 3) becomes a notification while
 * the app is closed; its Reject and Approve buttons ask for the PIN and send the rejection or the approval. A
 * request arriving while the app is open shows the approval dialog, whose Deny rejects it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class FCMPushLoginTest {

	private AppHarness harness;

	@After
	public void close() throws Exception {
		harness.close();
	}

	@Test
	public void pushLoginAnsweredFromTheNotificationAndDeniedInTheDialog() throws Exception {
		harness = new AppHarness();
		harness.firstRun();
		// The id the backend gave this client goes into every push body, and the backend records
		// each answer under it.
		String saaspassId = harness.backend.saaspassId(CertificateSigner.getInstance().getClientID(harness.app));

		// the app is closed: the request becomes a notification; Reject, then the PIN
		push("t-reject", saaspassId, "eve:Login request for eve");
		NotificationManager notifications = (NotificationManager) harness.app.getSystemService(Context.NOTIFICATION_SERVICE);
		// Reject is taken as the first action of the first posted notification; the title check
		// confirms that the order is the one assumed.
		Notification.Action reject = shadowOf(notifications).getAllNotifications().get(0).actions[0];
		assertEquals(harness.app.getString(R.string.REJECT_BTN), reject.title.toString());
		// Android keeps a copy of the intent each button is made with; Robolectric keeps the intent itself, to which FCM
		// then adds the Approve button's value: the Reject button's value is put back
		shadowOf(reject.actionIntent).getSavedIntent().putExtra(FCM.EXTRA_LOGIN_APPROVE_BUTTON_CLICK, 0);
		// Sending the PendingIntent stands in for the tap; the PIN screen has to come first, and
		// only after the PIN does the menu show the rejection toast.
		reject.actionIntent.send();
		harness.await(EnterPinActivity.class);
		harness.typePin(AppHarness.PIN);
		harness.await(MenuScreenActivity.class);
		harness.awaitToast(harness.app.getString(R.string.OPERATION_REJECTED_MSG));
		assertEquals(Boolean.FALSE, harness.backend.pushLoginAnswer(saaspassId, "t-reject"));
		// Closing every activity puts the app back in the closed state, so the next push again
		// becomes a notification and not a dialog.
		harness.closeAll();

		// closed again: Approve, then the PIN
		push("t-approve", saaspassId, "alice:Login request for alice");
		Notification notification = shadowOf(notifications).getAllNotifications().get(0);
		assertEquals(harness.app.getString(R.string.APPROVE_BTN), notification.actions[1].title.toString());
		// No extra is reset here, since the shared intent already carries the Approve button's
		// value.
		notification.actions[1].actionIntent.send();
		harness.await(EnterPinActivity.class);
		harness.typePin(AppHarness.PIN);
		harness.await(MenuScreenActivity.class);
		// The success toast carries the part of the push title before the colon as its argument.
		harness.awaitToast(harness.app.getString(R.string.PUSH_LOGIN_SUCCESS, "alice"));
		assertEquals(Boolean.TRUE, harness.backend.pushLoginAnswer(saaspassId, "t-approve"));

		// the app is open: the request shows the dialog; Deny
		push("t-deny", saaspassId, "bob:Login request for bob");
		// The menu is still open after the approval, so this push shows a WarningDialog tagged
		// "dialog" in the top activity instead of posting a notification.
		WarningDialog dialog = (WarningDialog) ((FragmentActivity) harness.top()).getSupportFragmentManager().findFragmentByTag("dialog");
		// Deny is the view whose id is button_yes; the text check pins that down.
		Button deny = dialog.getDialog().findViewById(R.id.button_yes);
		assertEquals(harness.app.getString(R.string.DENY_BTN), deny.getText().toString());
		deny.performClick();
		harness.awaitToast(harness.app.getString(R.string.OPERATION_REJECTED_MSG));
		assertEquals(Boolean.FALSE, harness.backend.pushLoginAnswer(saaspassId, "t-deny"));
	}

	/** What the backend sends through Google's servers: a data message of type 3 for this user. */
	private void push(String trackerId, String saaspassId, String title) throws Exception {
		// The body is JSON built by concatenation, so the tracker id and the saaspassId must hold
		// no quote or backslash.
		java.util.Map<String, String> data = new java.util.HashMap<>();
		data.put(FCM.PUSH_NOTIFICATION_TYPE, "3");
		data.put(FCM.PUSH_NOTIFICATION_TITLE, title);
		data.put(FCM.PUSH_NOTIFICATION_MSG_BODY, "{\"trackerId\":\"" + trackerId + "\",\"saaspassId\":\"" + saaspassId + "\"}");
		// A fresh FCM service for each message, created through Robolectric so that it has a
		// context; onMessageReceived is called directly, with no Firebase transport involved.
		FCM fcm = Robolectric.buildService(FCM.class).create().get();
		fcm.onMessageReceived(new RemoteMessage.Builder("sender@fcm.googleapis.com").setData(data).build());
		// Idling the main looper runs what the service posted, so the notification or dialog
		// exists by the time push returns.
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}
}
