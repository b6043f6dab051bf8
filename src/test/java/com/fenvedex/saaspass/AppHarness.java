package com.fenvedex.saaspass;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.fenvedex.saaspass.backend.Backend;
import com.fenvedex.saaspass.controlers.CertificateSigner;
import com.rennora.fenvedex.client.eventbased.FenveDexService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Runs the app as its users do, for the tests of its jobs: the launcher MainActivity through the real
 * manifest, with the services it starts and the backend stand-in on 127.0.0.1:5222. Robolectric is the
 * host: it only records the activities and services the app starts, so the harness creates them, as
 * Android would, hands results back to the activity that asked, and runs the main looper. Each screen it
 * passes is written to target/screens/ and named on stdout. The app keeps its state in singletons that
 * outlast a test, so each test class runs in a JVM of its own (see the app pom) and does one first run.
 */
public class AppHarness {

	/**
	 * Typed twice by firstRun and once by unlock; typePin can only type the digits 0 to 9.
	 */
	public static final String PIN = "2580";

	/**
	 * Started by the constructor and stopped by close.
	 */
	public final Backend backend;

	public final Application app = RuntimeEnvironment.getApplication();
	/** The intents the app started for other apps' screens (browser, a calling app), in order. */
	public final List<Intent> outside = new ArrayList<>();
	/**
	 * Controllers in the order their screens were started. top and caller read the list from the
	 * newest end, and closeAll empties it.
	 */
	private final List<ActivityController<? extends Activity>> activities = new ArrayList<>();
	/**
	 * For each screen, the one caller() gave when it was started; finishFinished hands the result
	 * back to it.
	 */
	private final Map<ActivityController<? extends Activity>, Activity> starters = new HashMap<>();
	/** The intent each screen was started with, as Robolectric recorded it; the screen gets a copy, as on Android, which it may change (EnterPinActivity sets its action). */
	private final Map<ActivityController<? extends Activity>, Intent> requests = new HashMap<>();
	/**
	 * One controller per service class, so a repeat start reaches the same instance with one more
	 * start command rather than a new onCreate.
	 */
	private final Map<Class<?>, ServiceController<? extends Service>> services = new HashMap<>();
	/**
	 * Numbers the printed screens and the PNG names. It is never reset, so numbers keep rising
	 * across closeAll and relaunches.
	 */
	private int screenCount;
	/** Every screen the harness has started, in order (a screen that finishes at once never becomes the top). */
	public final List<Class<? extends Activity>> shown = new ArrayList<>();

	public AppHarness() throws Exception {
		backend = new Backend().start();
	}

	/** Closes the app's screens and stops the backend stand-in. */
	public void close() throws Exception {
		closeAll();
		backend.stop();
	}

	/** From the launcher through the PIN, the client certificate, activation and the tutorial to the main menu. */
	public void firstRun() throws Exception {
		launch();
		// the PIN screen opens LoadingPage, which gets the client certificate, then returns to it
		await(EnterPinActivity.class);
		// By the time the PIN screen shows, a certificate signing request must already exist.
		assertTrue(CertificateSigner.getInstance().getCsr() != null);
		// The first run takes the PIN twice, unlock only once.
		typePin(PIN);
		typePin(PIN);
		await(WelcomeActivity.class);
		click(R.id.btnGetStarted);
		await(TutorialActivity.class);
		click(R.id.bt_skip);
		await(MenuScreenActivity.class);
		// what the backend stand-in gave on the way: a client id, a signed certificate, the activation
		assertTrue(CertificateSigner.getInstance().getClientID(app) != null);
		assertTrue(CertificateSigner.getInstance().isCertificateStored(app));
		assertTrue(FenveDexService.getInstance(app).isActivated());
		// Leaves no screen behind, so the next step, usually unlock, starts again from the
		// launcher.
		closeAll();
	}

	/** Relaunches the app and unlocks it with the PIN, as a user does after the first run. */
	public MenuScreenActivity unlock() throws Exception {
		launch();
		await(EnterPinActivity.class);
		typePin(PIN);
		return (MenuScreenActivity) await(MenuScreenActivity.class);
	}

