/*
 * Walks an embedded WebView through GitHub's two-factor setup pages, then sends a server request
 * once the configure page loads. login stores the credentials and service details and calls init,
 * which registers a JavaScriptInterfaceGitHub bridge, clears cookies and cache and opens the
 * two-factor intro page. After that, each finished load goes to Callback.onPageFinished, which
 * picks an action by URL prefix: it fills the login form, checks the session, clicks through the
 * intro page or injects the setup script. Scripts are raw-resource templates filled in with
 * String.format, and they read fields set by login, so login must run before any page finishes.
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
import com.fenvedex.saaspass.controlers.Connection;
import com.fenvedex.saaspass.controlers.Engine;
import com.fenvedex.saaspass.enums.LoginType;
import com.fenvedex.saaspass.enums.RequestType;

public class GitHubAuthenticatorAutoAdd extends MainAutoAdd {

	/**
	 * Name the bridge is registered under in the page; it is also formatted into each injected
	 * script so the script can call back into the bridge.
	 */
	public static final String JS_INTERFACE_NAME = "GITHUB";
	/**
	 * When a load lands on this URL, Callback sends the view back to the two-factor intro page.
	 */
	private static final String GITHUB_PUT_SECURITY_CODE_URL = "https://github.com/join";
	private static final String GITHUB_LOGIN_URL = "https://github.com/login";
	private static final String GITHUB_URL_CHECK = "https://github.com/session";
	private static final String GITHUB_SECURITY_URL = "https://github.com/settings/two_factor_authentication/intro";
	private static final String GITHUB_SECRET_URL = "https://github.com/settings/two_factor_authentication/app";
	private static final String GITHUB_TFA_SUCCESS_ENABLED_URL = "https://github.com/settings/two_factor_authentication/configure";

	private Activity activity;
	private JavaScriptInterfaceGitHub jsInterface;
	private String serviceName;
	private String serviceUrl;
	private WebView webView;
	/**
	 * Created only in login, so makeConnection depends on login having run first.
	 */
	private Connection con;
	private String username, password;

	@SuppressLint({ "SetJavaScriptEnabled", "NewApi" })
	public GitHubAuthenticatorAutoAdd(Activity activity, WebView webView) {
		this.activity = activity;
		this.webView = webView;
	}

	/**
	 * The fields must be set before init, because init passes them to the bridge and Callback
	 * reads username and password on each login-page load.
	 */
	public final void login(String user, String pass, String serviceName,String serviceUrl) {
		this.username = user;
		this.password = pass;
		this.serviceName = serviceName;
		this.serviceUrl = serviceUrl;

		con = new Connection(activity);

		init();

	}

	@SuppressWarnings("deprecation")
	@SuppressLint({ "NewApi", "SetJavaScriptEnabled" })
	private void init() {
		jsInterface = new JavaScriptInterfaceGitHub(activity, webView, username,
				password, serviceName,serviceUrl);

		// JavaScript must be on for the javascript: URLs loaded by Callback and the helper methods
		// to run.
		webView.getSettings().setJavaScriptEnabled(true);
		webView.addJavascriptInterface(jsInterface, JS_INTERFACE_NAME);
		webView.getSettings().setDomStorageEnabled(true);
		webView.setWebViewClient(new Callback());
		webView.getSettings()
				.setUserAgentString(
						"Mozilla/5.0 (Windows NT 6.1; WOW64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/43.0.2357.124 Safari/537.36");
		// Clearing cookies and then the cache before the first load means the run starts without
		// any earlier session.
		CookieSyncManager.createInstance(activity);
		CookieManager.getInstance().removeAllCookie();
		
		jsInterface
				.showLoadingDialog(1);

		webView.clearCache(true);

		WebSettings settings = webView.getSettings();
		settings.setSaveFormData(false);
		// The only explicit navigation; every later step is started from Callback.
		webView.loadUrl(GITHUB_SECURITY_URL);

		if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN_MR2) {
			settings.setSavePassword(false);
		}
		webView.setWebViewClient(new Callback());
	}

	@Override
	public void unregisterReceiver() {
		// nothing to unregister

	}

	/**
	 * The template is a format string with three %s slots, filled in order with the escaped
	 * username, the escaped password and the bridge name; a literal percent sign in it would have
	 * to be written %%.
	 */
	private String loginScript(String user, String pass) {
		String js = Engine.getInstance().readRaw(
				activity.getApplicationContext(), R.raw.github_login_script);

		return String.format(js, escapeJs(user), escapeJs(pass), JS_INTERFACE_NAME);
	}

	/**
	 * Rewrites a value so it can sit inside a quoted JavaScript string literal, e.g. it's becomes
	 * it\'s and a<b becomes a\x3cb; a percent sign becomes \x25 so it is not read as a URL escape
	 * when loaded as a javascript: URL. Null gives null.
	 */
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

	private void startTwoStepVerification(WebView webView) {
		String js = Engine.getInstance().readRaw(
				activity.getApplicationContext(), R.raw.github_start_tfa);

		js = String.format(js, JS_INTERFACE_NAME);
		webView.loadUrl(js);
	}


	/**
	 * Make a server connection to add the GitHub authenticator
	 */

	private void makeConnection() {

		// The loading dialog is hidden before Connection shows its own request dialog.
		jsInterface.hideLoadingDialog();
		Engine.getInstance().getDetailPublicServices(
				activity.getApplicationContext(), serviceName);

		con.setWebView(webView);

		con.showDialog(RequestType.AUTHENTICATOR_GITHUB_ADD);
		// Positions in this array are what Connection receives: request type, username, null,
		// service name, the value from getOtpaouth, login type, service URL, password and "1".
		con.execute(new String[] {
				RequestType.AUTHENTICATOR_GITHUB_ADD.toString(), username, null,
				serviceName, JavaScriptInterfaceGitHub.getOtpaouth(),
				LoginType.AUTHENTICATOR.name(), serviceUrl, password, "1" });

	}

	
	private void checkForCredential () {
		
		String js = Engine.getInstance().readRaw(
				activity.getApplicationContext(), R.raw.github_check_for_credential);

		js = String.format(js, JS_INTERFACE_NAME);
		webView.loadUrl(js);
	}
	
	private class Callback extends WebViewClient {
		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);

			// No two prefixes checked here overlap, so each finished load starts at most one
			// action.
			if (url.startsWith(GITHUB_LOGIN_URL)) {
					webView.loadUrl(loginScript(username, password));
					webView.setWebViewClient(new Callback());
			} else if (url.startsWith(GITHUB_URL_CHECK)) {
				checkForCredential();
				webView.setWebViewClient(new Callback());
			} else if (url.startsWith(GITHUB_SECURITY_URL)) {				
				// Clicks the first element with class 'btn btn-primary'; if there is none, the
				// script throws in the page and no navigation follows.
				webView.loadUrl("javascript:document.getElementsByClassName('btn btn-primary')[0].click();");
				webView.setWebViewClient(new Callback());
			} else if (url.startsWith(GITHUB_SECRET_URL) ) {
				startTwoStepVerification(webView);
			}
			// makeConnection runs on every finished load of a configure URL, not just the first.
			if (url.startsWith(GITHUB_TFA_SUCCESS_ENABLED_URL)) {
					makeConnection();
			}
			if (url.startsWith(GITHUB_PUT_SECURITY_CODE_URL)) {
				webView.loadUrl(GITHUB_SECURITY_URL);
				webView.setWebViewClient(new Callback());

			}
		}
	}
}
