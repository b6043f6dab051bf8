/*
 * Checks that a third-party app's login link, opened cold, comes back to that app as a signed
 * answer. The backend first gets a custom app account, which the menu sync brings into the
 * database. A fake activity is then registered for the answer scheme, and the link is started
 * through the PIN. The test polls the harness's outgoing intents until the answer appears, then
 * checks its parts and the single authentication request the backend received.
 */
package com.fenvedex.saaspass.controlers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Looper;

import com.fenvedex.saaspass.AppHarness;
import com.fenvedex.saaspass.EnterPinActivity;
import com.fenvedex.saaspass.MenuScreenActivity;
import com.rennora.fenvedex.client.eventbased.FenveDexService;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.List;

/**
 * Job 38: a third-party app asks this app to log its user in (saaspass://login?data=<appKey>&version&versionNumber).
 * After the PIN the app authenticates the user's account of that app with the backend
 * (CUSTOM_MOBILE_APP_AUTHENTICATION) and answers the calling app with saaspasssdk-<appKey>://auth?sign=...
 * The account is made by the company's admin in the backend (Backend.addAccount).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class CustomAppControllerTest {

	private AppHarness harness;

	@After
	public void close() throws Exception {
		harness.close();
	}

	@Test
	public void thirdPartyAppGetsItsUserSignedIn() throws Exception {
		harness = new AppHarness();
		harness.firstRun();
		String saaspassId = new String(FenveDexService.getInstance(harness.app).getUsername());
		long accId = harness.backend.addAccount(saaspassId, "{\"appType\":\"Custom\",\"appKey\":\"shopapp\",\"appName\":\"Shop\","
				+ "\"companyName\":\"Example\",\"username\":\"alice\",\"status\":\"ACTIVE\",\"il\":false,\"sso\":false,\"app2app_and\":true}");
		harness.unlock();
		// the user pulls the menu down: the sync brings the new account
		((MenuScreenActivity) harness.top()).onRefresh();
		DecodedBarcode.awaitAccount(harness.app, "shopapp");
		// Every screen is closed so the login link starts the app from nothing on screen, as a
		// call from another app would.
		harness.closeAll();
		// the calling app, which takes the answer
		ComponentName caller = new ComponentName("com.example.shop", "com.example.shop.LoginActivity");
		shadowOf(harness.app.getPackageManager()).addActivityIfNotPresent(caller);
		IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		filter.addDataScheme("saaspasssdk-shopapp");
		shadowOf(harness.app.getPackageManager()).addIntentFilterForActivity(caller, filter);

		// The data parameter names the app key whose account the app must find; version and
		// versionNumber are passed as a caller would pass them.
		harness.start(new Intent(Intent.ACTION_VIEW, Uri.parse("saaspass://login?data=shopapp&version=1.0&versionNumber=10")));
		harness.await(EnterPinActivity.class);
		harness.typePin(AppHarness.PIN);
		harness.await(MenuScreenActivity.class);

		// The answer depends on a backend round trip, so the main looper is idled in 50 ms steps
		// for up to 30 s until an intent with the answer scheme appears.
		long end = System.currentTimeMillis() + 30000;
		while (harness.outside.stream().noneMatch(intent -> intent.getData() != null
				&& "saaspasssdk-shopapp".equals(intent.getData().getScheme())) && System.currentTimeMillis() < end) {
			harness.await(MenuScreenActivity.class);
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		// get throws NoSuchElementException if the loop ran out of time without an answer.
		Uri answer = harness.outside.stream().map(Intent::getData)
				.filter(data -> data != null && "saaspasssdk-shopapp".equals(data.getScheme())).findFirst().get();
		assertEquals("saaspasssdk-shopapp", answer.getScheme());
		assertEquals("auth", answer.getAuthority());
		// The sign parameter must equal the user's id.
		assertEquals(saaspassId, answer.getQueryParameter("sign"));
		// trackerId is only required to be non-empty.
		assertTrue(answer.getQueryParameter("trackerId").length() > 0);
		List<String> sent = harness.backend.requests("customMobileAppAuthenticator");
		assertEquals(1, sent.size());
		JSONObject request = new JSONObject(sent.get(0));
		// The backend request must name the account id from addAccount and the app key from the
		// link.
		assertEquals(accId, request.getLong("accountId"));
		assertEquals("shopapp", request.getString("appKey"));
	}
}
