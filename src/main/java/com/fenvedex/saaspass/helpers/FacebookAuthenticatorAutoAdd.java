/*
 * Drives the mobile Facebook site in a supplied WebView to set up login approvals and read a
 * code-generator secret for the account. init() clears cookies and cache, registers a
 * JavaScriptInterface as FB and opens the SMS settings page. From then on, Callback inspects each
 * finished URL. Approval steps are clicked through or ask for a code, and phone-acquire pages fill
 * in the mobile number. Every other page goes to getSecretKeyAfterVerifiedPhone, which logs in,
 * re-enters the password, extracts the secret, handles checkpoints from the checkpoint cookie, or
 * finally sends an FB_AUTHENTICATOR_ADD request through Connection.
 */
package com.fenvedex.saaspass.helpers;

import android.app.Activity;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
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

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import org.json.JSONException;
import org.json.JSONObject;

public class FacebookAuthenticatorAutoAdd extends MainAutoAdd {
	Activity activity;
	WebView webView;
	String username, password;
	String mobileNumber;
	boolean logoutChecked;
	public static final String FB_URL_GENERATE_QR_CODE = "https://m.facebook.com/settings/security/code_gen?error=0&other_device=1";
	public static final String FB_PASSWORD_AUTHENTICATION = "https://m.facebook.com/password/reauth/?next=";
	public static String FB_INIT_URL = "https://m.facebook.com/login.php?next=https%3A%2F%2Fm.facebook.com%2Fphoneacquire%2F%3Fsource%3Dloginappr";
	public static String FB_URL_SET_MOBILE_NUMBER = "https://m.facebook.com/phoneacquire/?source=loginappr";
	public static String FB_LOGEDIN_AFTER_SMS_VERIFICATION = "https://m.facebook.com/settings/security/?_rdr";
	public static String FB_PINCODE_VERIFY_PHONE = "https://m.facebook.com/phoneacquire/";
	public static String FB_URL_CHECK_FOR_CODE = "https://m.facebook.com/checkpoint/";
	public static String FB_AFTER_WRONG_CODE = "https://m.facebook.com/login/checkpoint/";
	public static String FB_CHECK_PHONE_IF_EXISTS = "https://m.facebook.com/settings/sms/";
	public static String FB_CURRENT_NUMBER_CONFIRMATION = "https://m.facebook.com/settings/security/approvals?approvals_step=enter_code";
	public static String FB_LOGIN_APPROVAL = "https://m.facebook.com/settings/security/approvals?approvals_step=phone";
	public static String FB_LOGIN_APPROVAL_FINISH = "https://m.facebook.com/settings/security/approvals?approvals_step=finish";
	JavaScriptInterface jsInterface;
	public static final String JS_INTERFACE_NAME = "FB";
	String serviceName, serviceUrl;

	public FacebookAuthenticatorAutoAdd(Activity activity, WebView webView) {
		this.activity = activity;
		this.webView = webView;
	}

