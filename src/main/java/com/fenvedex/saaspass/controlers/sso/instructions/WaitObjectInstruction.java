/*
 * Instruction step that hands the waiting over to page script. It fills a raw JavaScript template
 * with the instruction, the next instruction number and the bridge name, and loads the result into
 * the WebView. The script then calls back through the @JavascriptInterface methods either to
 * advance or to repeat a step. For those calls to arrive, this object has to be registered on the
 * WebView under JS_INTERFACE.
 */
package com.fenvedex.saaspass.controlers.sso.instructions;

import android.app.Activity;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.fenvedex.saaspass.R;
import com.fenvedex.saaspass.controlers.Engine;

public class WaitObjectInstruction implements Instructions {

    private InstructionFinish instructionFinish;
    private Activity activity;
    public static final String JS_INTERFACE = "INSTRUCTION";

    public WaitObjectInstruction(InstructionFinish instructionFinish, Activity activity) {
        this.instructionFinish = instructionFinish;
        this.activity = activity;
    }

    @Override
    public void doInstruction(final WebView webView, String instruction, int instructionNum) {

        //Save the instruction number in local variable
        final int INSTRUCTION_NO = instructionNum + 1;
        String inst = instruction;

        String raw = Engine.getInstance().readRaw(activity.getApplicationContext(), R.raw.execute_instruction_generic);

        // The template receives three arguments. For example, instructionNum 3 passes 4, so the
        // script reports back the number of the following step.
        final String executeInstruction = String.format(raw, inst, INSTRUCTION_NO, JS_INTERFACE);

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                webView.loadUrl(executeInstruction);
            }
        });

    }

    @Override
    public void doInstruction(WebView webView, String instruction, String view, String time, int index) {

    }


    /**
     * JavaScript bridge calls arrive on a background thread, not the UI thread, and the number
     * given by the script is passed on unchanged.
     */
    @JavascriptInterface
    public void executeNextInstruction(final int INSTRUCTION_NO) {

        instructionFinish.onFinishedInstruction(INSTRUCTION_NO);

    }///executeNextInstruction


    /**
     * The script calls this instead of executeNextInstruction when the step should be run again.
     */
    @JavascriptInterface
    public void repeatMethod(final int INSTRUCTION_NO) {

        instructionFinish.onRepeatInstruction(INSTRUCTION_NO);

    }///repeatMethod

}
