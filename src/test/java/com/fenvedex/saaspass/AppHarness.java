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
import org.robolectric.shadows.ShadowApplication;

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

	public static final String PIN = "2580";

	public final Backend backend;

	public final Application app = RuntimeEnvironment.getApplication();
	private final List<ActivityController<? extends Activity>> activities = new ArrayList<>();
	private final Map<ActivityController<? extends Activity>, Activity> starters = new HashMap<>();
	private final Map<Class<?>, ServiceController<? extends Service>> services = new HashMap<>();
	private int screenCount;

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
		assertTrue(CertificateSigner.getInstance().getCsr() != null);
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
		closeAll();
	}

	public void launch() throws Exception {
		Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		start(launcher);
	}

	/** Creates what the app asked Android to start, and runs the main looper, until the activity is shown. */
	public Activity await(Class<? extends Activity> wanted) throws Exception {
		long end = System.currentTimeMillis() + 60000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			ShadowApplication shadowApp = shadowOf(app);
			Intent service;
			while ((service = shadowApp.getNextStartedService()) != null) {
				startService(service);
			}
			Intent next = shadowApp.getNextStartedActivity();
			if (next != null) {
				start(next);
				continue;
			}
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
		if (intent.getComponent() == null) {
			ResolveInfo resolved = app.getPackageManager().resolveActivity(intent, 0);
			if (resolved == null || !app.getPackageName().equals(resolved.activityInfo.packageName)) {
				// another app's screen (browser, store, share): not part of this app
				System.out.println("outside the app: " + intent);
				return;
			}
			intent.setClassName(app, resolved.activityInfo.name);
		}
		Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent);
		starters.put(controller, top());
		activities.add(controller);
		controller.setup();
		if (!controller.get().isFinishing()) {
			screenshot(controller.get());
		}
	}

	/** Destroys the activities that finished, handing each one's result to the activity that started it. */
	private void finishFinished() {
		for (ActivityController<? extends Activity> controller : new ArrayList<>(activities)) {
			Activity activity = controller.get();
			if (!activity.isFinishing() || activity.isDestroyed()) {
				continue;
			}
			controller.pause().stop().destroy();
			Activity starter = starters.get(controller);
			if (starter != null && !starter.isFinishing()) {
				try {
					shadowOf(starter).receiveResult(activity.getIntent(), shadowOf(activity).getResultCode(),
							shadowOf(activity).getResultIntent());
				} catch (RuntimeException notStartedForResult) {
					// started with startActivity: no result to hand on
				}
			}
		}
	}

	@SuppressWarnings("unchecked")
	private void startService(Intent intent) throws Exception {
		Class<? extends Service> type = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
		ServiceController<? extends Service> controller = services.get(type);
		if (controller == null) {
			controller = Robolectric.buildService(type, intent).create();
			services.put(type, controller);
		}
		controller.withIntent(intent).startCommand(0, 1);
	}

	public Activity top() {
		for (int i = activities.size() - 1; i >= 0; i--) {
			Activity activity = activities.get(i).get();
			if (!activity.isFinishing()) {
				return activity;
			}
		}
		return null;
	}

	public void typePin(String pin) throws Exception {
		int[] keys = {R.id.number_0, R.id.number, R.id.number_2, R.id.number_3, R.id.number_4,
				R.id.number_5, R.id.number_6, R.id.number_7, R.id.number_8, R.id.number_9};
		for (char digit : pin.toCharArray()) {
			click(keys[digit - '0']);
		}
	}

	public void click(int id) {
		shadowOf(Looper.getMainLooper()).idle();
		View view = top().findViewById(id);
		assertTrue("no view " + app.getResources().getResourceEntryName(id) + " on " + top(), view != null);
		view.performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	public void closeAll() {
		for (ActivityController<? extends Activity> controller : activities) {
			if (!controller.get().isDestroyed()) {
				controller.get().finish();
				controller.pause().stop().destroy();
			}
		}
		activities.clear();
		shadowOf(Looper.getMainLooper()).idle();
	}

	public void screenshot(Activity activity) throws Exception {
		View root = activity.getWindow().getDecorView();
		TextView title = activity.findViewById(R.id.title_lbl);
		String name = activity.getClass().getSimpleName();
		System.out.println("screen " + (++screenCount) + ": " + name + " - "
				+ (title != null ? title.getText() : activity.getTitle()));
		if (root.getWidth() == 0) {
			return;
		}
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File dir = new File("target/screens");
		dir.mkdirs();
		try (FileOutputStream out = new FileOutputStream(new File(dir, String.format("%02d-%s.png", screenCount, name)))) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
