package com.fenvedex.saaspass.helpers;

import android.annotation.SuppressLint;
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

/**
 * Drives a WebView through the AWS sign-in and security-credential pages. Each time a page
 * finishes loading, the next script, read from a raw resource, is injected.
 */
public class AWSAuthenticatorAutoAdd extends MainAutoAdd {

    public final static String AWS_LOGIN_URL = "https://www.amazon.com/ap/signin?openid.assoc_handle"; //aws will login to amazon(same login elements)
    private final static String AWS_SECURITY_URL = "https://console.aws.amazon.com/iam/home?region=us-west-2#security_credential";
    public final static String AWS_WRONG_CREDENTIAL_OR_TFA_ENABLED = "https://www.amazon.com/ap/signin/"; // if redirect to this url credentials are incorrect or tfa is enabled

    public final static String JS_INTERFACE_NAME = "AMAZON";

    private final Activity activity;
    private final WebView webView;

    private String username;
    private String password;
    private String serviceName;
    private String serviceUrl;

    private final Handler loginHand = new Handler();
    private JavaScriptInterfaceAWS jsInterface;
    private boolean isLogin = false;

    public AWSAuthenticatorAutoAdd(Activity activity, WebView webView) {
        this.activity = activity;
        this.webView = webView;
    }

    public final void login(String username, String password, String serviceName, String serviceUrl) {
        this.username = username;
        this.password = password;
        this.serviceName = serviceName;
        this.serviceUrl = serviceUrl;
        init();
    }

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    private void init() {
        // The scripts below are formatted with JS_INTERFACE_NAME, so they call back into this
        // object under that name.
        jsInterface = new JavaScriptInterfaceAWS(activity, webView, username, password, serviceName, serviceUrl);
        //clear all data and set all properties
        webView.getSettings().setJavaScriptEnabled(true);
        webView.addJavascriptInterface(jsInterface, JS_INTERFACE_NAME);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setUserAgentString("Mozilla/5.0 (Windows NT 6.1; WOW64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/43.0.2357.124 Safari/537.36");
        webView.setWebViewClient(new Callback());
        CookieSyncManager.createInstance(activity);
        // Cookies are cleared so the flow starts signed out and always passes through the sign-in
        // page.
        CookieManager.getInstance().removeAllCookie();
        jsInterface.showLoadingDialog(1);
        webView.clearCache(true);

        WebSettings webSettings = webView.getSettings();
        webSettings.setSaveFormData(false);
        // Callback handles whichever sign-in or security page this load ends on.
        webView.loadUrl(AWS_SECURITY_URL);

        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            webSettings.setSavePassword(false);
        }
        // This replaces the client set above with a fresh Callback. Each injected step below swaps
        // in a new one too.
        webView.setWebViewClient(new Callback());
    }

    //AWS login script
    private String loginScript(String username, String password) {
        // Set before the script runs, so the security page starts TFA only after a login attempt.
        isLogin = true;
        String format = Engine.getInstance().readRaw(this.activity.getApplicationContext(), R.raw.aws_login_script);
        return String.format(format, escapeJs(username), escapeJs(password), JS_INTERFACE_NAME);
    }

    //encode a value for use inside a JavaScript string literal of a javascript: url
    private static String escapeJs(String value) {
        // Null passes through, and String.format then inserts the text "null" into the script.
        if (value == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder(value.length());
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            if (c < 128 && Character.isLetterOrDigit(c)) {
                sb.append(c);
            } else {
                sb.append(String.format("\\u%04x", (int) c));
            }
        }
        return sb.toString();
    }

    //enter url with js script
    private void startTFA() {
        String format = Engine.getInstance().readRaw(this.activity.getApplicationContext(), R.raw.aws_start_tfa);
        String url = String.format(format,
                JS_INTERFACE_NAME);
        webView.loadUrl(url);
    }

    //check if there is a checkbox about tfa if there is tfa is already enabled if not start add tfa
    private void checkForCredential() {
        String format = Engine.getInstance().readRaw(this.activity.getApplicationContext(), R.raw.check_credential);
        String url = String.format(format,
                JS_INTERFACE_NAME);
        webView.loadUrl(url);
    }

    //not needed in aws
    @Override
    public void unregisterReceiver() {
    }

    private class Callback extends WebViewClient {

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);

            // The three URL prefixes do not overlap, so at most one branch runs per finished page.
            if (url.startsWith(AWS_LOGIN_URL)) {
                //login
                webView.loadUrl(loginScript(username, password));
                webView.setWebViewClient(new Callback());
            } else if (url.startsWith(AWS_SECURITY_URL) && isLogin) {
                //logged in start tfa
                startTFA();
                webView.setWebViewClient(new Callback());
            } else if (url.startsWith(AWS_WRONG_CREDENTIAL_OR_TFA_ENABLED)) {
                //if login is not success (user entered wrong login details), there is an already enabled two step authentication
                // or the aws home page changed (one of our elements wasn't found)
                checkForCredential();
                webView.setWebViewClient(new Callback());
            }
        }
    }
}
