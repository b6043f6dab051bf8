/*
 * Drives a WebView through Slack's web sign-in to read an authenticator secret and register it
 * with the server. login stores the credentials and calls init, which configures the WebView,
 * registers a JavaScriptInterfaceSlack bridge, clears cookies and cache and opens the sign-in
 * page. After that, Callback.onPageFinished picks the next step from each finished URL: domain
 * entry, login, 2FA check, secret capture and finally an AUTHENTICATOR_SLACK_ADD request through
 * Connection. isDomainSetup, counter and getSecretKey live in the outer class, so every Callback
 * instance shares them and they carry progress between page loads.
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
import com.fenvedex.saaspass.controlers.Connection;
import com.fenvedex.saaspass.controlers.Engine;
import com.fenvedex.saaspass.enums.LoginType;
import com.fenvedex.saaspass.enums.RequestType;

public class SlackAuthenticatorAutoAdd extends MainAutoAdd {
    /**
     * Name under which the bridge is registered and also the last argument of every formatted raw
     * script, so the scripts and the registration always use the same name.
     */
    public static final String JS_INTERFACE_NAME = "SLACK";
    private static final String LOGIN_URL = "https://slack.com/signin";
    private static final String LOGIN_TO_ACCOUNT = ".slack.com/";
    private static final String TWO_FACTOR_URL = ".slack.com/account/settings/2fa_app";
    private static final String BACKUP_MOB_NUMBER_URL = ".slack.com/account/settings/2fa_sms?";
    public static final String DILABLE_2FA = ".slack.com/account/settings#two_factor";
    private static final String URL_AFTER_LOGIN = ".slack.com/messages";
    private final Activity activity;
    private final WebView webView;
    private String username;
    private String password;
    private String serviceName;
    private String serviceUrl;
    /**
     * Set once the domain script has been injected; a later finish on the sign-in page while it is
     * true is treated as a rejected domain.
     */
    private boolean isDomainSetup = false;
    private JavaScriptInterfaceSlack jsInterface;
    /**
     * Incremented by loginScript, so zero means the login script has not yet been run on the team
     * page.
     */
    private int counter = 0;
    /**
     * Limits the secret-key script to one injection, since both the delayed runnable and a finish
     * on TWO_FACTOR_URL call getSecretKey.
     */
    private boolean getSecretKey = false;

    public SlackAuthenticatorAutoAdd(Activity activity, WebView webView) {
        this.activity = activity;
        this.webView = webView;
    }

    // method to start whole process.
    public final void login(String login, String pass, String serId, String servUrl) {
        this.username = login;
        this.password = pass;
        this.serviceName = serId;
        this.serviceUrl = servUrl;
        init();
    }

    private void init() {
        counter = 0;
        jsInterface = new JavaScriptInterfaceSlack(activity, webView, username, password, serviceName, serviceUrl);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webView.addJavascriptInterface(jsInterface, JS_INTERFACE_NAME);
        webView.getSettings().setDomStorageEnabled(true);
		webView.setWebViewClient(new SlackAuthenticatorAutoAdd.Callback());
        String UA = "Mozilla/5.0 (Windows NT 6.1; WOW64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/43.0.2357.124 Safari/537.36";
        webView.getSettings().setUserAgentString(UA);

        // Cookies and cache are cleared so the pages this flow loads reuse no earlier session
        // data.
        CookieSyncManager.createInstance(activity);
        CookieManager.getInstance().removeAllCookie();
        jsInterface.showLoadingDialog(3);
        webView.clearCache(true);
        // don't save the form data on the page.
        webSettings = webView.getSettings();
        webSettings.setSaveFormData(false);

        // loading Slack login page.
        webView.loadUrl(LOGIN_URL);

        if (Build.VERSION.SDK_INT <= 18) {
            webSettings.setSavePassword(false);
        }

        // Callback on every load of page.
        webView.setWebViewClient(new Callback());

    }

    /**
     * Uses the slack_company_name raw resource as a format string and fills it with the team
     * domain and the bridge name.
     */
    private String loadSlackDomain(String domain) {
        return String.format(Engine.getInstance().readRaw(activity.getApplicationContext(), R.raw.slack_company_name),
                domain,
                JS_INTERFACE_NAME);

    }

    /**
     * Both credentials pass through escapeJs before being formatted into slack_login_script; the
     * counter increment makes the next team-page finish run the 2FA check instead of logging in
     * again.
     */
    private String loginScript(String login, String password) {
        String html = String.format(Engine.getInstance().readRaw(activity.getApplicationContext(), R.raw.slack_login_script),
                escapeJs(login),
                escapeJs(password),
                JS_INTERFACE_NAME);
        counter++;
        return html;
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
     * Formats slack_get_secret_key with the bridge name and loads it only while the flag is still
     * false, then sets the flag.
     */
    private void getSecretKey() {
        if (!getSecretKey) {
            String html = String.format(Engine.getInstance().readRaw(activity.getApplicationContext(), R.raw.slack_get_secret_key),
                    JS_INTERFACE_NAME);
            webView.loadUrl(html);
            getSecretKey = true;
        }
    }

    /**
     * Unlike getSecretKey this has no guard, so it runs on every team-page finish once counter is
     * nonzero.
     */
    private void cheekIf2FAEnabled() {
        String cheek2FA = String.format(Engine.getInstance().readRaw(activity.getApplicationContext(), R.raw.slack_cheek_2fa),
                JS_INTERFACE_NAME);
        webView.loadUrl(cheek2FA);
    }

    @Override
    public void unregisterReceiver() {

    }

    // Webview callback on every load of webview.
    private class Callback extends WebViewClient {
        /**
         * Dispatches on the finished URL: the sign-in and SMS backup pages are matched by prefix
         * and the rest by exact equality, so a team URL with a query string or fragment falls
         * through every branch.
         */
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Back on the sign-in page after the domain was entered: the domain was rejected
            if (url.startsWith(LOGIN_URL) && isDomainSetup) {
                jsInterface.showErrorDialog(1);

                // Each branch installs a fresh Callback; progress is kept in the outer fields, so
                // the replacement loses nothing.
                webView.setWebViewClient(new Callback());
                isDomainSetup = false;
            } else if (url.startsWith(LOGIN_URL)) {
                // Sign-in page: enter the team domain
                webView.loadUrl(loadSlackDomain(serviceUrl));
                webView.setWebViewClient(new Callback());
                isDomainSetup = true;
            }
            // Team page: log in the first time, afterwards check whether 2FA is enabled
            else if (url.equals("https://" + serviceUrl + LOGIN_TO_ACCOUNT)) {
                // The first arrival submits the credentials; any later arrival runs the 2FA check.
                if (counter == 0) {
                    webView.loadUrl(loginScript(username, password));
                    webView.setWebViewClient(new Callback());
                } else {
                    cheekIf2FAEnabled();
                    webView.setWebViewClient(new Callback());
                }
            }
            // Logged in: open the 2FA app settings and read the secret key
            else if (url.equals("https://" + serviceUrl + URL_AFTER_LOGIN)) {
                // The secret is read by the delayed runnable or by the TWO_FACTOR_URL branch,
                // whichever comes first; the getSecretKey flag stops the second attempt.
                webView.loadUrl("https://" + serviceUrl + TWO_FACTOR_URL);
                // loading Secret Key after the settings page had time to load.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        getSecretKey();
                    }
                }, 7000);

                webView.setWebViewClient(new Callback());
            } else if (url.equals("https://" + serviceUrl + TWO_FACTOR_URL)) {
                getSecretKey();

                webView.setWebViewClient(new Callback());
            } else if (url.startsWith("https://" + serviceUrl + BACKUP_MOB_NUMBER_URL)) {
                // Reaching the SMS backup page starts registration: service details are fetched,
                // the view moves to the two-factor settings anchor, and the loading dialog is
                // swapped for Connection's request dialog.
                Engine.getInstance().getDetailPublicServices(activity.getApplicationContext(), serviceName);
                webView.loadUrl("https://" + serviceUrl + DILABLE_2FA);
                String serviceBaseUrl = "https://" + serviceUrl + ".slack.com";
                // make server request for adding authenticator account
                Connection connection = new Connection(activity);
                jsInterface.hideLoadingDialog();
                connection.setWebView(webView);
                connection.showDialog(RequestType.AUTHENTICATOR_SLACK_ADD);
                // The values go as one positional String array: request type, username, null,
                // service name, the otpauth value held statically by JavaScriptInterfaceSlack,
                // login type, base URL, password and "1".
                connection.execute(new String[]{
                        RequestType.AUTHENTICATOR_SLACK_ADD.toString(), username, null,
                        serviceName, JavaScriptInterfaceSlack.getOtpaouth(),
                        LoginType.AUTHENTICATOR.toString(), serviceBaseUrl,password,"1"
                });
            }
        }
    }
}
