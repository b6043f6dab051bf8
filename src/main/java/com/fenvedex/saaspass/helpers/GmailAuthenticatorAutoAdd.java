/*
 * Walks an embedded WebView through Google sign-in and two-step verification setup using injected
 * scripts. login stores credentials, phone number and service details, then calls init, which
 * registers a JavaScriptInterfaceGmail bridge, clears cookies and cache, resets the one-shot flags
 * and the login counter, and opens the sign-in page. From then on Callback.onPageFinished picks by
 * URL prefix which raw script to format and load: the username and then the password on the
 * sign-in page, a two-step check on account pages, phone entry, enabling, the secret-key step and
 * code entry. isCheck, isCheck1 and isCheck2 let setUp2FAWithApp, enableTwoStepVerification and
 * enterCodeToContinue inject at most once per init.
 */
package com.fenvedex.saaspass.helpers;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Build;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.fenvedex.saaspass.R;
import com.fenvedex.saaspass.controlers.Engine;

public class GmailAuthenticatorAutoAdd extends MainAutoAdd {

	/**
	 * Name the bridge is registered under; it is formatted into most injected scripts so they can
	 * call back into it.
	 */
	public static final String JS_INTERFACE_NAME = "GMAIL";
	public static final String JS_INTERFACE_NAME_WRONG_CODE = "WRONG";
	private static final String GMAIL_URL_LOGIN = "https://accounts.google.com/ServiceLogin?";
	private static final String GMAIL_URL_CHECK_FOR_CODE = "https://accounts.google.com/signin/challenge/totp";
	private static final String GMAIL_SETTINGS_SECURITY_URL = "https://myaccount.google.com/intro";
	private static final String GMAIL_SETTINGS_SECURITY_URL_1 = "https://myaccount.google.com/?pli";
	private static final String GMAIL_START_TWO_STEP_VERIFICATION = "https://myaccount.google.com/security/signinoptions/two-step-verification/enroll-welcome";
	private static final String GMAIL_SET_UP_PHONE = "https://myaccount.google.com/security/signinoptions/two-step-verification/enroll";
	/**
	 * This URL also starts with GMAIL_URL_LOGIN, so any check against that prefix has to rule it
	 * out first.
	 */
	private static final String GMAIL_REPEAT_PASSWORD_URL = "https://accounts.google.com/ServiceLogin?service=accountsettings&passive=1209600&osid=1&continue=https://myaccount.google.com/security/signinoptions/two-step-verification";
	private static final String GMAIL_FAILED_LOGIN_URL_PASSWORD = "https://accounts.google.com/signin/challenge/sl/password";
	private static final String GMAIL_FAILED_LOGIN_URL_USERNAME = "https://accounts.google.com/ServiceLogin";
	private static final String GMAIL_SET_UP_2FA_WITH_APP = "https://myaccount.google.com/security/signinoptions/two-step-verification?pmr=";

	private Activity activity;
	private String username, password, mobileNumber;
	private JavaScriptInterfaceGmail jsInterface;
	private WebView webView;
	private String serviceName, serviceUrl;
	/**
	 * Each flag guards one injection method, is set after its first injection, and is cleared only
	 * by init.
	 */
	private boolean isCheck = false, isCheck1 = false, isCheck2 = false;
	/**
	 * Counts login-page loads. It is raised in Callback and reset by init().
	 */
	private int counter = 0;

	@SuppressLint("SetJavaScriptEnabled")
	public GmailAuthenticatorAutoAdd(Activity activity, WebView webView) {
		this.activity = activity;
		this.webView = webView;
	}

	/**
	 * The setters change only the fields Callback reads on later loads; the bridge keeps the
	 * values it was given when init built it.
	 */
	public final void setMobileNumber(String mobileNumber) {
		this.mobileNumber = mobileNumber;
	}

	public final void setPassword(String password) {
		this.password = password;
	}

	public final void setUsername(String username) {
		this.username = username;
	}

	public final String getPassword() {
		return this.password;
	}

	public final String getUsername() {
		return this.username;
	}

	public final String getMobileNumber() {
		return this.mobileNumber;
	}

