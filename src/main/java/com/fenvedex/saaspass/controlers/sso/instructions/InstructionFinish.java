package com.fenvedex.saaspass.controlers.sso.instructions;

/**
 * This interface is for notification when execute JavaScript for sigle instructions
 * finished.
 * 
 * @see Instructions
 */
public interface InstructionFinish {
	
	/**
	 * This method is for notification when some <code> Instructions</code> object finished
	 * script execution for single JavaScript. The argument is the index of the last 
	 * executed JavaScript. The execution of the very first <code> Instructions</code> script 
	 * should start with index 0.
	 * @param index the index of executed JavaScript.
	 */
	void onFinishedInstruction(int index);

	/**
	 * This method is for notification when some <code> Instructions</code> object failed 
	 * execute script for single JavaScript When this hapen try to execute last instructin
	 * once again. The argument is the index of the last 
	 * executed JavaScript.
	 * @param index the index of executed JavaScript.
	 */
	void onRepeatInstruction(int index);
}
