/*
 * Instruction step that waits: the instruction text is a delay in milliseconds, and once it passes
 * the index is reported finished on the UI thread. The WebView is unused, and the five-argument
 * overload does nothing.
 */
package com.fenvedex.saaspass.controlers.sso.instructions;

import android.app.Activity;
import android.os.Handler;
import android.webkit.WebView;

public class TimeOutInstruction implements Instructions {

    private InstructionFinish instructionFinish;

    private Activity activity;

    public TimeOutInstruction(InstructionFinish instructionFinish, Activity activity) {
        this.instructionFinish = instructionFinish;
        this.activity = activity;
    }

    @Override
    public void doInstruction(WebView webView, String instruction, int index) {

        final int INDEX = index;

        // A non-numeric text throws NumberFormatException; for example "1500" gives a 1.5 second
        // wait.
        long l = Long.parseLong(instruction);

        // new Handler() binds to the calling thread's Looper, so this must be called on a thread
        // that has one.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                TimeOutInstruction.this.activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        instructionFinish.onFinishedInstruction(INDEX);
                    }
                });
            }
        }, l);

    }


    @Override
    public void doInstruction(WebView webView, String instruction, String view, String time, int index) {

    }
}
