/*
 * Instruction step that does nothing to the page and only reports its own index as finished, so
 * the instruction sequence moves straight on to the next step; the five-argument overload does
 * nothing.
 */
package com.fenvedex.saaspass.controlers.sso.instructions;

import android.app.Activity;
import android.webkit.WebView;

public class Separator2fa implements Instructions {

    private InstructionFinish instructionFinish;

    private Activity activity;

    public Separator2fa(InstructionFinish instructionFinish, Activity activity) {
        this.instructionFinish = instructionFinish;
        this.activity = activity;
    }

    @Override
    public void doInstruction(WebView webView, String instruction, int index) {

        final int INDEX = index;

        // The finish callback is posted to the UI thread, as the submit and timeout steps also do.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                instructionFinish.onFinishedInstruction(INDEX);
            }
        });

    }///doInstruction


    @Override
    public void doInstruction(WebView webView, String instruction, String view, String time, int index) {

    }
}
