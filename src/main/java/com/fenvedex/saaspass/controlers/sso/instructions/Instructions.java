package com.fenvedex.saaspass.controlers.sso.instructions;

import android.webkit.WebView;

/**
 * This class serves for preparing JavaScript code that need to be executed in 
 * <code>WebView</code> object in order to prepare authenticator specific web page 
 * for automatic login.
 */
public interface Instructions {
	
	/**
	 * This method is for executing JavasScript code when user credentials 
	 * is not needed. 
	 * @param view
	 * @param code
	 * @param lastInstructionIndex the index of the last instruction
	 */
	void doInstruction(WebView view, String code, int lastInstructionIndex);
	
	/**
	 * 	This method is for executing JavasScript code when user credentials may 
	 * 	be needed.   
	 * @param view
	 * @param userName
	 * @param password
	 * @param otp
	 * @param lastInstructionIndex the index of the last instruction 
	 */
	public void doInstruction(WebView view, String userName, String password,
			String otp, int lastInstructionIndex);
	
}
