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

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber.PhoneNumber;
import com.fenvedex.saaspass.R;
import com.fenvedex.saaspass.controlers.Connection;
import com.fenvedex.saaspass.controlers.Engine;
import com.fenvedex.saaspass.enums.LoginType;
import com.fenvedex.saaspass.enums.RequestType;

/**
 * Walks a WebView through Amazon sign-in, adding a backup mobile number and enabling two-step
 * verification with an authenticator. The URL of each finished page selects the next script to
 * inject.
 */
public class AmazonAuthenticatorAutoAdd extends MainAutoAdd {

    private static final String LOGIN_URL = "https://www.amazon.com/ap/signin";
    private static final String URL_AFTER_LOGIN = "https://www.amazon.com/?_encoding";
    private static final String URL_OTP_AFTER_LOGIN = "https://www.amazon.com/gp/yourstore/home?ie";
    private static final String CHECK_PHONE_EXISTING_URL = "https://www.amazon.com/ap/cnep?_encoding=UTF8&openid.assoc_handle=usflex&openid.claimed_id=http%3A%2F%2Fspecs.openid.net%2Fauth%2F2.0%2Fidentifier_select&openid.identity=http%3A%2F%2Fspecs.openid.net%2Fauth%2F2.0%2Fidentifier_select&openid.mode=checkid_setup&openid.ns=http%3A%2F%2Fspecs.openid.net%2Fauth%2F2.0&openid.ns.pape=http%3A%2F%2Fspecs.openid.net%2Fextensions%2Fpape%2F1.0&openid.pape.max_auth_age=0&openid.return_to=https%3A%2F%2Fwww.amazon.com%2Fgp%2Fcss%2Fhomepage.html%3Fie%3DUTF8%26ref_%3Dya_cnep";
    private static final String ADD_MOBILE_NUMBER_URL = "https://www.amazon.com/ap/profile/mobilephone?appActionToken";
    private static final String ADD_VERIFICATION_CODE_MOBILE_NUM = "https://www.amazon.com/ap/pv?forceMobileLayout";
    private static final String ADD_PASSWORD_URL = "https://www.amazon.com/ap/cnep?action";
    private static final String SUCCESS_ADD_PHONE_URL = "https://www.amazon.com/ap/cnep?ie";
    private static final String FA_URL = "https://www.amazon.com/a/settings/approval/setup/register";
    private static final String ENABLE_TWO_STEP_URL = "https://www.amazon.com/a/settings/approval/setup/howto";
    private static final String OTP_REQUIRED_URL = "https://www.amazon.com/ap/mfa?ie=";
    private static final String ERROR_MOB_PHONE_URL = "https://www.amazon.com/ap/profile/mobilephone";


    public static final String JS_INTERFACE_NAME = "Amazon";
    private final Activity activity;
    private final WebView webView;


    private String username;
    private String password;
    private String serviceName;
    private String serviceUrl;
    private String mobileNumber;
    private boolean isWrongCredentials;
    /**
     * Limits the greeting-link click to the first time serviceUrl finishes loading.
     */
    private int counter = 0;
    private Handler handler = new Handler();
    private JavaScriptInterfaceAmazon jsInterface;

    public AmazonAuthenticatorAutoAdd(Activity activity, WebView webView) {
        this.activity = activity;
        this.webView = webView;
    }

