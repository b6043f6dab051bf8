/*
 * Drives the app end to end through AppHarness: a first run, a relaunch onto the PIN screen, one
 * wrong PIN and then the right one. The default uncaught-exception handler is replaced before the
 * harness is built. Any exception thrown on any thread during the run is collected and must be
 * empty at the end. The harness is kept in a field so the @After method can close it.
 */
package com.fenvedex.saaspass;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The app's start (README, "Run"): the first run from the launcher to the main menu, then a relaunch where a
 * wrong PIN keeps the app locked and the right one opens the main menu.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class AppStartTest {

	/**
	 * Built in the test body after the exception handler is installed, and closed by close() after
	 * each test.
	 */
	private AppHarness harness;

	@After
	public void close() throws Exception {
		harness.close();
	}

	@Test
	public void firstRunThenRelaunchUnlocksOnlyWithThePin() throws Exception {
		List<Throwable> uncaught = Collections.synchronizedList(new ArrayList<>());
		// Replaces the process-wide handler, so an exception escaping any thread, the background
		// token registration included, lands in uncaught, which the last assertion requires to be
		// empty.
		Thread.setDefaultUncaughtExceptionHandler((thread, e) -> uncaught.add(e));
		harness = new AppHarness();
		harness.firstRun();
		harness.launch();
		// await returns the activity once it is on top; keeping it lets a later check confirm that
		// the very same instance is still showing.
		Activity pinScreen = harness.await(EnterPinActivity.class);
		// A four-digit PIN other than AppHarness.PIN, so it counts as a wrong attempt.
		harness.typePin("1111");
		// the wrong-PIN steps run 200 ms after the last digit
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		TextView warning = pinScreen.findViewById(R.id.textViewRecoveryWarning);
		// Only the prefix is compared, because the warning text goes on after the
		// remaining-attempts string.
		assertTrue(warning.getText().toString().startsWith(harness.app.getString(R.string.PIN_ATTEMPS_REMAIN)));
		// The same instance must still be on top: the wrong PIN neither finished the screen nor
		// started a new one.
		assertEquals(pinScreen, harness.await(EnterPinActivity.class));
		harness.screenshot(pinScreen);
		harness.typePin(AppHarness.PIN);
		harness.await(MenuScreenActivity.class);
		// the main menu's push-token registration, on a background thread, ended with no exception
		Thread.sleep(2000);
		// Compared with a fresh empty list, so a failure prints every collected throwable.
		assertEquals(new ArrayList<Throwable>(), uncaught);
	}
}
