/*
 * Simulates the first launch after an upgrade: after the first run it stores a previous version
 * code one below the current one in the engine's preferences, then unlocks. The test passes when
 * the loading page was among the shown screens and the stored previous code now equals the current
 * one, e.g. 119 stored before and 120 after for a current code of 120. @After closes the harness
 * even when an assertion fails.
 */
package com.fenvedex.saaspass;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.fenvedex.saaspass.controlers.Engine;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Job 8: the first launch after a version upgrade fetches all the user's data (LoadingPage,
 * GET_ALL_USER_DATA_HANDLER) and then opens the main menu with the new version recorded.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class LoadingPageUserDataUpdateTest {

	private AppHarness harness;

	@After
	public void close() throws Exception {
		harness.close();
	}

	@Test
	public void launchAfterAnUpgradeRefreshesTheUserData() throws Exception {
		harness = new AppHarness();
		harness.firstRun();
		int current = Engine.getInstance().getCurrentVersionCode(harness.app);
		// what the previous version of the app left behind
		harness.app.getSharedPreferences(Engine.XMLFILE, Context.MODE_PRIVATE).edit()
				.putInt(Engine.previousVersionCode, current - 1).commit();

		// The older code is written before unlocking, so the launch sees it.
		harness.unlock();
		assertTrue(harness.shown.contains(LoadingPage.class));
		assertEquals(current, Engine.getInstance().getPreviousCodeVersion(harness.app));
	}
}