	public void launch() throws Exception {
		// The launcher intent is resolved from the manifest and already names its component, so
		// start creates it without resolving it.
		Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		start(launcher);
	}

	/** Creates what the app asked Android to start, and runs the main looper, until the activity is shown. */
	public Activity await(Class<? extends Activity> wanted) throws Exception {
		// Polls for up to 60 seconds of wall time. Each pass runs the main looper, starts queued
		// services, and starts one queued activity before looping again without a pause. Only when
		// nothing is queued are finished screens destroyed and the top checked; otherwise it
		// sleeps 50 ms.
		long end = System.currentTimeMillis() + 60000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			startServices();
			Intent next = shadowOf(app).getNextStartedActivity();
			if (next != null) {
				start(next);
				continue;
			}
			// Finished screens are destroyed and their results handed to their starters before the
			// top is read, so the wanted screen is returned with those results already delivered.
			finishFinished();
			Activity top = top();
			if (top != null && wanted.isInstance(top)) {
				return top;
			}
			Thread.sleep(50);
		}
		throw new AssertionError("timed out waiting for " + wanted.getSimpleName() + ", showing " + top());
	}

	public void start(Intent intent) throws Exception {
		// Implicit intents are resolved through the package manager. Only a match in this app's
		// package is created; anything else is recorded in outside and left alone.
		if (intent.getComponent() == null) {
			ResolveInfo resolved = app.getPackageManager().resolveActivity(intent, 0);
			if (resolved == null || !app.getPackageName().equals(resolved.activityInfo.packageName)) {
				// another app's screen (browser, store, share): not part of this app
				System.out.println("outside the app: " + intent);
				outside.add(intent);
				return;
			}
			// Makes the recorded intent explicit, so the class can be loaded from its component.
			intent.setClassName(app, resolved.activityInfo.name);
		}
		Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, new Intent(intent));
		// caller() runs before the new controller is added, so a screen is never recorded as its
		// own starter.
		starters.put(controller, caller());
		requests.put(controller, intent);
		activities.add(controller);
		shown.add(type);
		// as on Android, the services the screen starts in onCreate run before the work it posts (MainActivity's core
		// init waits for them)
		controller.create();
		startServices();
		controller.start().postCreate(null).resume().visible();
		// A screen already finishing after these lifecycle steps gets no screenshot.
		if (!controller.get().isFinishing()) {
			screenshot(controller.get());
		}
	}

	/** Destroys the activities that finished, handing each one's result to the activity that started it. */
	private void finishFinished() {
		for (ActivityController<? extends Activity> controller : new ArrayList<>(activities)) {
			Activity activity = controller.get();
			// Only screens that are finishing and not yet destroyed are torn down, so each is
			// destroyed once; destroyed controllers stay in the list.
			if (!activity.isFinishing() || activity.isDestroyed()) {
				continue;
			}
			controller.pause().stop().destroy();
			Activity starter = starters.get(controller);
			if (starter != null && !starter.isFinishing() && startedForResult(requests.get(controller))) {
				try {
					// receiveResult gets the original request intent, the one Robolectric
					// recorded, so it can be matched to its request code. If no match exists it
					// throws, and the catch drops the result.
					shadowOf(starter).receiveResult(requests.get(controller), shadowOf(activity).getResultCode(),
							shadowOf(activity).getResultIntent());
				} catch (RuntimeException notStartedForResult) {
					// started with startActivity: no result to hand on
				}
			}
		}
	}

	/** Whether the activity was started with startActivityForResult: as on Android, only then does its starter get its result. */
	private static boolean startedForResult(Intent request) {
		try {
			// Asks the shadow of Robolectric's Instrumentation, by reflection, for the target and
			// request code it recorded for this intent. startActivity records -1, while
			// startActivityForResult records a code of 0 or more.
			Object instrumentation = org.robolectric.shadow.api.Shadow.extract(org.robolectric.util.ReflectionHelpers.callInstanceMethod(
					RuntimeEnvironment.getActivityThread(), "getInstrumentation"));
			Object target = org.robolectric.util.ReflectionHelpers.callInstanceMethod(instrumentation, "getTargetAndRequestCodeForIntent",
					org.robolectric.util.ReflectionHelpers.ClassParameter.from(Intent.class, request));
			return (Integer) org.robolectric.util.ReflectionHelpers.getField(target, "requestCode") >= 0;
		} catch (RuntimeException notStarted) {
			// When no record is found the answer is true, leaving receiveResult's own catch to
			// decide.
			return true;
		}
	}

	private void startServices() throws Exception {
		Intent service;
		// Drains every queued service intent, including any a service queues while being started.
		while ((service = shadowOf(app).getNextStartedService()) != null) {
			startService(service);
		}
	}

	@SuppressWarnings("unchecked")
	private void startService(Intent intent) throws Exception {
		// Expects an explicit intent, as the class is read from its component.
		Class<? extends Service> type = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
		ServiceController<? extends Service> controller = services.get(type);
		if (controller == null) {
			controller = Robolectric.buildService(type, intent).create();
			services.put(type, controller);
		}
		// Each start sends the intent with flags 0 and start id 1, whether the service is new or
		// reused.
		controller.withIntent(intent).startCommand(0, 1);
	}

	/** The screen that asked for a new one: the newest not yet destroyed, even when it is finishing. */
	private Activity caller() {
		// Finishing screens still count, since a screen may ask for the next one in the same step
		// as it finishes.
		for (int i = activities.size() - 1; i >= 0; i--) {
			if (!activities.get(i).get().isDestroyed()) {
				return activities.get(i).get();
			}
		}
		return null;
	}

	public Activity top() {
		// Returns the newest screen that is not finishing, or null when there is none.
		for (int i = activities.size() - 1; i >= 0; i--) {
			Activity activity = activities.get(i).get();
			if (!activity.isFinishing()) {
				return activity;
			}
		}
		return null;
	}

	public void typePin(String pin) throws Exception {
		// Indexed by digit value: '2' minus '0' is 2, which picks R.id.number_2, and index 1 holds
		// R.id.number.
		int[] keys = {R.id.number_0, R.id.number, R.id.number_2, R.id.number_3, R.id.number_4,
				R.id.number_5, R.id.number_6, R.id.number_7, R.id.number_8, R.id.number_9};
		for (char digit : pin.toCharArray()) {
			click(keys[digit - '0']);
		}
	}

	public void click(int id) {
		// The looper runs before the lookup, so pending work has built the view, and again after
		// the click, so its effects have run.
		shadowOf(Looper.getMainLooper()).idle();
		View view = top().findViewById(id);
		assertTrue("no view " + app.getResources().getResourceEntryName(id) + " on " + top(), view != null);
		view.performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	public void closeAll() {
		// Finishes and destroys every live screen without handing on results, unlike
		// finishFinished; starters and requests keep their entries.
		for (ActivityController<? extends Activity> controller : activities) {
			if (!controller.get().isDestroyed()) {
				controller.get().finish();
				controller.pause().stop().destroy();
			}
		}
		activities.clear();
		// Runs what the teardown posted.
		shadowOf(Looper.getMainLooper()).idle();
	}

	public void screenshot(Activity activity) throws Exception {
		View root = activity.getWindow().getDecorView();
		TextView title = activity.findViewById(R.id.title_lbl);
		String name = activity.getClass().getSimpleName();
		// The line is printed for every screen, even one that is not drawn.
		System.out.println("screen " + (++screenCount) + ": " + name + " - "
				+ (title != null ? title.getText() : activity.getTitle()));
		// A root that was never laid out has width 0 and gives no file, though the count has still
		// risen.
		if (root.getWidth() == 0) {
			return;
		}
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File dir = new File("target/screens");
		dir.mkdirs();
		// Names pad the count to two digits, so screen 3 of EnterPinActivity writes
		// 03-EnterPinActivity.png. PNG is lossless, so the quality of 100 has no effect.
		try (FileOutputStream out = new FileOutputStream(new File(dir, String.format("%02d-%s.png", screenCount, name)))) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	/**
	 * Scrolls the main menu's list (R.id.recyclerView of the top screen) to the first row whose holder is of
	 * holderType and which shows text (any text when null), and clicks it.
	 */
	public void clickMenuRow(Class<?> holderType, String text) {
		// Clicks R.id.header when the row has that view and it has a click listener.
		clickMenuRow(holderType, text, R.id.header);
	}

	/** clickMenuRow, clicking the row's view viewId (the row itself when it has none, e.g. R.id.collapse to open a section). */
	public void clickMenuRow(Class<?> holderType, String text, int viewId) {
		androidx.recyclerview.widget.RecyclerView list = top().findViewById(R.id.recyclerView);
		for (int position = 0; position < list.getAdapter().getItemCount(); position++) {
			// Scrolls to each position in turn, then measures and lays out the list at its own
			// current size, so the holder at that position is bound and can be looked up.
			list.scrollToPosition(position);
			shadowOf(Looper.getMainLooper()).idle();
			list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
					View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
			list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
			androidx.recyclerview.widget.RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
			// A holder of the right type matches when text is null or when any TextView under it
			// shows exactly that text.
			if (holder != null && holderType.isInstance(holder) && (text == null || showsText(holder.itemView, text))) {
				View clickable = holder.itemView.findViewById(viewId);
				(clickable != null && clickable.hasOnClickListeners() ? clickable : holder.itemView).performClick();
				shadowOf(Looper.getMainLooper()).idle();
				return;
			}
		}
		throw new AssertionError("no menu row " + holderType.getSimpleName() + (text == null ? "" : " showing " + text));
	}

	/**
	 * await(wanted) for a screen the user comes back to: Android pauses a screen when another opens over it and
	 * resumes it on return, which Robolectric leaves to the caller; this gives the screen that pause and resume.
	 */
	public Activity awaitReturnTo(Class<? extends Activity> wanted) throws Exception {
		Activity activity = await(wanted);
		// Only the controller of the returned screen gets the pause and resume.
		for (ActivityController<? extends Activity> controller : activities) {
			if (controller.get() == activity) {
				controller.pause().resume();
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	/**
	 * Waits till the app has what the backend changed for the user outside the app (arrived tells), as the app
	 * learns it: the backend notifies the user's pubsub node (again, till the app's session has subscribed),
	 * and the app synchronizes 2 s later.
	 */
	public void awaitBackendChange(String saaspassId, java.util.function.BooleanSupplier arrived) throws Exception {
		// The notice names the revision after the app's current one, read once before the loop,
		// with a timestamp of 0.
		String notice = "<notification xmlns='http://www.saaspass.com/notifications'><clientId/><revision>"
				+ (com.fenvedex.saaspass.controlers.RevisionController.getCurrentRevision(app) + 1)
				+ "</revision><timestamp>0</timestamp></notification>";
		long end = System.currentTimeMillis() + 30000;
		// next starts at 0, so the first pass publishes at once. After that the notice is sent
		// again every 3 seconds until arrived holds or 30 seconds pass.
		long next = 0;
		while (!arrived.getAsBoolean()) {
			assertTrue("the backend's change did not reach the app", System.currentTimeMillis() < end);
			if (System.currentTimeMillis() > next) {
				backend.publish(saaspassId, notice);
				next = System.currentTimeMillis() + 3000;
			}
			// Each pass moves the looper clock 100 ms, so the app's 2-second delay before syncing
			// is covered in about 20 passes.
			shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
			Thread.sleep(50);
		}
	}

	/** The text of the app's last toast (dialogs.ToastDialog keeps it in R.id.text1), or null when none was shown. */
	public String toastText() {
		shadowOf(Looper.getMainLooper()).idle();
		android.widget.Toast toast = org.robolectric.shadows.ShadowToast.getLatestToast();
		if (toast == null) {
			return null;
		}
		// The custom toast view's text1 is preferred; a toast without it falls back to the text
		// Robolectric recorded.
		TextView text = toast.getView() == null ? null : toast.getView().findViewById(R.id.text1);
		return text != null ? text.getText().toString() : org.robolectric.shadows.ShadowToast.getTextOfLatestToast();
	}

	/** Runs the main looper until the app shows a toast with this text (the answer to a request comes back later). */
	public void awaitToast(String text) throws Exception {
		long end = System.currentTimeMillis() + 30000;
		// toastText runs the looper on each pass, so a toast posted by a late answer can appear.
		// Only the latest toast is compared, by exact text.
		while (!text.equals(toastText())) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting for the toast \"" + text + "\", last: " + toastText());
			}
			Thread.sleep(50);
		}
	}

	/** The main menu's row (its item view) whose holder is of holderType and which shows text, scrolled into view. */
	public View menuRow(Class<?> holderType, String text) {
		androidx.recyclerview.widget.RecyclerView list = top().findViewById(R.id.recyclerView);
		for (int position = 0; position < list.getAdapter().getItemCount(); position++) {
			list.scrollToPosition(position);
			shadowOf(Looper.getMainLooper()).idle();
			list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
					View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
			list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
			androidx.recyclerview.widget.RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
			// Unlike clickMenuRow, text must be given; a null text does not mean any row here.
			if (holder != null && holderType.isInstance(holder) && showsText(holder.itemView, text)) {
				return holder.itemView;
			}
		}
		throw new AssertionError("no menu row " + holderType.getSimpleName() + " showing " + text);
	}

	private static boolean showsText(View view, String text) {
		// Walks the view tree depth first and needs an exact match of a TextView's whole text, so
		// "Example" does not match "Example Mail".
		if (view instanceof TextView) {
			return text.equals(((TextView) view).getText().toString());
		}
		if (view instanceof android.view.ViewGroup) {
			android.view.ViewGroup group = (android.view.ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				if (showsText(group.getChildAt(i), text)) {
					return true;
				}
			}
		}
		return false;
	}

	/** Types text into the EditText with this id on the top screen. */
	public void type(int id, String text) {
		shadowOf(Looper.getMainLooper()).idle();
		android.widget.EditText field = top().findViewById(id);
		assertTrue("no field " + app.getResources().getResourceEntryName(id) + " on " + top(), field != null);
		// setText replaces the whole content at once, without key events.
		field.setText(text);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Clicks the row of the ListView with this id (top screen) whose adapter item shows text, as a user taps it. */
	public void clickListRow(int listId, String text) {
		shadowOf(Looper.getMainLooper()).idle();
		android.widget.ListView list = top().findViewById(listId);
		for (int position = 0; position < list.getAdapter().getCount(); position++) {
			// Compares against String.valueOf of each adapter item, not the shown view, then
			// builds a fresh row view with getView to pass to performItemClick.
			if (text.equals(String.valueOf(list.getAdapter().getItem(position)))) {
				list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getAdapter().getItemId(position));
				shadowOf(Looper.getMainLooper()).idle();
				return;
			}
		}
		throw new AssertionError("no row " + text + " on " + top());
	}

	/** Runs the main looper until the top screen shows its dialog (the app tags it "dialog"), then clicks its view with this id. */
	public void clickDialogButton(int id) throws Exception {
		long end = System.currentTimeMillis() + 30000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			Activity top = top();
			// Only the support fragment manager is searched, so the top screen must be a
			// FragmentActivity and the dialog a support fragment tagged "dialog".
			androidx.fragment.app.Fragment dialog = top instanceof androidx.fragment.app.FragmentActivity
					? ((androidx.fragment.app.FragmentActivity) top).getSupportFragmentManager().findFragmentByTag("dialog") : null;
			// The button counts only once the dialog fragment has a view that contains it.
			View button = dialog != null && dialog.getView() != null ? dialog.getView().findViewById(id) : null;
			if (button != null) {
				button.performClick();
				shadowOf(Looper.getMainLooper()).idle();
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting for a dialog on " + top);
			}
			Thread.sleep(50);
		}
	}

	/**
	 * What Android does when the app's process ends (`pm clear`, which the app runs after wiping its data, ends
	 * it): the screens and services go, the XMPP connection closes, and the state held in static fields and the
	 * platform's in-memory preferences goes with them. The app's files and the backend stand-in stay.
	 */
	public void endProcess() throws Exception {
		// what the ended process had asked to start is never started
		while (shadowOf(app).getNextStartedActivity() != null || shadowOf(app).getNextStartedService() != null) {
			// dropped
		}
		// Queued starts are dropped both before and after closeAll, since the teardown itself may
		// queue more.
		closeAll();
		while (shadowOf(app).getNextStartedActivity() != null || shadowOf(app).getNextStartedService() != null) {
			// dropped
		}
		// Services are destroyed and forgotten, so a later start makes new instances with a fresh
		// onCreate.
		for (ServiceController<? extends Service> service : services.values()) {
			service.destroy();
		}
		services.clear();
		if (com.fenvedex.saaspass.xmpp.ChatCtrl.getInstance() != null) {
			com.fenvedex.saaspass.xmpp.ChatCtrl.getInstance().dismiss();
		}
		// Each row names a class and then its static fields. Every listed field is set to null by
		// reflection, so the next start rebuilds these singletons.
		String[][] statics = {
				{"com.fenvedex.saaspass.xmpp.ChatCtrl", "me", "xmppConnection", "chat", "chatMngr", "config", "subscriber",
						"clientEventListener", "authenticatorsListener", "updateListener"},
				{"com.fenvedex.saaspass.controlers.Engine", "me"},
				{"com.fenvedex.saaspass.controlers.CertificateSigner", "me"},
				{"com.rennora.fenvedex.client.eventbased.FenveDexService", "fenveDexService", "uniqueID"},
				{"com.rennora.fenvedex.client.eventbased.FenveDexData", "instance"},
				{"android.app.ContextImpl", "sSharedPrefsCache"}};
		// Clearing ContextImpl.sSharedPrefsCache makes the next read of preferences load them
		// again from their files, which stay.
		for (String[] names : statics) {
			for (int i = 1; i < names.length; i++) {
				java.lang.reflect.Field field = Class.forName(names[0]).getDeclaredField(names[i]);
				field.setAccessible(true);
				field.set(null, null);
			}
		}
		// Two ChatCtrl flags are reset to false rather than null: the public one directly, the
		// private one by reflection.
		com.fenvedex.saaspass.xmpp.ChatCtrl.hasSubscriptionListener = false;
		java.lang.reflect.Field created = com.fenvedex.saaspass.xmpp.ChatCtrl.class.getDeclaredField("isServiceCreated");
		created.setAccessible(true);
		created.set(null, false);
	}

	/** menuRow, once the row shows: runs the main looper until data the backend sent (revisions) reaches the menu. */
	public View awaitMenuRow(Class<?> holderType, String text) throws Exception {
		// Retries menuRow for up to 30 seconds, running the looper between tries, and rethrows the
		// last miss once time is up.
		long end = System.currentTimeMillis() + 30000;
		while (true) {
			try {
				return menuRow(holderType, text);
			} catch (AssertionError notYet) {
				if (System.currentTimeMillis() > end) {
					throw notYet;
				}
			}
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(100);
		}
	}

	/**
	 * type(), into the field the user taps first, so that it has the focus (screens that hide the keyboard read
	 * getCurrentFocus, which Robolectric answers only from what the test set).
	 */
	public void focusAndType(int id, String text) {
		shadowOf(Looper.getMainLooper()).idle();
		View field = top().findViewById(id);
		assertTrue("no field " + app.getResources().getResourceEntryName(id) + " on " + top(), field != null);
		field.requestFocus();
		shadowOf(top()).setCurrentFocus(field);
		type(id, text);
	}

	/**
	 * Closes the first-run walkthrough over the main menu, as the user does with its button: until then it shows again
	 * at each start of the menu (ExplanationScreenPref), with every section collapsed and without its rows.
	 */
	public void closeWalkthrough() {
		shadowOf(Looper.getMainLooper()).idle();
		android.app.DialogFragment walkthrough = (android.app.DialogFragment) top().getFragmentManager().findFragmentByTag("explanation_dialog");
		// Unlike openMenu, a missing walkthrough fails with a message naming the screen.
		assertTrue("no walkthrough on " + top(), walkthrough != null);
		walkthrough.getDialog().findViewById(R.id.button_explanation).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}
}
