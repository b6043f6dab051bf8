/*
 * Runs an automated sign-up flow inside a WebView: the page script calls the @JavascriptInterface
 * methods sendSecretKey, showLoadingDialog and showEnterPinDialog, and the native side answers by
 * showing a bottom progress dialog, an error dialog or a code-entry dialog, and by injecting
 * formatted raw-resource scripts back through webView.loadUrl. Shared state steers the flow:
 * requestTimeouted ends it, and after that every entry point only dismisses dialogs; messageSend
 * arms a wait for an SMS code. The constructor registers the SMS receiver, each loading step
 * restarts a timeout, and a verification code from either the SMS or manual entry reaches the page
 * through insertCode.
 */
package com.fenvedex.saaspass.helpers;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.fenvedex.saaspass.R;
import com.fenvedex.saaspass.controlers.Connection;
import com.fenvedex.saaspass.controlers.Engine;
import com.fenvedex.saaspass.dialogs.ErrorDialog;
import com.fenvedex.saaspass.interfaces.AmazonAuthenticatorInterface;
import com.fenvedex.saaspass.util.Constant;

public class JavaScriptInterfaceAmazon implements AmazonAuthenticatorInterface {

    private final Activity activity;
    private final Connection con;
    private final WebView webView;
    private final String username;
    private final String password;
    private final String serviceName;
    private final String serviceUrl;
    private String mobileNumber;
    /**
     * Set to true by runLoading's timeout and by the cancel button of either dialog, and nothing
     * here sets it back to false, so one instance serves one attempt; while true, page callbacks
     * only tear dialogs down and onSMSReceived returns at once.
     */
    private boolean requestTimeouted = false;

    private IncomingSms smsReceiver;
    private Dialog loadDialog;
    private AlertDialog alertDialog;

    /**
     * The page script passes these integers: 0 to 4 and 8 end the flow with an error dialog in
     * showEnterPinDialog, while 5, 6, 9 and 10 pick the progress text in showLoadingDialog; 7 is
     * not defined.
     */
    public static final int ADDING_AMAZON_TOO_MANY_TIMES = 0;
    public static final int DIALOG_WRONG_CREDENTIALS = 1;
    public static final int DIALOG_PROVIDE_MOBILE_NUMBER = 2;
    public static final int DIALOG_WRONG_MOBILE_NUMBER = 3;
    public static final int DIALOG_ERROR_TRY_MANUAL = 4;
    public static final int DIALOG_ADDING_AMAZON_AUTHENTICATOR_TXT = 5;
    public static final int DIALOG_CODE_GENERATION_TXT = 6;
    public static final int DIALOG_CODE_REQURED_TXT = 8;
    public static final int DIALOG_SET_BACKUP_PHONE_TXT = 9;
    public static final int DIALOG_CONTINUE_VERIFICATION_TXT = 10;

    public static final String SECRET_KEY = "SECRET_KEY";

    /**
     * Static, so it holds the URI built by the most recent checkOtpValidation of any instance;
     * getOtpaouth returns "" until one has run.
     */
    private static String otpaouth = "";
    /**
     * False until the first showOtherDialog call starts the SMS wait; after that, runMessage opens
     * manual entry and onSMSReceived is allowed to inject a code.
     */
    private boolean messageSend = false;
    /**
     * Milliseconds to wait for the SMS before manual entry is offered, so 10 seconds.
     */
    private final int messageTimeout = 10000;
    /**
     * Two handlers keep the SMS wait and the overall timeout separately cancellable, so that
     * removeCallbacks on one leaves the other pending.
     */
    private final Handler handMessage = new Handler();
    private final Handler handLoading = new Handler();;

    public static String getOtpaouth() {
        return otpaouth;
    }