	public void setMobileNumber(String mobileNumber) {
		this.mobileNumber = mobileNumber;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getPassword() {
		return password;
	}

	public String getUsername() {
		return username;
	}

	public String getMobileNumber() {
		return mobileNumber;
	}

	/**
	 * Must run first, because jsInterface is created only in init() and both unregisterReceiver()
	 * and unregisterSMSReceiver() dereference it.
	 */
	public void login(String username, String password, String mobileNumber,
			String serviceName, String serviceUrl) {
		this.username = username;
		this.password = password;
		this.mobileNumber = mobileNumber;
		this.logoutChecked = false;
		this.serviceName = serviceName;
		this.serviceUrl = serviceUrl;
		init();

	}

	private void init() {
		jsInterface = new JavaScriptInterface(activity, webView, username,
				password, serviceName, serviceUrl, mobileNumber);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setDomStorageEnabled(true);
		webView.addJavascriptInterface(jsInterface, JS_INTERFACE_NAME);
		webView.setWebViewClient(new Callback());
		jsInterface
				.showLoadingDialog(10);
		CookieSyncManager.createInstance(activity);
		CookieManager.getInstance().removeAllCookie();
		webView.clearCache(true);
		WebSettings setting = webView.getSettings();
		setting.setSaveFormData(false);

		webView.loadUrl(FB_CHECK_PHONE_IF_EXISTS);
		if (Build.VERSION.SDK_INT <= 18) {
			setting.setSavePassword(false);
		}
		webView.setWebViewClient(new Callback());

	}

	@Override
	public void unregisterReceiver() {
		jsInterface.unregisterReceiver();
	}

	void getSecretKeyAfterVerifiedPhone(String url) {
		if (isLogedIn(url)) {
			Log.d("FacebookAuthenticatorAutoAdd", "Loged IN");
			if (passwordRequieredForCodeGeneration(url)) {
				Log.d("FacebookAuthenticatorAutoAdd", "Auth Requiered");

				// Facebook asks for the password again here, so the reauth template is filled with
				// the escaped stored password.
				webView.loadUrl(passwordAuthScript(password));
				webView.setWebViewClient(new Callback());
			} else if (codeGenerated(url)) {
				jsInterface
						.showLoadingDialog(11);
				Log.d("FacebookAuthenticatorAutoAdd", "Code Generated");
				// On the code generator page, loading dialog 11 is shown and the secret-key script
				// runs with the FB interface name filled in.
				webView.loadUrl(sendSecretKeyScript());
				webView.setWebViewClient(new Callback());

			} else if (isCodeRequested(url) || isWrongCodeWritten(url)) {
				codeRequestedLogic(url);
			}

			else if (url.startsWith(FB_LOGEDIN_AFTER_SMS_VERIFICATION)) {
				// Reaching security settings after SMS verification ends the flow. The SMS
				// receiver is released, and FB_AUTHENTICATOR_ADD is sent with the username, a null
				// second argument, the service name, the value of
				// JavaScriptInterface.getOtpaouth(), the AUTHENTICATOR login type, the service
				// URL, the password and "1".
				Engine.getInstance().getDetailPublicServices(
						activity.getApplicationContext(), this.serviceName);
				jsInterface.hideLoadingDialog();
				unregisterSMSReceiver();

				Connection connection = new Connection(activity);
				connection.showDialog(RequestType.FB_AUTHENTICATOR_ADD);
				connection.execute(RequestType.FB_AUTHENTICATOR_ADD.toString(), username,
						null, this.serviceName, JavaScriptInterface.getOtpaouth(),
						LoginType.AUTHENTICATOR.toString(), this.serviceUrl,
						password, "1");

			} else if (loginAttemptFailed(url)) {

				// wrong username/password
				webView.loadUrl(enterCodeScript(-2));
				webView.setWebViewClient(new Callback());
			} else {
				Log.d("FacebookAuthenticatorAutoAdd", "Check cases...");
				webView.loadUrl(enterCodeScript(-1));
				webView.setWebViewClient(new Callback());
			}

		} else {
			Uri uri = Uri.parse(url);
			String msgTwo = uri.getQueryParameter("error");
			if (loginAttemptFailed(url)) {

				// wrong username/password
				webView.loadUrl(enterCodeScript(-2));
				webView.setWebViewClient(new Callback());
			}

			else {
				Log.d("FacebookAuthenticatorAutoAdd", "Try to login");
				// Any other not-logged-in page gets the login template filled with the escaped
				// username and password.
				webView.loadUrl(loginScript(username, password));
				webView.setWebViewClient(new Callback());
			}

		}
	}

	/**
	 * Chooses by the step stored in the checkpoint cookie. "15" shows code case 2; "21", "23", "4"
	 * and "5" click the u_0_0 element; anything else, including no cookie, shows case -1. Each
	 * comparison re-reads and re-parses the cookies.
	 */
	void codeRequestedLogic(String url) {
		if ("15".equals(getCookieCheckpointStep())) {
			webView.loadUrl(enterCodeScript(2));
			webView.setWebViewClient(new Callback());

		} else if ("21".equals(getCookieCheckpointStep())
				|| "23".equals(getCookieCheckpointStep())
				|| "4".equals(getCookieCheckpointStep())
				|| "5".equals(getCookieCheckpointStep())) {
			webView.loadUrl("javascript: document.getElementById('u_0_0').click();");
			webView.setWebViewClient(new Callback());
		} else {
			webView.loadUrl(enterCodeScript(-1));
			webView.setWebViewClient(new Callback());
		}
	}

	boolean isLogedIn(String url) {
		if (url.startsWith("https://m.facebook.com/login.php?next=")) {
			return false;
		}
		return true;
	}

	boolean isLoginApprovalMobileVerification(String url) {
		if (url.startsWith(FB_PINCODE_VERIFY_PHONE)) {
			return true;
		}
		return false;
	}

	void verifyMobileNumber(String url, String mobileNumber) {

		webView.loadUrl(mobileVerificationScript(mobileNumber));
		webView.setWebViewClient(new Callback());
	}

	/**
	 * Template arguments in order are the escaped password, the literal FB (equal to
	 * JS_INTERFACE_NAME) and the escaped mobile number.
	 */
	String mobileVerificationScript(String mobileNumber) {
		String mobileVerificationScript = String.format(Engine.getInstance()
				.readRaw(activity.getApplicationContext(),
						R.raw.fb_mobile_veerification_script), escapeJs(password), "FB",
				escapeJs(mobileNumber));
		return mobileVerificationScript;
	}

	String checkIfThereIsMobileNumber() {
		String mobileVerificationScript = String.format(Engine.getInstance()
				.readRaw(activity.getApplicationContext(),
						R.raw.fb_chech_if_phone_exists_script), JS_INTERFACE_NAME);
		return mobileVerificationScript;
	}

	/**
	 * True only for URLs starting with login/?li that carry an error or e query parameter,
	 * whatever its value; login/?li=x alone gives false.
	 */
	boolean loginAttemptFailed(String url) {
		boolean isTrue = false;
		if (url.startsWith("https://m.facebook.com/login/?li")) {
			Uri uri = Uri.parse(url);
			String msg = uri.getQueryParameter("error");
			String msgTwo = uri.getQueryParameter("e");
			if (msg != null || msgTwo != null) {
				isTrue = true;
			}
		}
		return isTrue;
	}

	/**
	 * Uses contains rather than startsWith; login/checkpoint/ does not contain this path and is
	 * caught by isWrongCodeWritten instead.
	 */
	boolean isCodeRequested(String url) {
		if (url.contains(FB_URL_CHECK_FOR_CODE)) {
			return true;
		}
		return false;
	}

	boolean isWrongCodeWritten(String url) {
		if (url.contains(FB_AFTER_WRONG_CODE)) {
			return true;
		}

		return false;
	}

	boolean codeGenerated(String url) {
		return url
				.startsWith("https://m.facebook.com/settings/security/code_gen?error=0&other_device=1");
	}

	boolean passwordRequieredForCodeGeneration(String url) {
		if (url.startsWith("https://m.facebook.com/password/reauth/?next=")) {
			return true;
		}
		return false;
	}

	String sendSecretKeyScript() {
		String secretKeyScript = String.format(
				Engine.getInstance().readRaw(activity.getApplicationContext(),
						R.raw.fb_send_secret_key_script), JS_INTERFACE_NAME);
		return secretKeyScript;
	}

	/**
	 * Fills the dialog template with the interface name and the case number as text. Callers pass
	 * -2 for a failed login, -1 for an unrecognised page, 2 for checkpoint step 15 and 7 for
	 * confirming the current number.
	 */
	String enterCodeScript(int caseCode) {
		String issueType = String.format(Engine.getInstance().readRaw(activity
				.getApplicationContext(),
				R.raw.fb_enter_code_dialog_show_script), JS_INTERFACE_NAME,
				String.valueOf(caseCode));
		return issueType;
	}

	String loginScript(String username, String password) {
		String loginScript = String.format(Engine.getInstance().readRaw(
				activity.getApplicationContext(), R.raw.fb_login_script),
				escapeJs(username), escapeJs(password));
		return loginScript;
	}

	static String escapeJs(String value) {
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

	String passwordAuthScript(String password) {
		String passwordAuthScript = String.format(Engine.getInstance()
				.readRaw(activity.getApplicationContext(),
						R.raw.fb_password_authentication), escapeJs(password));
		return passwordAuthScript;
	}

	String logoutScript() {
		String logoutScript = Engine.getInstance().readRaw(
				activity.getApplicationContext(), R.raw.fb_logout_script);
		return logoutScript;
	}

	/**
	 * Scans the cookies of the WebView's current URL, splitting on semicolons and each entry at
	 * its first '=', so values containing '=' stay whole and an entry without '=' gets an empty
	 * value. For checkpoint=%7B%22step%22%3A%2215%22%7D the value decodes to {"step":"15"} and
	 * "15" is returned. A value that fails to decode or parse is logged and the scan continues;
	 * the result is null if there are no cookies or no checkpoint entry.
	 */
	String getCookieCheckpointStep() {
		String checkpointStep = null;
		CookieSyncManager.createInstance(activity);
		String cookies = CookieManager.getInstance()
				.getCookie(webView.getUrl());
		if (cookies == null) {
			return null;
		}
		for (String element : cookies.toString().split("[;]")) {
			String temp = element.split("=", 2)[0];
			String value = element.contains("=") ? element.split("=", 2)[1] : "";
			if (temp.replace(" ", "").equals("checkpoint")) {
				try {
					checkpointStep = new JSONObject(
							URLDecoder.decode(value, "UTF-8")).getString("step");
					break;
				} catch (UnsupportedEncodingException | JSONException e) {
					e.printStackTrace();
				}
			}
		}
		return checkpointStep;
	}

	String getCookieState() {
		String state = null;
		CookieSyncManager.createInstance(activity);
		String cookies = CookieManager.getInstance()
				.getCookie(webView.getUrl());
		for (String element : cookies.toString().split("[;]")) {
			String temp = element.split("=")[0];
			String value = element.split("=")[1];
			if (temp.replace(" ", "").equals("x-referer")) {
				try {
					state = Uri.parse(URLDecoder.decode(value, "UTF-8"))
							.getQueryParameter("state");
					break;
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
		}
		return state;
	}

	/**
	 * Prefix tests run in this order. FB_URL_SET_MOBILE_NUMBER must stay ahead of
	 * isLoginApprovalMobileVerification, because phoneacquire/?source=loginappr also starts with
	 * FB_PINCODE_VERIFY_PHONE. With no mobile number, that page shows PIN dialog -4, while other
	 * phoneacquire pages fall through to getSecretKeyAfterVerifiedPhone.
	 */
	private class Callback extends WebViewClient {

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			if (url.startsWith(FB_LOGIN_APPROVAL)) {
				jsInterface
						.showLoadingDialog(13);
				webView.loadUrl("javascript: document.getElementsByName('confirm_begin')[0].click()");
				webView.setWebViewClient(new Callback());
			} else if (url.startsWith(FB_CURRENT_NUMBER_CONFIRMATION)) {
				webView.loadUrl(enterCodeScript(7));
				webView.setWebViewClient(new Callback());
			}

			else if (url.startsWith(FB_LOGIN_APPROVAL_FINISH)) {
				// The finish step clicks confirm_finish and, unlike the other branches, leaves the
				// current client in place.
				webView.loadUrl("javascript: document.getElementsByName('confirm_finish')[0].click();    ");

			}

			else if (url.startsWith(FB_URL_SET_MOBILE_NUMBER)) {
				if (mobileNumber != null) {
					verifyMobileNumber(url, mobileNumber);
				} else {
					jsInterface.showEnterPinDialog(-4);
				}
			}

			else if (url.startsWith(FB_CHECK_PHONE_IF_EXISTS)) {
				// This is the entry page opened by init(); it runs the phone-exists check script,
				// which receives the interface name.
				webView.loadUrl(checkIfThereIsMobileNumber());
				webView.setWebViewClient(new Callback());
			}

			else if (isLoginApprovalMobileVerification(url)) {
				if (mobileNumber != null) {
					verifyMobileNumber(url, mobileNumber);
				} else {
					getSecretKeyAfterVerifiedPhone(url);

				}
			} else {
				getSecretKeyAfterVerifiedPhone(url);
			}

		}
	}

	/**
	 * Releases the same receiver as unregisterReceiver(); it is called when the flow reaches the
	 * post-SMS settings page.
	 */
	public void unregisterSMSReceiver() {
		jsInterface.unregisterReceiver();
	}
}
