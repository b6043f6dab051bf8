/*
 * Runs one OTP-filling step of the sign-in sequence. It fills the generic_sso_authenticators raw
 * script with the given string, the step index and the INSTRUCTIONS interface name, and loads the
 * result into the WebView as a URL on the UI thread. It then reports the step finished at once,
 * without waiting for the script.
 */
package com.fenvedex.saaspass.controlers.sso.instructions;

import android.app.Activity;
import android.webkit.WebView;

import com.fenvedex.saaspass.R;
import com.fenvedex.saaspass.controlers.Engine;

public class AutoPopulateOtp implements Instructions {

    private InstructionFinish instructionCallback;
    private Activity activity;
    public static final String JS_INTERFACE = "INSTRUCTIONS";

    public AutoPopulateOtp(InstructionFinish instructionCallback, Activity activity) {
        this.activity = activity;
        this.instructionCallback = instructionCallback;
    }

    @Override
    public void doInstruction(final WebView view, final String url, int lastInstructionIndex) {
        // Null or empty input does nothing and sends no callback, so the caller's sequence stops
        // at this step.
        if (url == null || url.equals("") || url.length() <= 0) {
            return;
        }
        final int index = lastInstructionIndex;

        final String executeInstruction = String.format(
                             Engine.getInstance().readRaw(activity.getApplicationContext(), R.raw.generic_sso_authenticators), url, lastInstructionIndex, JS_INTERFACE
                            );

        activity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                view.loadUrl(executeInstruction);
                instructionCallback.onFinishedInstruction(index);
            }
        });
    }

    @Override
    public void doInstruction(WebView view, String url, String userName, String passowrd, int lastInstructionIndex) {
    }

}
