/*
 * Automates a step of Evernote's security settings inside a supplied WebView, using the stored
 * credentials. login() stores the values, and init() clears cookies and cache, registers a
 * JavaScriptIntefaceEvernote as EVERNOTE and opens the security settings page directly. Callback
 * routes each finished page. Pages under serviceUrl get the login script once, the post-login
 * browser notice leads back to security settings, and security settings runs the
 * send-email-verification-code script after two seconds. The one-time-code page asks for the
 * emailed code through dialog 14.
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

@SuppressWarnings("deprecation")
public class EvernoteAuthenticatorAutoAdd extends MainAutoAdd {

	private final Activity activity;

	public final static String JS_INTERFACE_NAME = "EVERNOTE";

	private final WebView webView;

	private String username;

	private String password;

	private String mobileNumber;

	private String serviceName, serviceUrl;

	private JavaScriptIntefaceEvernote jsInterface;

	private final Handler loginHand = new Handler();

	/**
	 * Reset to false in init() before the first page loads, so each login() gets exactly one login
	 * attempt.
	 */
	private boolean isCheck = false;

	private static final String SECURITY_SETTINGS_URL = "https://www.evernote.com/secure/SecuritySettings.action";

	/**
	 * The trailing question mark makes the prefix match only the one-time-code URL that carries a
	 * query string.
	 */
	private static final String CODE_REQURED_URL = "https://www.evernote.com/OTCAuth.action?";

	private static final String URL_AFTER_LOGIN = "https://www.evernote.com/MobileBrowserSupportAlert.action";

	public EvernoteAuthenticatorAutoAdd(Activity activity, WebView webView) {
		this.activity = activity;
		this.webView = webView;
	}

	private class Callback extends WebViewClient {

		@Override
		public void onPageFinished(WebView view, String url) {

			super.onPageFinished(view, url);

			// login page: log in once, a second visit means the login failed
			if (url.startsWith(serviceUrl)) {
				if (!isCheck) {
					webView.loadUrl(loginScript(username, password));
					isCheck = true;
				} else {
					jsInterface.showDialogType(1, "");
				}
				webView.setWebViewClient(new Callback());
			}

			else if (url.startsWith(URL_AFTER_LOGIN)) {
				webView.loadUrl(SECURITY_SETTINGS_URL);
				webView.setWebViewClient(new Callback());

			}

			else if (url.startsWith(SECURITY_SETTINGS_URL)) {

				// Unlike the login branch, there is no once-only flag here, so every finish of the
				// security page posts another delayed run of the email-code script.
				loginHand.postDelayed(new Runnable() {

					@Override
					public void run() {
						sendVerificationEmailCode();
					}
				}, 2000);

				webView.setWebViewClient(new Callback());

			}

			else if (url.startsWith(CODE_REQURED_URL)) {

				jsInterface.showDialogType(14, ""); // enter code from email
			}

		}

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
	 * Must run before unregisterReceiver(), which dereferences the jsInterface created in init().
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
		jsInterface = new JavaScriptIntefaceEvernote(activity, webView, username, password, serviceName, serviceUrl,
				mobileNumber);

		webView.getSettings().setJavaScriptEnabled(true);
		webView.addJavascriptInterface(jsInterface, JS_INTERFACE_NAME);
		webView.setWebViewClient(new Callback());
		// Sends a desktop Chrome user agent string rather than a mobile one.
		webView.getSettings().setUserAgentString(
				"Mozilla/5.0 (Windows NT 6.1; WOW64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/38.0.2125.111 Safari/537.36");

		CookieSyncManager.createInstance(activity);
		CookieManager.getInstance().removeAllCookie();
		jsInterface.showLoadingDialog(10);
		webView.clearCache(true);

		// removing saved passwords
		WebSettings setting = webView.getSettings();
		setting.setSaveFormData(false);
		isCheck = false;

		// Starts at security settings rather than a login page; the login branch in Callback runs
		// only when a finished page begins with serviceUrl.
		webView.loadUrl(SECURITY_SETTINGS_URL);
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
	 * Fills the raw login template, in order, with the escaped username, the escaped password and
	 * the interface name EVERNOTE.
	 */
	private String loginScript(String username, String password) {
		return String.format(Engine.getInstance().readRaw(activity.getApplicationContext(), R.raw.evernote_login_script),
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
	 * This template receives only the interface name; no credentials are passed to it.
	 */
	private void sendVerificationEmailCode() {

		String veerifyByEmailScript = String.format(
				Engine.getInstance().readRaw(activity.getApplicationContext(), R.raw.evernote_send_email_verification_code), JS_INTERFACE_NAME);

		webView.loadUrl(veerifyByEmailScript);

	}
}
