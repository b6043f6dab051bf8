/*
 * Handles a redirect step by reporting it finished on the UI thread without touching the WebView
 * or the URL, so the caller goes straight to the next instruction; the credential overload is
 * empty.
 */
package com.fenvedex.saaspass.controlers.sso.instructions;

import android.app.Activity;
import android.webkit.WebView;

/**
 * This class handles the redirect instruction. It does not load anything itself,
 * it only calls <code>InstructionFinish#onFinishedInstruction(int)</code> 
 * on the UI thread with argument the last script index. This class implements 
 * <code>Instructions</code> and use <code>InstructionFinish</code> for having 
 * callback for executed script.  
 * @see Instructions
 */
public class RedirectInstruction implements Instructions {

	private Activity activity;
	InstructionFinish instructionFinish;
	
	/**
	 * Constructor with callback and <code> Activity</code> context.
	 * @param instructionFinish callback 
	 * @param activity context of execution 
	 */
	public RedirectInstruction(InstructionFinish instructionFinish, Activity activity) {
		this.instructionFinish = instructionFinish;
		this.activity = activity;
	}
	
	@Override
	public void doInstruction(WebView view, final String url, final int lastInstructionIndex) {
		
		// Posting to the UI thread makes the callback, and so the next step, run there even when
		// doInstruction is called from another thread.
		activity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				instructionFinish.onFinishedInstruction(lastInstructionIndex);
			}
		});
	}
	
	@Override
	public void doInstruction(WebView view, String userName,
			String passowrd, String otp,
			int lastInstructionIndex) {
	}
}