    public final void login(String username, String password, String serviceName, String serviceUrl, String mobileNumber) {
        this.username = username;
        this.password = password;
        this.serviceName = serviceName;
        this.serviceUrl = serviceUrl;
        this.mobileNumber = mobileNumber;
        // Reset so that a new login call runs the login script on the sign-in page again.
        isWrongCredentials = false;
        counter = 0;
        init();
    }

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface", "JavascriptInterface"})
    private void init() {
        jsInterface = new JavaScriptInterfaceAmazon(activity, webView, username, password, serviceName, serviceUrl, mobileNumber);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.addJavascriptInterface(jsInterface, JS_INTERFACE_NAME);
        webView.getSettings().setDomStorageEnabled(true);
        webView.setWebViewClient(new Callback());
        CookieSyncManager.createInstance(activity);
        CookieManager.getInstance().removeAllCookie();
        jsInterface.showLoadingDialog(5);

        webView.clearCache(true);
        WebSettings webSettings = webView.getSettings();
        webSettings.setSaveFormData(false);
        // Starts at serviceUrl, not the sign-in page. On first load Callback clicks the greeting
        // link to reach sign-in.
        webView.loadUrl(serviceUrl);

        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            webSettings.setSavePassword(false);
        }
        webView.setWebViewClient(new Callback());
    }

    @Override
    public void unregisterReceiver() {
        // jsInterface is set only in init, so calling this before login throws
        // NullPointerException.
        jsInterface.unregisterReceiver();
    }


    /*
    Enter username and password + login
     */
    private String loginScript(String username, String password) {
        String format = Engine.getInstance().readRaw(this.activity.getApplicationContext(), R.raw.amazon_login_script);
        return String.format(format, escapeJs(username), escapeJs(password), JS_INTERFACE_NAME);
    }

    /*
    encode a value for use inside a JavaScript string literal of a javascript: url
     */
    private static String escapeJs(String value) {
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

    /*
      check if phone number which is associated with saaspass
      is already associated with this amazon account
     */
    private void checkIfPhoneExist() {
        String format = Engine.getInstance().readRaw(this.activity.getApplicationContext(), R.raw.amazon_check_phone);
        String url = String.format(format,
                JS_INTERFACE_NAME, this.mobileNumber);
        webView.loadUrl(url);
    }

    /*
    after finished during the same sign in (so if entered password on username and password they won't need to enter
     here again) add authentication and press "continue"
     */
    private void startTFA() {
        String format = Engine.getInstance()
                .readRaw(this.activity.getApplicationContext(), R.raw.amazon_choose_auth_app);
        String url = String.format(format, JS_INTERFACE_NAME);
        webView.loadUrl(url);
    }

    /*
     add backup phone number
     */
    private void addBackUpMobileDevice(String mobileNumber) {
        if (mobileNumber != null && mobileNumber.length() > 0) {
            PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
            int kindleCountryCodeNumber = 0;
            try {
                PhoneNumber phoneNumber;
                // With an empty default region, only numbers written with a leading '+' parse.
                // Otherwise the exception is logged and the country code stays 0.
                phoneNumber = phoneUtil.parse(mobileNumber, "");
                kindleCountryCodeNumber = phoneNumber.getCountryCode();
            } catch (NumberParseException e) {
                System.err.println("NumberParseException was thrown: " + e.toString());
            }

            String kindleCountryCode = "+" + Integer.toString(kindleCountryCodeNumber);
            // The local part is whatever follows "+" and the country code. Example: "+12025550123"
            // gives "+1" and "2025550123". If parsing failed, the prefix is "+0" and the first two
            // characters are dropped.
            String kindleMobileNum = mobileNumber.substring(kindleCountryCode.length(), mobileNumber.length());
            String format = Engine.getInstance()
                    .readRaw(this.activity.getApplicationContext(), R.raw.amazon_add_mobile_num);
            String js = String.format(format, kindleCountryCode, kindleMobileNum, JS_INTERFACE_NAME);
            webView.loadUrl(js);
        }
    }

     /*
      JavaScript attempt to enter the password after entering the verification code
     */
    private void enterPasswordScript(String password) {
        String format = Engine.getInstance()
                .readRaw(this.activity.getApplicationContext(), R.raw.amazon_enter_password);
        String js = String.format(format, escapeJs(password), JS_INTERFACE_NAME);
        webView.loadUrl(js);
    }

    /*
      check if the credentials were incorrect(this is triggered when the amazon url is the current login url)
     */
    private void checkCredentials() {
        String format = Engine.getInstance()
                .readRaw(this.activity.getApplicationContext(), R.raw.amazon_check_credentials);
        String url = String.format(format, JS_INTERFACE_NAME);
        webView.loadUrl(url);
    }

    /**
     * Same call as unregisterReceiver, with the same need for init to have run first.
     */
    public void unregisterSMSReceiver() {
        jsInterface.unregisterReceiver();
    }

    /*
    a callback for the webView used to load page between steps
    based on the URL & click events the js scripts are injected
     */
    private class Callback extends WebViewClient {
        @Override
        public void onPageFinished(final WebView view, String url) {
            super.onPageFinished(view, url);

            // Only the first finish of serviceUrl clicks the link. Later loads of the same URL
            // fall through to the checks below.
            if (url.equals(serviceUrl) && counter == 0) { // not logged in, click the greeting link to open sign in
                webView.loadUrl("javascript:document.getElementById('nav-logobar-greeting').click();");
                webView.setWebViewClient(new Callback());
                counter = counter + 1;
                return;
            } else if (url.equals(LOGIN_URL)) { //wrong credential message
                // The bare sign-in URL, with no query, is treated as a failed sign-in. The flag
                // stops the prefix branch below from submitting the same credentials again, and it
                // stays set until the next login call.
                isWrongCredentials = true;
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        checkCredentials();
                    }
                }, 1000);
            }
            // Must come after the exact-match check above, which may have set isWrongCredentials
            // for this same URL.
            if (url.startsWith(LOGIN_URL) && !isWrongCredentials) { //enter username and password
                webView.loadUrl(loginScript(username, password));
                webView.setWebViewClient(new Callback());
            } else if (url.startsWith(URL_AFTER_LOGIN) || url.startsWith(URL_OTP_AFTER_LOGIN)) {
                //check if phone number associated with saaspass is already existing
                webView.loadUrl(CHECK_PHONE_EXISTING_URL);
                webView.setWebViewClient(new Callback());
            } else if (url.equals(CHECK_PHONE_EXISTING_URL)) {//check if phone number associated with saaspass is already existing after moving to the CHECK_PHONE_EXISTING_URL back- we will know if number exist in profile details
                checkIfPhoneExist();
                webView.setWebViewClient(new Callback());
            } else if (url.startsWith(ADD_MOBILE_NUMBER_URL)) { // after clicking on add new mobile number - inject js script
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        addBackUpMobileDevice(mobileNumber);
                    }
                }, 3000);
            }
            // A separate if, so it can run for the same page in addition to a branch above.
            if (url.startsWith(ADD_VERIFICATION_CODE_MOBILE_NUM)) { //after js script ran, verification code should be added-start sms listener
                jsInterface.showEnterPinDialog(-1);
            }
            // A new chain, checked independently of the branches above.
            if (url.startsWith(ADD_PASSWORD_URL)) { //phone added successfully and now should enter password - inject js script
                enterPasswordScript(password);
                webView.setWebViewClient(new Callback());
            } else if (url.startsWith(SUCCESS_ADD_PHONE_URL)) {
                webView.loadUrl(FA_URL); //  enable two step authentication
                webView.setWebViewClient(new Callback());
            } else if (url.equals(FA_URL)) { //  enable two step authentication, choose authenticator +
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The radio click and startTFA are two separate loadUrl calls made one
                        // after the other in the same delayed run.
                        String js = "javascript:document.getElementsByClassName('a-icon a-accordion-radio a-icon-radio-inactive')[0].click();";
                        webView.loadUrl(js);
                        startTFA();
                    }

                }, 1000);
                webView.setWebViewClient(new Callback());
            } else if (url.startsWith(OTP_REQUIRED_URL)) { //two step authentication otp - injected after selecting the two steps authentication
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        jsInterface.showEnterPinDialog(8);
                    }
                }, 3000);
                webView.setWebViewClient(new Callback());
            } else if (url.equals(ERROR_MOB_PHONE_URL)) { // error entering phone number (phone number is already used sms not received)
                jsInterface.showEnterPinDialog(3);
            }

            // Final step. The SMS receiver is unregistered and the service is sent to the server
            // with the value of JavaScriptInterfaceAmazon.getOtpaouth() and the account data.
            if (url.equals(ENABLE_TWO_STEP_URL)) {// authenticator added, send service data to server
                jsInterface.hideLoadingDialog();
                Engine.getInstance().getDetailPublicServices(activity.getApplicationContext(), serviceName);
                unregisterSMSReceiver();
                Connection con = new Connection(activity);
                con.setWebView(webView);
                con.showDialog(RequestType.AMAZON_AUTHENTICATOR_ADD);
                con.execute(RequestType.AMAZON_AUTHENTICATOR_ADD.toString(), username, null, serviceName,
                        JavaScriptInterfaceAmazon.getOtpaouth(), LoginType.AUTHENTICATOR.toString(), serviceUrl, password, "1");
            }
        }
    }


}
