/*
 * Drives the app through changing the PIN and then switching it to six digits. It checks the
 * length label and that the new six-digit PIN is what unlocks the app after a relaunch. Every step
 * goes through the shared AppHarness, which holds the app, the fake backend and navigation. Each
 * test builds its own harness, and close releases it afterwards.
 */
package com.fenvedex.saaspass;

import static org.junit.Assert.assertEquals;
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
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

/**
 * Change PIN (job 44): Settings › PIN settings › change PIN asks for the current PIN, then the new one twice
 * (FenveDexService.changePin); PIN length 6 digits asks for the current PIN, then a 6-digit one twice; on the next
 * launch the new PIN unlocks the app.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class SettingsPinTest {

	private static final String NEW_PIN = "1357";
	private static final String LONG_PIN = "246802";

	private AppHarness harness;

	@After
	public void close() throws Exception {
		harness.close();
	}

	@Test
	public void changePinThenNewPinUnlocks() throws Exception {
		harness = new AppHarness();
		harness.firstRun();
		harness.unlock();

		harness.click(R.id.imageView1);
		harness.await(SettingsActivity.class);
		harness.clickListRow(R.id.settings_list, harness.app.getString(R.string.SETTINGS_LIST_PIN_SETTINGS));
		harness.await(SettingsPinActivity.class);
		harness.click(R.id.change_pin_button);
		harness.await(EnterPinActivity.class);
		// each step of the change runs a moment after the last digit
		harness.typePin(AppHarness.PIN);
		// Advancing the main looper's clock by two seconds runs the delayed step posted after the
		// last digit, before the next PIN is typed.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		harness.typePin(NEW_PIN);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		harness.typePin(NEW_PIN);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		harness.await(SettingsPinActivity.class);

		// 6 digits: the current PIN, then a 6-digit PIN twice
		harness.click(R.id.pinLenghtSelector);
		// Item 1 of the length dialog is the second entry of PIN_DIGITS, the same entry the label
		// is compared with below.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		harness.await(EnterPinActivity.class);
		// The current PIN is now NEW_PIN, so this step passes only if the earlier change took
		// effect.
		harness.typePin(NEW_PIN);
		harness.await(EnterPinActivity.class);
		harness.typePin(LONG_PIN);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		harness.typePin(LONG_PIN);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		Activity settings = harness.await(SettingsPinActivity.class);
		assertEquals(harness.app.getResources().getStringArray(R.array.PIN_DIGITS)[1],
				((TextView) settings.findViewById(R.id.txtSelectedPinLenght)).getText().toString());

		// Closing every activity and launching again checks that the six-digit PIN is stored, not
		// just held by the open screens.
		harness.closeAll();
		harness.launch();
		harness.await(EnterPinActivity.class);
		harness.typePin(LONG_PIN);
		harness.await(MenuScreenActivity.class);
	}
}
