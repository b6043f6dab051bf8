/*
 * Drives a WebView through adding an Evernote two-step authenticator: page scripts call the
 * @JavascriptInterface methods, and this class answers by loading raw script templates back into
 * the same WebView with the user's codes or numbers filled in. The secret key read from the page
 * becomes an otpauth URI kept in a static field, and makeConnection later sends it with the
 * credentials through Connection. Loading messages, error dialogs and code-entry dialogs are shown
 * on the UI thread, guarded by one overall timeout and one delayed SMS wait. An SMS receiver
 * registered in the constructor can fill in verification codes, and once requestTimeouted is set
 * every entry point just closes dialogs and returns.
 */
package com.fenvedex.saaspass.helpers;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnShowListener;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Handler;
import android.text.InputFilter;
import android.text.InputType;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.fenvedex.saaspass.R;
import com.fenvedex.saaspass.controlers.Connection;
import com.fenvedex.saaspass.controlers.Engine;
import com.fenvedex.saaspass.dialogs.ErrorDialog;
import com.fenvedex.saaspass.dialogs.SuccessDialog;
import com.fenvedex.saaspass.dialogs.toasts.AuthenticatorAddedShow;
import com.fenvedex.saaspass.enums.LoginType;
import com.fenvedex.saaspass.enums.RequestType;
import com.fenvedex.saaspass.interfaces.EvernoteAuthenticatorInterface;
import com.fenvedex.saaspass.util.Constant;

/**
 * Page scripts reach the bridge methods on a WebView background thread, which is why dialog work
 * and loadUrl calls are wrapped in runOnUiThread.
 */
public class JavaScriptIntefaceEvernote implements EvernoteAuthenticatorInterface {