    @SuppressWarnings({ "ResourceType", "deprecation" })
    public JavaScriptInterfaceAmazon(final Activity activity, WebView webView, String username, String password,
            String serviceName, String serviceUrl , String mobileNumber) {

        this.activity = activity;
        this.webView = webView;
        this.username = username;
        this.password = password;
        this.serviceUrl = serviceUrl;
        this.serviceName = serviceName;
        this.mobileNumber = mobileNumber;
        requestTimeouted = false;

        con = new Connection(activity);
        smsReceiver = new IncomingSms(this);
        // The receiver stays registered until unregisterReceiver runs, whether that comes from a
        // cancel button, from error types 2 and 4, or from a caller.
        activity.registerReceiver(smsReceiver, new IntentFilter("android.provider.Telephony.SMS_RECEIVED"));

        messageSend = false;
    }

    @JavascriptInterface
    public final void sendSecretKey(String secretKey){

        // Called by the page on the WebView's bridge thread; after a timeout or cancel the key is
        // ignored and only the progress dialog is closed.
        if (requestTimeouted) {
            hideLoadingDialog();
        } else {
            secretKey = secretKey.replace(" ", "");
            checkOtpValidation(secretKey, serviceName, username, serviceUrl, password);
        }
    }

    private void checkOtpValidation(String secretKey, String serviceName , String username , String serviceUrl, String password) {

        otpaouth = "otpauth://totp/" + serviceName + ":" + username +
                "?secret=" + secretKey.replace(" ", "") + "&issuer=" + serviceName;

        final String result = Engine.getInstance().getOTPAuth(otpaouth);

        // A null or empty result from Engine.getOTPAuth injects nothing, and the page gets no
        // answer.
        if (null != result && result.length() > 0) {

            // The raw script is a format string: the first %s takes the Engine result and the
            // second takes the literal label.
            final String javascript = String.format(Engine.getInstance().readRaw(
                    activity, R.raw.amazon_secret_key_script) , result , "Amazon");
            // WebView must be touched on the UI thread, and this method is reached from the bridge
            // thread through sendSecretKey.
            activity.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    webView.loadUrl(javascript);
                }
            });
        }
    }

    @JavascriptInterface
    public void showLoadingDialog(int innerType) {

        if (requestTimeouted) {
            if (alertDialog != null) {
                alertDialog.dismiss();
            }
            hideLoadingDialog();
        } else {

            // Each progress step cancels the pending timeout and posts a new one, so only one
            // runLoading is ever queued and the deadline counts from the latest step.
            handLoading.removeCallbacks(runLoading);
            handLoading.postDelayed(runLoading,
                    Constant.AutoParingConnectionTimeout);

            // Values outside these four cases still restart the timeout but leave the dialog text
            // unchanged.
            switch (innerType) {
            case DIALOG_ADDING_AMAZON_AUTHENTICATOR_TXT:
                showLoadingDialogStr(activity.getString(
                        R.string.ADDING_AUTHENTICATOR_TXT, serviceName));
                break;
            case DIALOG_CODE_GENERATION_TXT:
                showLoadingDialogStr(activity.getString(R.string.CODE_GENERATION_TXT));
                break;
            case DIALOG_SET_BACKUP_PHONE_TXT:
                showLoadingDialogStr(activity.getString(R.string.DIALOG_SET_BACKUP_PHONE));
                break;
            case DIALOG_CONTINUE_VERIFICATION_TXT:
                showLoadingDialogStr(activity.getString(R.string.DIALOG_CONTINUE_VERIFICATION));
            }
        }
    }

    /**
     * Shows or refreshes the single progress dialog; it returns after only tearing dialogs down if
     * the flow has ended or the activity is finishing.
     */
    public void showLoadingDialogStr(final String str) {
        final Activity activity = this.activity;

        if ((requestTimeouted) || activity.isFinishing()) {
            if(alertDialog != null){
                alertDialog.dismiss();
            }
            hideLoadingDialog();
            return;
        }

        activity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                // Built once and then reused, because hideLoadingDialog only dismisses it, so
                // later steps just replace the title and message.
                if (loadDialog == null) {
                    loadDialog = new Dialog(activity);

                    loadDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    loadDialog.getWindow().setBackgroundDrawable(
                            new ColorDrawable(Color.TRANSPARENT));
                    loadDialog.setCancelable(false);
                    loadDialog.setCanceledOnTouchOutside(false);
                    loadDialog.setContentView(R.layout.progress_dialog_fb_auto_add);

                    // OnShowListener needs API level 8; on show, the window is stretched to full
                    // width, pinned to the bottom and given the slide-up animation.
                    if (Build.VERSION.SDK_INT >= 8) {
                        loadDialog.setOnShowListener(new DialogInterface.OnShowListener() {

                            @Override
                            public void onShow(DialogInterface dialog) {
                                final Window window = loadDialog.getWindow();
                                WindowManager.LayoutParams lp = loadDialog.getWindow().getAttributes();
                                lp.windowAnimations = R.style.slide_up_dialog;

                                window.setLayout(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
                                window.setGravity(Gravity.BOTTOM | Gravity.FILL_HORIZONTAL);
                            }
                        });
                    }
                }

                TextView dlgTitle = (TextView) loadDialog.findViewById(R.id.title_lbl);
                dlgTitle.setText(R.string.INFORMATION_TEXT);

                // A null string leaves the previous step's message in place.
                if (str != null) {
                    TextView textMessage = (TextView) loadDialog.findViewById(R.id.textViewRecoveryWarning);
                    textMessage.setText(str);
                }

                View buttonNo = loadDialog.findViewById(R.id.button_no);

                // The cancel button ends the whole flow rather than only the dialog:
                // requestTimeouted blocks every later callback and unregisterReceiver stops both
                // timers and the SMS receiver.
                buttonNo.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v)
                    {
                        requestTimeouted = true;
                        unregisterReceiver();
                        loadDialog.dismiss();
                    }
                });

                // The dialog is shown only when not already visible, so repeated steps update the
                // text of the open dialog.
                if (loadDialog != null && !loadDialog.isShowing()) {
                    loadDialog.show();
                }
            }
        });
    }

    /**
     * Routes the page's outcome codes on the UI thread: known failures stop the timers and show an
     * error, and any other value goes to showOtherDialog to wait for or ask for a verification
     * code.
     */
    @JavascriptInterface
    public final void showEnterPinDialog(int innerType) {

        final Activity activity = this.activity;
        if ((requestTimeouted) == true || activity.isFinishing()) {
            if(alertDialog != null){
                alertDialog.dismiss();
            }
            hideLoadingDialog();
        } else {
            final int dialogType  = innerType;
            activity.runOnUiThread(new Runnable() {

                @Override
                public void run()
                {
                    switch (dialogType) {
                        // The error cases cancel runLoading so the generic ERROR_OCCURRED dialog
                        // cannot follow the specific one; DIALOG_WRONG_CREDENTIALS leaves
                        // runMessage pending.
                        case ADDING_AMAZON_TOO_MANY_TIMES:
                            handLoading.removeCallbacks(runLoading);
                            handMessage.removeCallbacks(runMessage);
                            hideLoadingDialog();
                            ErrorDialog.getInstance(activity,
                                    activity.getString(R.string.ADDING_AUTHENTICATOR_TRIED_TOO_MANY_TIMES, serviceName));
                            break;

                        case DIALOG_WRONG_CREDENTIALS:
                            handLoading.removeCallbacks(runLoading);
                            hideLoadingDialog();
                            ErrorDialog.getInstance(activity,
                                    activity.getString(R.string.WRONG_CREDENTIALS, serviceName));
                            break;

                        // Only this case and DIALOG_ERROR_TRY_MANUAL also unregister the SMS
                        // receiver and dismiss the code dialog.
                        case DIALOG_PROVIDE_MOBILE_NUMBER:
                            handLoading.removeCallbacks(runLoading);
                            handMessage.removeCallbacks(runMessage);
                            hideLoadingDialog();
                            unregisterReceiver();
                            ErrorDialog.getInstance(activity,
                                    activity.getString(R.string.PROVIDE_MOBILE_NUMBER));
                            break;
                        case DIALOG_WRONG_MOBILE_NUMBER:
                            handLoading.removeCallbacks(runLoading);
                            handMessage.removeCallbacks(runMessage);
                            hideLoadingDialog();
                            ErrorDialog.getInstance(activity,
                                    activity.getString(R.string.AUTHENTICATOR_NUMBER_USED));
                            break;

                        case DIALOG_ERROR_TRY_MANUAL:
                            handLoading.removeCallbacks(runLoading);
                            handMessage.removeCallbacks(runMessage);
                            hideLoadingDialog();
                            unregisterReceiver();
                            ErrorDialog.getInstance(activity,
                                    activity.getString(R.string.AUTHENTICATOR_ERROR_USE_MANUAL_PROCESS));
                            break;

                        case DIALOG_CODE_REQURED_TXT:
                            handLoading.removeCallbacks(runLoading);
                            handMessage.removeCallbacks(runMessage);
                            hideLoadingDialog();
                            ErrorDialog.getInstance(activity,
                                    activity.getString(R.string.DIALOG_TSV_ALREADY_ENABLED));
                            break;

                        default:
                            showOtherDialog(innerType);
                    }
                }

            });
        }
    }

    /**
     * Fires when no progress step arrives within Constant.AutoParingConnectionTimeout: it ends the
     * flow, closes both dialogs and, unless the activity is finishing, shows the generic error.
     */
    private final Runnable runLoading = new Runnable()
    {
        @Override
        public void run()
        {
            requestTimeouted = true;
            hideLoadingDialog();
            if(alertDialog != null){
                alertDialog.dismiss();
            }

            final Activity activity = JavaScriptInterfaceAmazon.this.activity;
            if(activity.isFinishing()){
                return;
            }
            activity.runOnUiThread(new Runnable()
            {
                @Override
                public void run() {
                    hideLoadingDialog();
                    ErrorDialog.getInstance(activity, activity.getString(R.string.ERROR_OCCURRED));
                }
            });
        }
    };

    /**
     * Fires messageTimeout after the SMS wait begins and onSMSReceived has not cancelled it; it
     * calls showOtherDialog again with the stored type, which now takes the manual-entry branch.
     */
    private final Runnable runMessage = new Runnable()
    {
        @Override
        public void run()
        {
            if (messageSend) {
                showOtherDialog(smsReceiver.getDialogType());
            }
        }
    };

    private void showOtherDialog(int innerType) {
        final int dialogType = innerType;
        final Activity activity = this.activity;

        if (requestTimeouted || activity.isFinishing()) {
            if(alertDialog != null){
                alertDialog.dismiss();
            }

            hideLoadingDialog();
            return;
        }

        // Stored on the receiver so runMessage can replay the same type when the wait runs out.
        smsReceiver.setDialogType(dialogType);

        // First request only waits for the SMS; manual code entry is offered if it does not arrive in time
        if (!messageSend) {
            // First pass for a code request: nothing is shown, and the SMS has 10 seconds to
            // arrive.
            messageSend = true;
            handMessage.postDelayed(runMessage, messageTimeout);
        } else {
            // Second pass, reached from runMessage or from a later page request: the progress
            // dialog is replaced by a dialog for typing the code.
            hideLoadingDialog();

            View enterCodeView = LayoutInflater.from(this.activity).inflate(R.layout.dialog_fb_auto_add_enter_pin, null);

            TextView textMessage = (TextView) enterCodeView.findViewById(R.id.textViewRecoveryWarning);
            TextView dlgTitle = (TextView) enterCodeView.findViewById(R.id.title_lbl);
            dlgTitle.setText(this.activity.getString(R.string.AUTHENTICATOR_DIALOG_TITLE, serviceName));
            textMessage.setText(this.activity.getString(R.string.WRITE_CODE, serviceName));

            AlertDialog.Builder builder = new AlertDialog.Builder(this.activity);
            builder.setView(enterCodeView);
            // A code dialog still open from an earlier request is dismissed before the field is
            // overwritten, so only one is ever on screen.
            if(alertDialog != null){
                alertDialog.dismiss();
            }

            alertDialog = builder.create();
            alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            alertDialog.setCancelable(false);
            alertDialog.setCanceledOnTouchOutside(false);

            if (Build.VERSION.SDK_INT >= 8) {
                alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {

                    @Override
                    public void onShow(DialogInterface dialog) {
                        final Window window = alertDialog.getWindow();
                        WindowManager.LayoutParams lp = alertDialog.getWindow().getAttributes();
                        lp.windowAnimations = R.style.slide_up_dialog;

                        window.setLayout(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
                        window.setGravity(Gravity.BOTTOM | Gravity.FILL_HORIZONTAL);
                    }
                });
            }

            activity.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    alertDialog.show();
                    final EditText userInput = (EditText) alertDialog.findViewById(R.id.editCode);

                    userInput.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v)
                        {

                            if (v == userInput){
                                Drawable d =  activity.getResources().getDrawable(R.drawable.sp_edit_text_selector);
                                userInput.setBackgroundDrawable(d);
                            }
                        }
                    });

                    alertDialog.findViewById(R.id.btnOk).setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v)
                        {
                            String code = userInput.getText().toString();

                            // An empty field only switches to the validation background and keeps
                            // the dialog open.
                            if (userInput.getText().toString().length() == 0) {
                                Drawable d =  activity.getResources().getDrawable(R.drawable.validation_edit_text);
                                userInput.setBackgroundDrawable(d);
                            } else {
                                // Integer.valueOf accepts only int-range numbers: "123456" is sent
                                // and the dialog closes, while "12ab" or "9999999999" throws,
                                // clears the field and keeps the dialog up.
                                Integer codeInt = null;
                                try {
                                    codeInt = Integer.valueOf(code);
                                } catch (NumberFormatException ex) {
                                }
                                if (code.length() > 0 && codeInt != null) {
                                    insertCode(dialogType,code);
                                    alertDialog.dismiss();
                                } else {
                                    userInput.setText("");
                                    alertDialog.show();
                                }
                            }
                        }
                    });

                    // Cancels in the same way as the progress dialog's button, ending the flow for
                    // this instance.
                    alertDialog.findViewById(R.id.button_no).setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v)
                        {
                            requestTimeouted = true;
                            unregisterReceiver();
                            alertDialog.cancel();
                        }
                    });
                }
            });
        }
    }

    /**
     * Formats the code into the raw verification script as its first %s, with the label as the
     * second, and runs it in the page.
     */
    private void insertCode(int dialogType, String code){

        final String javascript = String.format(Engine.getInstance().readRaw(
                    activity.getApplicationContext(), R.raw.amazon_enter_verification_code) , code, "Amazon");

            webView.loadUrl(javascript);

    }

    /**
     * Full teardown: it stops the SMS receiver, both pending runnables and both dialogs.
     */
    public void unregisterReceiver() {

        // A second call, for example a cancel after error type 2, makes
        // Activity.unregisterReceiver throw IllegalArgumentException, which is logged instead of
        // propagated.
        try {
            activity.unregisterReceiver(smsReceiver);
        } catch (IllegalArgumentException e) {
            Log.e("JavaScriptInterface" , "The receiver is not registered", e);
        }
        handMessage.removeCallbacks(runMessage);
        handLoading.removeCallbacks(runLoading);

        hideLoadingDialog();
        if(alertDialog != null){
            alertDialog.dismiss();
        }
    }

    /**
     * Callback through AmazonAuthenticatorInterface that delivers the dialog type and code read
     * from an SMS.
     */
    @Override
    public void onSMSReceived(int dialogType, String code) {

        if (requestTimeouted) {
            return;
        }

        // Uses the same int-range check as manual entry, so a code that is not numeric or does not
        // fit in an int is dropped and the 10-second wait keeps running.
        try {
            Integer.valueOf(code);
        } catch (NumberFormatException ex) {
            return;
        }

        // A usable code cancels the pending runMessage, so the manual-entry dialog is not opened.
        handMessage.removeCallbacks(runMessage);

        // A code that arrives before showOtherDialog has armed the wait is not injected.
        if (messageSend) {
            insertCode(dialogType, code);
        }
    }

    /**
     * Dismisses without clearing the field, so the same dialog object is shown again by the next
     * showLoadingDialogStr.
     */
    public void hideLoadingDialog() {
        if (loadDialog != null) {
            loadDialog.dismiss();
        }
    }
}
