/*
 * Runs page-filling JavaScript for one step. The first code given to an instance is kept, and the
 * most recent later code is placed after it. The two are joined into a javascript: URL and loaded
 * on the UI thread, and the step is reported finished right away.
 */
package com.fenvedex.saaspass.controlers.sso.instructions;

import android.app.Activity;
import android.webkit.WebView;

/**
 * 
 * This class populates page elements by running the received JavaScript code
 * in the <code>WebView</code>. The first code received is kept and every later
 * code is appended after it. 
 * This class implements <code>Instructions</code> and use 
 * <code>InstructionFinish</code> for having callback for executed script.  
 * 
 * @see Instructions 
 */
public class PopulateElement implements Instructions {

	private InstructionFinish instructionFinish;
	/**
	 * Starts empty, so the first call loads only its own code.
	 */
	String executeCodeString = "";
	String executeCodeUsername;
	private boolean isCheck = false;
	private Activity activity;
	
	/**
	 * Constructor with callback and <code> Activity</code> context.
	 * @param instructionFinish callback 
	 * @param activity context of execution
	 */
	public PopulateElement (InstructionFinish instructionFinish, Activity activity) {
		this.instructionFinish = instructionFinish;
		this.activity = activity;
	}
	
	@Override
	public void doInstruction(final WebView view, final String code, final int lastInstructionIndex) {
		// Example on one instance: a(); gives javascript:a();, then b(); gives
		// javascript:a();b();, then c(); gives javascript:a();c();.
		if(!isCheck){
			this.executeCodeUsername = code;
			isCheck = true;
		}else{
			this.executeCodeString = code;
		}
		
		activity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
			    String url = "javascript:"+
			            executeCodeUsername+""
			            +executeCodeString;
			    view.loadUrl(url);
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
