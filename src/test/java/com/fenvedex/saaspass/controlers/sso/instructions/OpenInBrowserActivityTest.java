package com.fenvedex.saaspass.controlers.sso.instructions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import com.fenvedex.saaspass.AppHarness;
import com.fenvedex.saaspass.MenuScreenActivity;
import com.fenvedex.saaspass.R;
import com.fenvedex.saaspass.SharedAccountsDetailActivity;
import com.fenvedex.saaspass.SharedAccountsDetailTest;
import com.fenvedex.saaspass.db.DBController;
import com.fenvedex.saaspass.model.Account;
import com.rennora.fenvedex.client.eventbased.FenveDexService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowWebView;

/**
 * Job 22: a shared account of a service whose catalog entry carries Android sign-in instructions opens in the
 * in-app browser: the service's page is loaded and, when it has finished, the first step (WAIT) is issued to the
 * WebView; the page script's answer through the step's JavaScript interface issues the next step with the user's
 * name filled in. Robolectric's WebView runs no JavaScript, so the test answers in the page's place.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class OpenInBrowserActivityTest {

	private AppHarness harness;

	@After
	public void close() throws Exception {
		harness.close();
	}

	@Test
	public void instructionsAreLoadedAndRunStepByStep() throws Exception {
		harness = new AppHarness();
		harness.firstRun();
		String instructions = "{\"url\":\"https://mail.example.com/login\",\"instructions\":["
				+ "{\"type\":\"WAIT\",\"data\":{\"code\":\"el('#user')\"}},"
				+ "{\"type\":\"POPULATE_ELEMENT\",\"data\":{\"code\":\"document.getElementById('user').value='%username%';\"}}]}";
		harness.backend.addPublicService("{\"authName\":\"Example Mail\",\"serviceId\":\"Example Mail\",\"authenticatorId\":7,"
				+ "\"iconSet\":\"\",\"iconSetVersion\":0,\"serviceDetailsRegex\":\"\",\"support2fa\":true,\"updateTime\":2,"
				+ "\"ssoAndroidInstructions\":" + new com.google.gson.Gson().toJson(instructions) + ","
				+ "\"sso\":{\"serviceURL\":\"https://mail.example.com/login\",\"internalBrwSupported\":true,"
				+ "\"externalBrwSupported\":false,\"urlRequired\":false}}");
		String saaspassId = new String(FenveDexService.getInstance(harness.app).getUsername());
		harness.backend.addSharedAccount(saaspassId, "{\"appName\":\"Example Mail\",\"username\":\"alice\","
				+ "\"companyName\":\"Example Inc\",\"companyId\":5,\"isAuthenticator\":false,\"showPassword\":true}", "pw-1");
		harness.unlock();
		((MenuScreenActivity) harness.top()).onRefresh();
		// the menu row asks the backend for the service's details
		SharedAccountsDetailTest.sharedAccountRow(harness, "alice");
		long end = System.currentTimeMillis() + 30000;
		while (DBController.getPublicServiceByTypeName("Example Mail", harness.app) == null && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		SharedAccountsDetailTest.sharedAccountRow(harness, "alice").findViewById(R.id.rlAuthItem).performClick();
		harness.await(SharedAccountsDetailActivity.class);
		harness.click(R.id.btnOpenInternalBrowser);

		OpenInBrowserActivity browser = (OpenInBrowserActivity) harness.await(OpenInBrowserActivity.class);
		WebView webView = browser.findViewById(R.id.webViewBrowser);
		ShadowWebView page = shadowOf(webView);
		assertEquals("https://mail.example.com/login", page.getLastLoadedUrl());
		page.getWebViewClient().onPageFinished(webView, page.getLastLoadedUrl());
		shadowOf(Looper.getMainLooper()).idle();
		String wait = page.getLastLoadedUrl();
		assertTrue(wait, wait.startsWith("javascript:") && wait.contains("el('#user')") && wait.contains("window['INSTRUCTION']"));

		// the page found the element: its script answers through the interface the WAIT step named
		((WaitObjectInstruction) page.getJavascriptInterface(WaitObjectInstruction.JS_INTERFACE)).executeNextInstruction(0);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(page.getLastLoadedUrl(), page.getLastLoadedUrl().startsWith("javascript:document.getElementById('user').value='alice';"));

		// an account of the service, opened on its own, loads the same instructions
		Account account = new Account(1L, "bob", "", "Example Mail", "", "", "", "", "", false, "", "", "pw-2",
				false, false, 0L, 0, false, false, false, "", false, false, false, "", false, "");
		account.setPsName("Example Mail");
		harness.closeAll();
		harness.start(new Intent(harness.app, OpenInBrowserActivity.class).putExtra(OpenInBrowserActivity.EXTRA_ACCOUNT_DETAIL, account));
		webView = harness.await(OpenInBrowserActivity.class).findViewById(R.id.webViewBrowser);
		assertEquals("https://mail.example.com/login", shadowOf(webView).getLastLoadedUrl());
	}
}