    /**
     * Loaded into the WebView when the user cancels the loading dialog, so the page session is
     * signed out as the flow stops.
     */
    public static final String EVERNOTE_LOGOUT_URL = "https://www.evernote.com/Logout.action";
    /**
     * Positive IDs 1 to 6 and 14 are outcomes handled by showDialogType; 10 to 13 pick the text of
     * the loading dialog in showLoadingDialog.
     */
    public static final int DIALOG_WRONG_CREDENTIALS = 1;
    public static final int DIALOG_CONTINUE_VERIFICATION = 2;
    public static final int DIALOG_PROVIDE_MOBILE_NUMBER = 3;
    public static final int DIALOG_ERROR = 5;
    public static final int DIALOG_AUTH_SUCCESS_ADDED = 6;
    public static final int DIALOG_ADDING_EVERNOTE_AUTHENTICATOR_TXT = 10;
    public static final int DIALOG_CODE_GENERATION_TXT = 11;
    public static final int DIALOG_SET_BACKUP_PHONE_TXT = 12;
    public static final int DIALOG_CONTINUE_VERIFICATION_TXT = 13;
    public static final int DIALOG_CODE_REQURED_TXT = 14;
    /**
     * Negative IDs name the input dialogs built by showOtherDialog; the same value is passed to
     * insertCode to pick which script template receives the typed or received code.
     */
    public static final int DIALOG_ENTER_VERIFICATION_CODE = -1;
    public static final int DIALOG_ENTER_EMAIL_CODE = -2;
    public static final int DIALOG_ENTER_BACKUP_PHONE_NUMBER = -3;
    public static final int DIALOG_ENTER_BACKUP_VERIFICATION_CODE = -4;
    /**
     * Static, so it outlives the instance: checkOtpValidation writes the otpauth URI here and
     * makeConnection reads it, so the key must be captured before the page asks for the
     * connection.
     */
    private static String otpaouth = "";
    private final Activity activity;
    private final WebView webView;
    private final String mobileNumber;
    private final String username;
    private final String password;
    private final String serviceName;
    private final String serviceUrl;
    private final Connection con;
    /**
     * Registered in the constructor and unregistered by unregisterReceiver; it reports codes back
     * through onSMSReceived and holds the dialog type set in showOtherDialog.
     */
    private final IncomingSms smsReceiver;
    /**
     * Milliseconds, so the verification-code dialog is held back for 10 seconds while an SMS may
     * still arrive.
     */
    private final int messageTimeout = 10000;
    /**
     * handLoading carries the overall timeout runLoading and handMessage carries the SMS wait
     * runMessage; unregisterReceiver and the error outcomes cancel both.
     */
    private final Handler handLoading = new Handler();
    private final Handler handMessage = new Handler();
    private final Runnable runMessage = new Runnable() {

        @Override
        public void run() {
            // Runs when no SMS came within messageTimeout; by then messageSend is true, so
            // showOtherDialog shows the manual entry dialog instead of waiting again.
            showOtherDialog(smsReceiver.getDialogType(), "");
        }
    };
    private final Runnable runLoading = new Runnable() {

        @Override
        public void run() {
            // Latches the timeout first so any later call from the page is stopped by the guard at
            // each entry point.
            requestTimeouted = true;
            hideLoadingDialog();
            if (alertDialog != null) {
                alertDialog.dismiss();
            }
            final Activity activity = JavaScriptIntefaceEvernote.this.activity;
            // The error is only reported while the activity is still live; a finishing activity
            // just gets its dialogs closed above.
            if (activity.isFinishing()) {
                return;
            }
            activity.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    hideLoadingDialog();
                    ErrorDialog.getInstance(activity, activity.getString(R.string.ERROR_OCCURRED));
                }
            });
        }
    };
    /**
     * Country prefix such as +44 stored by returnCountryCode and used as the hint in the backup
     * phone number dialog.
     */
    private String prefix;
    /**
     * The current code-entry dialog, replaced on each showOtherDialog call; loadDialog below is
     * created once and reused for every loading message.
     */
    private AlertDialog alertDialog;
    private Dialog loadDialog;
    /**
     * Becomes true on the first verification-code request and stays true; requestTimeouted below
     * is a one-way latch set by the timeout or a cancel button and never cleared after
     * construction.
     */
    private boolean messageSend = false;
    private boolean requestTimeouted;

    /**
     * The receiver registration here is balanced by unregisterReceiver, which makeConnection and
     * the cancel paths call.
     */
    JavaScriptIntefaceEvernote(Activity activity, WebView webView, String username, String password, String serviceName, String serviceUrl, String mobileNumber) {
        this.activity = activity;
        this.webView = webView;
        this.username = username;
        this.mobileNumber = mobileNumber;
        this.password = password;
        this.serviceName = serviceName;
        this.serviceUrl = serviceUrl;
        this.con = new Connection(activity);
        smsReceiver = new IncomingSms(this);
        // register SMS receiver
        activity.registerReceiver(smsReceiver, new IntentFilter("android.provider.Telephony.SMS_RECEIVED"));
        messageSend = false;
        requestTimeouted = false;
    }

    /**
     * Called by page script with text taken from the page; only text starting with a strong tag is
     * treated as the secret key, and nothing happens after the latch.
     */
    @JavascriptInterface
    public final void makeToast(String message) {
        if (requestTimeouted) {
            if (alertDialog != null) {
                alertDialog.dismiss();
            }
            hideLoadingDialog();
            return;
        }
        message = message.trim();
        if (message.startsWith("<strong>")) {
            // Keeps the 16 characters that follow the 8-character strong tag, indexes 8 through
            // 23, then strips spaces before building the URI.
            message = message.substring(8, 24);
            checkOtpValidation(message.replace(" ", ""), serviceName, username, serviceUrl, password);
        }
    }

    private void checkOtpValidation(String otpKey, String serviceName, String userName, String serviceUrl, String encodedPassword) {

        String headerOtpErrorString = "otpauth://totp/";
        String otpKeyfull = headerOtpErrorString
                + serviceName + ":" + userName + "?secret=" + otpKey.replace(" ", "") + "&issuer=" + serviceName;

        otpaouth = otpKeyfull;

        // Engine converts the URI; a null or empty result stops here, so no script is sent, though
        // otpaouth already holds the URI for makeConnection.
        String otpKeyEncoded = Engine.getInstance().getOTPAuth(otpaouth);
        if (otpKeyEncoded == null || otpKeyEncoded.length() <= 0) {
            return;
        }

        // The raw template is filled by String.format with the encoded key and the tag EVERNOTE,
        // in that order.
        final String javascript = String.format(
                Engine.getInstance().readRaw(activity.getApplicationContext(), R.raw.evernote_put_secretkye),
                otpKeyEncoded, "EVERNOTE");

        // loadUrl has to run on the UI thread, while this method is reached from the JavaScript
        // bridge thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                webView.loadUrl(javascript);
            }
        });
    }

    /**
     * Final step called by page script: clears the SMS receiver, timers and dialogs, then sends
     * the add-authenticator request with the stored otpauth URI and the credentials.
     */
    @JavascriptInterface
    public final void makeConnection() {
        unregisterReceiver();
        hideLoadingDialog();
        Engine.getInstance().getDetailPublicServices(activity.getApplicationContext(), serviceName);
        // The Connection gets the WebView and shows its own progress dialog, which
        // hideLoadingDialog also closes.
        con.setWebView(webView);
        con.showDialog(RequestType.AUTHENTICATOR_EVERNOTE_ADD);
        con.execute(RequestType.AUTHENTICATOR_EVERNOTE_ADD.toString(), username, null, serviceName, otpaouth, LoginType.AUTHENTICATOR.name(), serviceUrl, password, "1");
    }

    @JavascriptInterface
    public final void showLoadingDialog(int id) {
        // IDs outside 10 to 13 show nothing; after the latch every ID only closes dialogs.
        if (requestTimeouted) {
            if (alertDialog != null) {
                alertDialog.dismiss();
            }
            hideLoadingDialog();
            return;
        }
        switch (id) {
            case DIALOG_ADDING_EVERNOTE_AUTHENTICATOR_TXT:
                // The service name is upper-cased into the formatted string, e.g. Evernote becomes
                // EVERNOTE.
                showLoadingDialogStr(activity.getString(R.string.ADDING_AUTHENTICATOR_TXT, serviceName.toUpperCase()));
                break;
            case DIALOG_CODE_GENERATION_TXT:
                showLoadingDialogStr(activity.getString(R.string.CODE_GENERATION_TXT));
                break;
            case DIALOG_SET_BACKUP_PHONE_TXT:
                showLoadingDialogStr(activity.getString(R.string.DIALOG_SET_BACKUP_PHONE));
                break;
            case DIALOG_CONTINUE_VERIFICATION_TXT:
                showLoadingDialogStr(activity.getString(R.string.DIALOG_CONTINUE_VERIFICATION));
                break;
        }
    }

    /**
     * Shows or updates the bottom-anchored loading dialog and restarts the overall timeout on each
     * call, so the timeout counts from the latest step the page reports.
     */
    public final void showLoadingDialogStr(final String message) {
        final Activity activity = this.activity;
        if (requestTimeouted || activity.isFinishing()) {
            if (alertDialog != null) {
                alertDialog.dismiss();
            }
            hideLoadingDialog();
            return;
        }

        activity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                // Built only once; later calls just change its text and re-arm the timeout.
                if (loadDialog == null) {
                    loadDialog = new Dialog(activity);
                    loadDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    loadDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    loadDialog.setCancelable(false);
                    loadDialog.setCanceledOnTouchOutside(false);

                    loadDialog.setContentView(R.layout.progress_dialog_fb_auto_add);
                    // setOnShowListener exists from API level 8, hence the guard.
                    if (Build.VERSION.SDK_INT >= 8) {
                        loadDialog.setOnShowListener(new OnShowListener() {
                            @Override
                            public void onShow(DialogInterface dialog) {
                                // On show, the window is stretched to full width, wrapped in
                                // height, pinned to the bottom and given the slide-up animation.
                                Window window = loadDialog.getWindow();
                                // - set layout
                                loadDialog.getWindow().getAttributes().windowAnimations = R.style.slide_up_dialog;

                                window.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                                window.setGravity(Gravity.BOTTOM | Gravity.FILL_HORIZONTAL);
                            }
                        });
                    }
                }
                TextView title = (TextView) loadDialog.findViewById(R.id.title_lbl);
                title.setText(R.string.INFORMATION_TEXT);
                if (message != null) {
                    TextView textInfo = (TextView) loadDialog.findViewById(R.id.textViewRecoveryWarning);
                    textInfo.setText(message);
                }
                // The listener is set again on every call, replacing the previous one.
                loadDialog.findViewById(R.id.button_no).setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Cancelling latches requestTimeouted, signs the page out through the
                        // logout URL and tears down the receiver and timers.
                        requestTimeouted = true;
                        webView.loadUrl(EVERNOTE_LOGOUT_URL);
                        unregisterReceiver();
                        loadDialog.dismiss();
                    }
                });
                if (loadDialog != null && !loadDialog.isShowing()) {
                    loadDialog.show();
                }
                // Removing before posting leaves only one timeout pending; its delay is
                // Constant.AutoParingConnectionTimeout.
                handLoading.removeCallbacks(runLoading);
                handLoading.postDelayed(runLoading, Constant.AutoParingConnectionTimeout);
            }
        });
    }

    @JavascriptInterface
    public final void showDialogType(final int id, final String code) {
        final Activity activity = this.activity;
        if (requestTimeouted || activity.isFinishing()) {
            if (alertDialog != null) {
                alertDialog.dismiss();
            }
            hideLoadingDialog();
            return;
        }

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                switch (id) {
                    case DIALOG_CONTINUE_VERIFICATION:
                        // Here code carries the country code text from the page, forwarded to
                        // returnCountryCode.
                        returnCountryCode(code);
                        break;
                    case DIALOG_WRONG_CREDENTIALS:
                        // Error outcomes stop both timers and the loading dialog before reporting,
                        // so the timeout error does not follow this one.
                        handLoading.removeCallbacks(runLoading);
                        handMessage.removeCallbacks(runMessage);
                        hideLoadingDialog();
                        ErrorDialog.getInstance(activity, activity.getString(R.string.WRONG_CREDENTIALS, serviceName));
                        break;
                    case DIALOG_ERROR:
                        handLoading.removeCallbacks(runLoading);
                        handMessage.removeCallbacks(runMessage);
                        hideLoadingDialog();
                        ErrorDialog.getInstance(activity, activity.getString(R.string.ERROR_OCCURRED));
                        break;
                    case DIALOG_PROVIDE_MOBILE_NUMBER:
                        handLoading.removeCallbacks(runLoading);
                        handMessage.removeCallbacks(runMessage);
                        hideLoadingDialog();
                        ErrorDialog.getInstance(activity, activity.getString(R.string.PROVIDE_MOBILE_NUMBER));
                        break;
                    case DIALOG_AUTH_SUCCESS_ADDED:
                        // Success shows the authenticator that Engine currently holds.
                        SuccessDialog.getInstance(activity, activity.getString(R.string.EVERNOTE_AUTHENTICATOR_SUCCESSFULL), new AuthenticatorAddedShow(activity, Engine.getInstance().getAuthenticator()));
                        break;
                    case DIALOG_CODE_REQURED_TXT:
                        handLoading.removeCallbacks(runLoading);
                        handMessage.removeCallbacks(runMessage);
                        hideLoadingDialog();
                        ErrorDialog.getInstance(activity, activity.getString(R.string.DIALOG_TSV_ALREADY_ENABLED));
                        break;
                    case DIALOG_ENTER_EMAIL_CODE:
                    case DIALOG_ENTER_VERIFICATION_CODE:
                    case DIALOG_ENTER_BACKUP_PHONE_NUMBER:
                    case DIALOG_ENTER_BACKUP_VERIFICATION_CODE:
                    // Any other ID, including the four negative input IDs, goes to
                    // showOtherDialog.
                    default:
                        showOtherDialog(id, code);
                        break;
                }
            }
        });
    }

    /**
     * Builds and shows the code-entry dialog for the given input ID; for a phone verification code
     * the first request only starts the SMS wait.
     */
    private void showOtherDialog(int id, String code) {
        final String codeFinal = code;
        final int dialogTypeFianl = id;
        final Activity activity = this.activity;
        if (requestTimeouted || activity.isFinishing()) {
            if (alertDialog != null) {
                alertDialog.dismiss();
            }
            hideLoadingDialog();
            return;
        }

        // Tells the receiver which dialog is active so onSMSReceived gets the matching ID.
        smsReceiver.setDialogType(dialogTypeFianl);
        // wait for the SMS before asking for the code manually
        if (!messageSend && dialogTypeFianl == DIALOG_ENTER_VERIFICATION_CODE) {
            // First verification-code request: mark the wait as started and return; runMessage
            // calls back here after 10000 ms unless onSMSReceived supplies the code earlier.
            messageSend = true;
            handMessage.postDelayed(runMessage, messageTimeout);
            return;
        }
        // An email code is not awaited by SMS, so both timers are stopped and the user is asked at
        // once.
        if (dialogTypeFianl == DIALOG_ENTER_EMAIL_CODE) {
            handMessage.removeCallbacks(runMessage);
            handLoading.removeCallbacks(runLoading);
        }
        hideLoadingDialog();

        LayoutInflater layout_inflater = LayoutInflater.from(this.activity);
        View view = layout_inflater.inflate(R.layout.dialog_fb_auto_add_enter_pin, null);
        TextView edtMessage = (TextView) view.findViewById(R.id.textViewRecoveryWarning);
        final EditText editText = (EditText) view.findViewById(R.id.editCode);
        Button bntCancel = (Button) view.findViewById(R.id.button_no);
        TextView title = (TextView) view.findViewById(R.id.title_lbl);
        title.setText(this.activity.getString(R.string.EVERNOTE_DIALOG_TITLE));

        if (dialogTypeFianl == DIALOG_ENTER_EMAIL_CODE) {
            edtMessage.setText(this.activity.getString(R.string.WRITE_EVERNOTE_EMAIL_CODE, username));
            editText.setInputType(InputType.TYPE_CLASS_TEXT);
        } else if (dialogTypeFianl == DIALOG_ENTER_BACKUP_PHONE_NUMBER && codeFinal.equals("Backup")) {
            edtMessage.setText(R.string.WRITE_EVERNOTE_BACKUP_NUMBER);
            bntCancel.setText(R.string.SP_TUTORIAL_SKIP_BTN);
            editText.setHint(prefix);
            editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(this.activity.getResources().getInteger(R.integer.LENGTH_MOBILE_NUMBER_EDIT_TEXT))});
        } else {
            // All other IDs, including backup verification codes, use the generic code prompt.
            edtMessage.setText(R.string.WRITE_EVERNOTE_CODE);
        }

        // builder for dialog
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this.activity);
        alertDialogBuilder.setView(view);

        // create dialog
        if (alertDialog != null) {
            // Only one input dialog exists at a time; the previous one is closed before the field
            // is replaced.
            alertDialog.dismiss();
        }
        alertDialog = alertDialogBuilder.create();
        alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        alertDialog.setCancelable(false);
        alertDialog.setCanceledOnTouchOutside(false);
        if (Build.VERSION.SDK_INT >= 8) {
            alertDialog.setOnShowListener(new OnShowListener() {
                @Override
                public void onShow(DialogInterface dialog) {
                    Window window = alertDialog.getWindow();
                    alertDialog.getWindow().getAttributes().windowAnimations = R.style.slide_up_dialog;
                    window.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                    window.setGravity(Gravity.BOTTOM | Gravity.FILL_HORIZONTAL);
                }
            });
        }

        // Showing and wiring the buttons happen on the UI thread; the listeners look views up
        // through alertDialog after it is shown.
        activity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                // show it
                alertDialog.show();

                final EditText userInput = (EditText) alertDialog.findViewById(R.id.editCode);
                userInput.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (v == userInput) {
                            userInput.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.sp_edit_text_selector));
                        }
                    }
                });

                (alertDialog.findViewById(R.id.btnOk)).setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String editTextValue = userInput.getText().toString();
                        // Codes other than the email code need at least 6 characters, while an
                        // email code only needs to be non-empty; failing input gets the error
                        // background and the dialog stays open.
                        if (editTextValue.length() < 6 && dialogTypeFianl != DIALOG_ENTER_EMAIL_CODE) {
                            userInput.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.validation_edit_text));
                        } else {
                            if (editTextValue.length() == 0) {
                                userInput.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.validation_edit_text));
                            } else {
                                Integer number = null;
                                try {
                                    number = Integer.valueOf(editTextValue);
                                } catch (NumberFormatException ex) { // not numeric
                                }
                                // Submission goes ahead for any non-empty text, so letters in an
                                // email code are accepted as typed.
                                if (editTextValue.length() > 0 || number != null) {
                                    insertCode(dialogTypeFianl, editTextValue, codeFinal);
                                } else {
                                    userInput.setText("");
                                    alertDialog.show();
                                }
                                // The dialog closes after the value is handed to insertCode.
                                alertDialog.dismiss();
                            }
                        }
                    }
                });
                (alertDialog.findViewById(R.id.button_no)).setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // In the backup number dialog cancel means skip, loading the skip script
                        // template; in every other dialog cancel ends the whole flow through the
                        // latch.
                        if (dialogTypeFianl == DIALOG_ENTER_BACKUP_PHONE_NUMBER && codeFinal.equals("Backup")) {
                            alertDialog.dismiss();
                            String javascript = String.format(Engine.getInstance().readRaw(activity.getApplicationContext(), R.raw.evernote_skip_backup), "EVERNOTE");
                            webView.loadUrl(javascript);
                        } else {
                            requestTimeouted = true;
                            unregisterReceiver();
                            alertDialog.dismiss();
                        }
                    }
                });
            }
        });
    }

    /**
     * btnNumber is the input dialog ID; each of the four negative IDs maps to its own raw script
     * template filled with the escaped value and EVERNOTE, and other IDs load nothing.
     */
    private void insertCode(int btnNumber, String value, String code) {
        // Escaping first keeps quotes and other symbols in the value from ending the string
        // literal it is formatted into.
        value = escapeForScript(value);
        String javascript = null;
        switch (btnNumber) {
            case DIALOG_ENTER_VERIFICATION_CODE:
                javascript = String.format(Engine.getInstance().readRaw(activity.getApplicationContext(), R.raw.evernote_enter_phone_code), value, "EVERNOTE");
                webView.loadUrl(javascript);
                break;
            case DIALOG_ENTER_EMAIL_CODE:
                javascript = String.format(Engine.getInstance().readRaw(activity.getApplicationContext(), R.raw.evernote_email_code), value, "EVERNOTE");
                webView.loadUrl(javascript);
                break;
            case DIALOG_ENTER_BACKUP_PHONE_NUMBER:
                javascript = String.format(Engine.getInstance().readRaw(activity.getApplicationContext(), R.raw.evernote_set_backup_number), value, "EVERNOTE");
                webView.loadUrl(javascript);
                break;
            case DIALOG_ENTER_BACKUP_VERIFICATION_CODE:
                javascript = String.format(Engine.getInstance().readRaw(activity.getApplicationContext(), R.raw.evernote_set_backup_code), value, "EVERNOTE");
                webView.loadUrl(javascript);
        }
    }

    @JavascriptInterface
    public final void returnCountryCode(String countryCode) {
        // Non-digits are dropped and a plus is prepended, e.g. (+44) becomes +44.
        String countryInt = "+" + countryCode.replaceAll("\\D", "");
        this.prefix = countryInt;
        if (mobileNumber != null && mobileNumber.length() > 0 && mobileNumber.startsWith(countryInt)) {
            // E.g. +441234567890 with prefix +44 gives index 3, so 1234567890 is sent.
            int indexCountryPrefix = countryInt.length();

            String userNumber = escapeForScript(mobileNumber.substring(indexCountryPrefix));
            final String javascript = String.format(Engine.getInstance().readRaw(activity.getApplicationContext(), R.raw.evernote_set_phone_number), userNumber, "EVERNOTE");

            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    webView.loadUrl(javascript);
                }
            });
        } else {
            // A missing number or one with another prefix ends in the PROVIDE_MOBILE_NUMBER error
            // through showDialogType.
            showDialogType(DIALOG_PROVIDE_MOBILE_NUMBER, "");
        }
    }

    private static String escapeForScript(String value) {
        if (value == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder(value.length());
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')
                    || c == '+' || c == '-' || c == ' ') {
                sb.append(c);
            } else {
                sb.append(String.format("\\u%04x", (int) c));
            }
        }
        return sb.toString();
    }

    /**
     * Can run more than once: Android throws IllegalArgumentException for a receiver that is not
     * registered, and that is only logged; timers, loading dialog and input dialog are cleared
     * either way.
     */
    public final void unregisterReceiver() {
        try {
            activity.unregisterReceiver(smsReceiver);
        } catch (IllegalArgumentException e) {
            Log.e("JavaScriptInterface", "The receiver is not registered", e);
        }
        handMessage.removeCallbacks(runMessage);
        handLoading.removeCallbacks(runLoading);
        hideLoadingDialog();
        if (alertDialog != null) {
            alertDialog.dismiss();
        }
    }

    @Override
    public final void onSMSReceived(int dialogId, String code) {
        if (requestTimeouted) {
            return;
        }
        handMessage.removeCallbacks(runMessage);
        if (messageSend) {
            insertCode(dialogId, code, "");
            // The received code is also copied into the open dialog's field, when a dialog exists.
            if (alertDialog != null) {
                final EditText userInput = (EditText) alertDialog.findViewById(R.id.editCode);
                userInput.setText(code);
            }
        }
    }

    /**
     * Closes both the local loading dialog and the Connection's request dialog.
     */
    public final void hideLoadingDialog() {
        if (loadDialog != null) {
            loadDialog.dismiss();
        }
        con.hideDialog();
    }
}
