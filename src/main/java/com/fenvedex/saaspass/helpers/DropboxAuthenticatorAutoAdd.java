/*
 * Automates turning on Dropbox two-step verification inside a supplied WebView. login() stores the
 * credentials, and init() clears cookies and cache, registers a JavaScriptInterfaceDropbox under
 * the name DROPBOX and opens the mobile login page. Callback then reacts to each finished page in
 * turn. The login page gets the filled login script, the browse page leads to the account security
 * page, and that page schedules the two-step script after five seconds.
 */
package com.fenvedex.saaspass.helpers;

import android.app.Activity;
import android.os.Build;
import android.os.Handler;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.fenvedex.saaspass.R;
import com.fenvedex.saaspass.controlers.Engine;

public class DropboxAuthenticatorAutoAdd extends MainAutoAdd {

	private final Activity activity;

	private String username;

	private String password;

	private String mobileNumber;

	/**
	 * Lets startEnableTwoStepVerification load its script at most once; nothing resets it, so a
	 * second login() on the same instance does not run the two-step script again.
	 */
	private boolean isCheck = false;

	private boolean loginScriptInjected = false;

	private String serviceName, serviceUrl;

	/**
	 * The no-argument Handler binds to the constructing thread's looper, so the delayed two-step
	 * step runs on that thread.
	 */
	private final Handler loginHand = new Handler();

	public static final String JS_INTERFACE_NAME = "DROPBOX";

	private final WebView webView;

	private JavaScriptInterfaceDropbox jsInterface;

	private static final String DROPBOX_LOGIN_URL = "https://www.dropbox.com/m/login";

	private static final String DROPBOX_URL_AFTER_LOGIN = "https://www.dropbox.com/m/browse";

	private static final String DROPBOX_SECURITY_URL = "https://www.dropbox.com/account#security";

	public DropboxAuthenticatorAutoAdd(Activity activity, WebView webView) {
		this.activity = activity;
		this.webView = webView;
	}

	private class Callback extends WebViewClient {

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);

			// startsWith lets login URLs with a query string match, while the next two branches
			// need the exact URL.
			if (url.startsWith(DROPBOX_LOGIN_URL)) {
				// The login script runs only the first time the login page finishes after login(),
				// so a rejected login is not submitted again.
				if (!loginScriptInjected) {
					loginScriptInjected = true;
					webView.loadUrl(loginScript(username, password));
				}
				webView.setWebViewClient(new Callback());

			} else if (url.equals(DROPBOX_URL_AFTER_LOGIN)) {
				webView.loadUrl(DROPBOX_SECURITY_URL);
				webView.setWebViewClient(new Callback());

			} else if (url.equals(DROPBOX_SECURITY_URL)) {

				// Every finish of the security page posts another runnable, but isCheck lets only
				// the first one load the script.
				loginHand.postDelayed(new Runnable() {

					@Override
					public void run() {
						startEnableTwoStepVerification(password);
					}
				}, 5000);

				webView.setWebViewClient(new Callback());

			}
		}

	}

	public final String getUsername() {
		return username;
	}

	public final void setUsername(String username) {
		this.username = username;
	}

	public final String getPassword() {
		return password;
	}

	public final void setPassword(String password) {
		this.password = password;
	}

	public final String getMobileNumber() {
		return mobileNumber;
	}

	public final void setMobileNumber(String mobileNumber) {
		this.mobileNumber = mobileNumber;
	}

	/**
	 * Must be called before unregisterReceiver(), because jsInterface is only created in init().
	 */
	public final void login(String username, String password, String mobileNumber, String serviceName,
			String serviceUrl) {

		this.username = username;
		this.password = password;
		this.mobileNumber = mobileNumber;
		this.serviceName = serviceName;
		this.serviceUrl = serviceUrl;

		init();
	}

	private void init() {
		// Cleared so that each login() injects the login script again on the next login page.
		loginScriptInjected = false;
		jsInterface = new JavaScriptInterfaceDropbox(activity, webView, username, password, serviceName, serviceUrl,
				mobileNumber);

		webView.getSettings().setJavaScriptEnabled(true);
		webView.addJavascriptInterface(jsInterface, JS_INTERFACE_NAME);
		webView.setWebViewClient(new Callback());
		webView.getSettings().setUserAgentString("my-user-agent");

		// Cookies and cache are wiped before the login page loads, so the WebView starts without
		// an earlier Dropbox session.
		CookieSyncManager.createInstance(activity);
		CookieManager.getInstance().removeAllCookie();
		jsInterface.showLoadingDialog(1);
		webView.clearCache(true);

		// removing saved passwords
		WebSettings setting = webView.getSettings();
		setting.setSaveFormData(false);
		webView.loadUrl(DROPBOX_LOGIN_URL);
		if (Build.VERSION.SDK_INT <= 18) {
			setting.setSavePassword(false);
		}
		webView.setWebViewClient(new Callback());

	}

	@Override
	public void unregisterReceiver() {
		jsInterface.unregisterReceiver();
	}

	/**
	 * Reads the raw login template and fills its placeholders, in order, with the escaped
	 * username, the escaped password and the interface name DROPBOX.
	 */
	private String loginScript(String username, String password) {
		return String.format(Engine.getInstance().readRaw(activity.getApplicationContext(), R.raw.dropbox_login_script),
				escapeJs(username), escapeJs(password), JS_INTERFACE_NAME);

	}

	private static String escapeJs(String value) {
		if (value == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder(value.length() + 16);
		for (char c : value.toCharArray()) {
			if (c == '\\' || c == '\'' || c == '"' || c == '<' || c == '>' || c == '%' || c == '&' || c < 0x20
					|| c == '\u2028' || c == '\u2029') {
				sb.append(String.format("\\u%04X", (int) c));
			} else {
				sb.append(c);
			}
		}
		return sb.toString();
	}

	/**
	 * Fills the two-step template with the escaped password and the interface name, then runs it
	 * in the current page.
	 */
	private void startEnableTwoStepVerification(String password) {

		if (!isCheck) {

			String enterCodeScript = String.format(
					Engine.getInstance().readRaw(activity.getApplicationContext(),
							R.raw.dropbox_enable_two_step_verification),
					escapeJs(password), JS_INTERFACE_NAME);

			webView.loadUrl(enterCodeScript);
			isCheck = true;

		}

	}
}