	public final void login(String user, String pass, String mobileNumber,
			String serviceName, String serviceUrl) {

		this.username = user;
		this.password = pass;
		this.mobileNumber = mobileNumber;
		this.serviceName = serviceName;
		this.serviceUrl = serviceUrl;

		// Fields are assigned before init because init passes them to the bridge constructor.
		init();

	}

	@SuppressWarnings("deprecation")
	@SuppressLint({ "SetJavaScriptEnabled", "NewApi" })
	private void init() {
		jsInterface = new JavaScriptInterfaceGmail(activity, webView, username,
				password, serviceName, serviceUrl, mobileNumber);

		webView.getSettings().setJavaScriptEnabled(true);
		webView.addJavascriptInterface(jsInterface, JS_INTERFACE_NAME);
		webView.setWebViewClient(new Callback());
		CookieSyncManager.createInstance(activity);
		CookieManager.getInstance().removeAllCookie();
		jsInterface
				.showLoadingDialog(16);
		webView.clearCache(true);
		// Resetting the flags and counter lets a repeated login start again with the username
		// script and allows each one-shot script once more.
		isCheck = false;
		isCheck1 = false;
		isCheck2 = false;
		counter = 0;
		WebSettings settings = webView.getSettings();
		settings.setSaveFormData(false);
		// The only explicit navigation; later steps are started from Callback.
		webView.loadUrl(GMAIL_URL_LOGIN);
		if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN_MR2) {
			settings.setSavePassword(false);
		}
		webView.setWebViewClient(new Callback());
	}

	/**
	 * jsInterface is assigned only in init, so this must be called after login.
	 */
	@Override
	public void unregisterReceiver() {
		jsInterface.unregisterReceiver();

	}

	/**
	 * Template slots, in order: the escaped username, then the bridge name.
	 */
	private String loginScript(String user) {
		String js = Engine.getInstance().readRaw(
				activity.getApplicationContext(),
				R.raw.gmail_login_script);

		return String.format(js, escapeJs(user), JS_INTERFACE_NAME);
	}

	private static String escapeJs(String value) {
		if (value == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder(value.length());
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			switch (c) {
			case '\\':
				sb.append("\\\\");
				break;
			case '\'':
				sb.append("\\'");
				break;
			case '"':
				sb.append("\\\"");
				break;
			case '%':
				sb.append("\\x25");
				break;
			case '<':
				sb.append("\\x3c");
				break;
			case '>':
				sb.append("\\x3e");
				break;
			default:
				if (c < 0x20 || c == 0x2028 || c == 0x2029) {
					sb.append(String.format("\\u%04x", (int) c));
				} else {
					sb.append(c);
				}
			}
		}
		return sb.toString();
	}
	
	/**
	 * Unlike the username script, this template has a single slot for the escaped password and no
	 * bridge name.
	 */
	private String loginScriptPassword(String password) {
		String js = Engine.getInstance().readRaw(
				activity.getApplicationContext(),
				R.raw.gmail_login_password);

		return String.format(js, escapeJs(password));
	}

	/**
	 * Injects only on the first call after init; later loads of the app-setup page do nothing.
	 */
	private void setUp2FAWithApp() {
		
		if (!isCheck) {
			String js = Engine.getInstance().readRaw(
					activity.getApplicationContext(),
					R.raw.gmail_secret_key_script);

			js = String.format(js, JS_INTERFACE_NAME);
			webView.loadUrl(js);
			isCheck = true;
		}
	}

	private String repeatPassword(String password) {
		String js = Engine.getInstance().readRaw(
				activity.getApplicationContext(), R.raw.gmail_repeat_pass);

		return String.format(js, escapeJs(password));
	}

	/**
	 * With a number that is not null and has at least one character, the enter-phone script gets
	 * the escaped number and the bridge name; otherwise a script that checks for an existing phone
	 * gets only the bridge name.
	 */
	private void checkIfThereIsMobileNumber(String phoneNumber) {

		String js = null;
		if (phoneNumber != null && phoneNumber.length() > 0) {

			js = Engine.getInstance().readRaw(
					activity.getApplicationContext(),
					R.raw.gmail_enter_phone_script);

			js = String.format(js, escapeJs(phoneNumber), JS_INTERFACE_NAME);
			webView.loadUrl(js);
		} else {
			js = Engine.getInstance().readRaw(
					activity.getApplicationContext(),
					R.raw.gmail_check_if_phone_exists);

			js = String.format(js, JS_INTERFACE_NAME);
			webView.loadUrl(js);
		}
	}

	private void enableTwoStepVerification() {
		if (!isCheck1) {
			String js = Engine.getInstance()
					.readRaw(activity.getApplicationContext(),
							R.raw.gmail_enable_two_step_verification);

			js = String.format(js, JS_INTERFACE_NAME);
			webView.loadUrl(js);
			isCheck1 = true;
		}
	}

	/**
	 * dialogType is passed as text in the second slot; Callback passes 12, and only the first call
	 * after init injects.
	 */
	private void enterCodeToContinue(int dialogType) {
		if (!isCheck2) {
			String js = Engine.getInstance()
					.readRaw(activity.getApplicationContext(),
							R.raw.gmail_show_dialog_enter_code);

			js = String.format(js, JS_INTERFACE_NAME, String.valueOf(dialogType));
			webView.loadUrl(js);
			isCheck2 = true;
		}
	}

	/**
	 * No flag here, so the check is injected on every load of either account home page.
	 */
	private void ifTwoStepVerificationEnabled() {

		String js = Engine.getInstance().readRaw(
				activity.getApplicationContext(),
				R.raw.gmail_check_2_step_verification);

		js = String.format(js, JS_INTERFACE_NAME);
		webView.loadUrl(js);
	}

	private class Callback extends WebViewClient {
		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);

			// The first login-page load injects the username script; every later load injects the
			// password script. GMAIL_FAILED_LOGIN_URL_USERNAME is a prefix of GMAIL_URL_LOGIN, so
			// this check must stay before the failed-login branch. Only ServiceLogin URLs without
			// a '?' reach the failed-login branch. The repeat-password page is left to the second
			// chain below.
			if (url.startsWith(GMAIL_REPEAT_PASSWORD_URL)) {
				// Handled by the second chain below.
			} else if (url.startsWith(GMAIL_URL_LOGIN)) {
				// Trace: first sign-in load, counter 0, injects the username script and sets
				// counter to 1; every later sign-in load injects the password script, and counter
				// stays at 1 until init.
				if (counter == 0) {
					counter++;
					webView.loadUrl(loginScript(username));
					webView.setWebViewClient(new Callback());
				} else {
					webView.loadUrl(loginScriptPassword(password));
					webView.setWebViewClient(new Callback());
				}
				// Returning skips the second chain, which has no other branch for ServiceLogin
				// URLs.
				return;

			} else if (url.startsWith(GMAIL_FAILED_LOGIN_URL_USERNAME) || url.startsWith(GMAIL_FAILED_LOGIN_URL_PASSWORD)) {
				// Any ServiceLogin URL without '?', or the password challenge URL, is treated as a
				// failed sign-in and shows the PIN dialog.
				jsInterface.showEnterPinDialog(2, "");
				webView.setWebViewClient(new Callback());
				return;
			} else if (url.startsWith(GMAIL_SETTINGS_SECURITY_URL)
					|| url.startsWith(GMAIL_SETTINGS_SECURITY_URL_1)) {
				ifTwoStepVerificationEnabled();
				webView.setWebViewClient(new Callback());

			} else if (url.startsWith(GMAIL_SET_UP_PHONE)) {
				// enroll-welcome URLs also start with this prefix, so such a load runs the phone
				// script here and then enableTwoStepVerification in the second chain.
				checkIfThereIsMobileNumber(mobileNumber);
			}

			if (url.startsWith(GMAIL_START_TWO_STEP_VERIFICATION)) {
				enableTwoStepVerification();
				webView.setWebViewClient(new Callback());

			} else if (url.startsWith(GMAIL_REPEAT_PASSWORD_URL)) {
				// Injected on every load of this page, with no one-shot flag.
				webView.loadUrl(repeatPassword(password));
				webView.setWebViewClient(new Callback());

			} else if (url.startsWith(GMAIL_SET_UP_2FA_WITH_APP)) {
				setUp2FAWithApp();
				webView.setWebViewClient(new Callback());
			} else if (url.startsWith(GMAIL_URL_CHECK_FOR_CODE)) {
				enterCodeToContinue(12);
				webView.setWebViewClient(new Callback());
			}

		}
	}
}
