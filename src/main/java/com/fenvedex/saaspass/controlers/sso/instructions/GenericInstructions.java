/*
 * Drives the generic credential-filling login in the WebView and also acts as the JavaScript
 * bridge for it. doInstruction stores the OTP in Engine, fills the smart_algoritam_sso raw script
 * with the escaped user name and password, the step index and the INSTRUCTIONS name, and loads it.
 * Once an instance is registered under that name, page JavaScript can call the methods marked
 * @JavascriptInterface. executeNextInstruction reads the OTP back from Engine to run the OTP
 * script, while onFinished and captchaFoundAlert hand the step index to the InstructionFinish
 * callback.
 */
package com.fenvedex.saaspass.controlers.sso.instructions;

import android.app.Activity;
import android.os.Handler;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.fenvedex.saaspass.R;
import com.fenvedex.saaspass.controlers.Engine;
import com.fenvedex.saaspass.dialogs.ErrorDialog;

public class GenericInstructions implements Instructions {

    public static final String JS_INTERFACE = "INSTRUCTIONS";
    private InstructionFinish instructionCallback;
    private Activity activity;
    /**
     * Set only by the three-argument constructor; executeNextInstruction loads its script into
     * this view rather than into the view passed to doInstruction.
     */
    private WebView webView;

    public GenericInstructions(InstructionFinish instructionCallback,
            Activity activity) {
        this.activity = activity;
        this.instructionCallback = instructionCallback;
    }
    
    public GenericInstructions(InstructionFinish instructionCallback,
            Activity activity, WebView webView) {
        this.activity = activity;
        this.instructionCallback = instructionCallback;
        this.webView = webView;
    }

    @Override
    public void doInstruction(final WebView view, final String userName,
            final String password, final String userOtp, int lastInstructionIndex) {
        // Stored in the Engine singleton before loading, so a later executeNextInstruction call on
        // any instance can read the OTP back.
        Engine.getInstance().setOtpAuth(userOtp);

        final String executeInstruction = String.format(Engine.getInstance()
                .readRaw(activity.getApplicationContext(), R.raw.smart_algoritam_sso),
                escapeJs(userName), escapeJs(password), lastInstructionIndex, JS_INTERFACE);

        activity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                view.loadUrl(executeInstruction);
            }
        });
    }
    
    @JavascriptInterface
    public void executeNextInstruction(final int index) {
        Handler handler = new Handler();
        // Waits 5000 ms, then fills the OTP script with the stored OTP and the next index (index 3
        // gives 4); if no OTP is stored, nothing runs.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (Engine.getInstance().getOtpAuth() != null) {
                    final String executeInstruction = String.format(Engine.getInstance()
                            .readRaw(activity.getApplicationContext(), R.raw.generic_sso_authenticators),
                            Engine.getInstance().getOtpAuth(), index + 1, JS_INTERFACE);

                    activity.runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            webView.loadUrl(executeInstruction);
                        }
                    });
                }
            }
        }, 5000);
    }
    
    @JavascriptInterface
    public void onFinished(int index) {
        instructionCallback.onFinishedInstruction(index);
    }
    
    
    
    @JavascriptInterface
    public void captchaFoundAlert(final int index) {
    	String message = "We are sorry but SAASPASS found captcha. Please solved it and click the login button.";
        ErrorDialog.getInstance(activity, message);
        // The index is still reported as finished, so the sequence moves on once the dialog is
        // shown.
        instructionCallback.onFinishedInstruction(index);
    }

    @Override
    public void doInstruction(WebView view, String userName, int lastInstructionIndex) {
    }

    private static String escapeJs(String value) {
        if (value == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder(value.length());
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')) {
                sb.append(c);
            } else {
                sb.append(String.format("\\u%04x", (int) c));
            }
        }
        return sb.toString();
    }

}
