/*
 * Instruction step that runs its instruction text as JavaScript in the given WebView and then
 * reports the same index as finished. Both actions run on the UI thread, which WebView calls
 * require. The five-argument overload does nothing.
 */
package com.fenvedex.saaspass.controlers.sso.instructions;

import android.app.Activity;
import android.webkit.WebView;

public class SubmitInstruction implements Instructions {

    private InstructionFinish instructionFinish;

    private Activity activity;

    public SubmitInstruction(InstructionFinish instructionFinish, Activity activity) {
        this.instructionFinish = instructionFinish;
        this.activity = activity;
    }

    @Override
    public void doInstruction(WebView webView, String instruction, int index) {

        // Copies go into final locals so the anonymous Runnable can capture them.
        final WebView w = webView;
        final String i = instruction;
        final int INDEX = index;

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                w.loadUrl("javascript:" + i);
                // This fires right after loadUrl returns and does not wait for any result or page
                // change caused by the script.
                instructionFinish.onFinishedInstruction(INDEX);
            }
        });

    }///doInstruction


    @Override
    public void doInstruction(WebView webView, String instruction, String view, String time, int index) {

    }
}
