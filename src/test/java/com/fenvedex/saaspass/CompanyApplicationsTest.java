/*
 * Registers an installed company app in Robolectric's package manager. Has harness.backend give
 * the user an account that points at that app, then drives the three actions of the account's menu
 * row. The key hash of the installed package's signature goes into the account's mobileAppCallInfo
 * next to the package name. Intents sent to other apps are read back from harness.outside through
 * last, which keeps the most recent matching address. A password saved on the detail screen is
 * checked in the single transferPasswordService request the backend recorded.
 */
package com.fenvedex.saaspass;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import com.fenvedex.saaspass.adapters.menuscreen.viewholders.AccountItemViewHolder;
import com.fenvedex.saaspass.util.Constant;
import com.rennora.fenvedex.client.eventbased.FenveDexService;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.security.MessageDigest;
import java.util.Base64;
import java.util.List;

/**
 * Job 26: a company application the admin gave the user (Backend.addAccount) shows in the main menu; its row opens
 * the company's sign-on page in the browser and the company's mobile app (OPEN_IN_MOBILE_APP), and its detail
 * screen saves the password the backend keeps for it (SAVE_PASSWORD_ON_SERVER).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class CompanyApplicationsTest {

	private AppHarness harness;

	@After
	public void close() throws Exception {
		harness.close();
	}

	@Test
	public void companyApplicationOpensInBrowserAndAppAndKeepsItsPassword() throws Exception {
		harness = new AppHarness();
		harness.firstRun();
		// the company's mobile app, installed, with the key hash the company registered in the backend
		Signature signature = new Signature("30820122300d06092a864886");
		// Base64 of the SHA-1 digest of the signature bytes; this is the value placed before '&&'
		// and the package name in mobileAppCallInfo.
		String keyHash = Base64.getEncoder().encodeToString(MessageDigest.getInstance("SHA").digest(signature.toByteArray()));
		PackageInfo crm = new PackageInfo();
		crm.packageName = "com.example.crm";
		crm.applicationInfo = new ApplicationInfo();
		crm.applicationInfo.packageName = crm.packageName;
		crm.signatures = new Signature[] {signature};
		// The package, its login activity and a VIEW filter for the saaspasssdk-crm scheme are all
		// registered, so an intent with that scheme resolves to the installed app.
		shadowOf(harness.app.getPackageManager()).installPackage(crm);
		ComponentName crmLogin = new ComponentName("com.example.crm", "com.example.crm.LoginActivity");
		shadowOf(harness.app.getPackageManager()).addActivityIfNotPresent(crmLogin);
		IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		filter.addDataScheme("saaspasssdk-crm");
		shadowOf(harness.app.getPackageManager()).addIntentFilterForActivity(crmLogin, filter);
		// the company's admin gives the user the CRM application; the app learns of it by a revision
		String saaspassId = new String(FenveDexService.getInstance(harness.app).getUsername());
		// The returned id is compared later with accId in the password request.
		long accId = harness.backend.addAccount(saaspassId, "{\"appType\":\"Custom\",\"appKey\":\"crm\",\"appName\":\"CRM\","
				+ "\"companyName\":\"Example\",\"username\":\"alice\",\"status\":\"ACTIVE\",\"il\":false,\"sso\":true,\"appId\":5,"
				+ "\"app2app_and\":true,\"loginRequiresPassword\":true,\"mobileAppCallInfo\":\"" + keyHash + "&&com.example.crm\"}");
		harness.unlock();
		harness.closeWalkthrough();
		// the user pulls the menu down: the sync brings the new account
		((MenuScreenActivity) harness.top()).onRefresh();
		View row = harness.awaitMenuRow(AccountItemViewHolder.class, "alice");
		row.findViewById(R.id.btnOpenInBrowser).performClick();
		// Runs queued main-thread work so the browser intent is sent before the outside list is
		// read.
		shadowOf(Looper.getMainLooper()).idle();
		harness.await(MenuScreenActivity.class);
		String signOn = last(harness.outside, "https:");
		// Only the fixed part of ssoWebUrlPD, up to its first %s, is compared with the start of
		// the address.
		assertTrue(signOn, signOn.startsWith(Constant.ssoWebUrlPD.substring(0, Constant.ssoWebUrlPD.indexOf("%s"))));

		harness.menuRow(AccountItemViewHolder.class, "alice").findViewById(R.id.btnOpenInMobileApp).performClick();
		// Polls for up to 30 s, 50 ms apart, because the app-to-app address is not sent at once;
		// if it never arrives, Uri.parse gets null and the test fails there.
		long end = System.currentTimeMillis() + 30000;
		while (last(harness.outside, "saaspasssdk-crm:") == null && System.currentTimeMillis() < end) {
			harness.await(MenuScreenActivity.class);
			Thread.sleep(50);
		}
		Uri app = Uri.parse(last(harness.outside, "saaspasssdk-crm:"));
		assertEquals("saaspasssdk-crm", app.getScheme());
		// The sign query parameter must carry the user's id.
		assertEquals(saaspassId, app.getQueryParameter("sign"));

		harness.menuRow(AccountItemViewHolder.class, "alice").findViewById(R.id.otpItem).performClick();
		harness.await(AccountDetailActivity.class);
		harness.type(R.id.txtPassword, "crm-pw");
		harness.click(R.id.btnVerify);
		harness.awaitToast(harness.app.getString(R.string.COMPUTER_LOGIN_PASSWORD_SAVED));
		// Exactly one request: the save was sent once.
		List<String> saved = harness.backend.requests("transferPasswordService");
		assertEquals(1, saved.size());
		// The request body holds an accounts array whose first entry carries the account id and
		// the typed password.
		JSONObject entry = new JSONObject(saved.get(0)).getJSONArray("accounts").getJSONObject(0);
		assertEquals(accId, entry.getLong("accId"));
		assertEquals("crm-pw", entry.getString("password"));
	}

	/** The address of the last intent for another app whose address starts with prefix, or null. */
	private static String last(List<Intent> intents, String prefix) {
		// Each match overwrites found, so the last match in list order wins; intents without data
		// are skipped, and null is returned when nothing starts with prefix.
		String found = null;
		for (Intent intent : intents) {
			if (intent.getDataString() != null && intent.getDataString().startsWith(prefix)) {
				found = intent.getDataString();
			}
		}
		return found;
	}
}
