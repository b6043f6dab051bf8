/*
 * Maps an instruction type name to a new handler. The string is compared case-sensitively against
 * the names of AuthenticatorInstructionsType constants, and the matching Instructions
 * implementation is built around the activity, which also serves as its InstructionFinish
 * callback. Each call returns a fresh object, so no handler state carries over between calls.
 */
package com.fenvedex.saaspass.controlers.sso.instructions;

import android.app.Activity;

import com.fenvedex.saaspass.enums.AuthenticatorInstructionsType;

/**
 * This class is for creating particular instruction class for 
 * instruction type represented as String. String represents some of 
 * the <code>AuthenticatorInstructionsType</code> value.
 * To know more about instructions take a look at <code>AuthenticatorInstructionsType</code>
 *  
 * @see AuthenticatorInstructionsType
 */
public class InstructionsFactory {

	/**
	 * This method creates particular <code>Instructions</code> object based on specified 
	 * parameter of type <code>String</code>.
	 * @param activity activity that need to implements <code>InstructionFinish</code>
	 * in order to has callback when JavaScript script is executed fully  
	 * @param instructionType represent particular instruction type that need to be 
	 * executed 
	 * @return particular instruction class that has execution script for 
	 * instructionType, or null for an unknown type. To know more about instructions take a look at 
	 * <code>AuthenticatorInstructionsType</code>
	 */
	public Instructions getInstructions(Activity activity, String instructionType) {
		if (instructionType == null) {
			return null;
		}
		// The cast throws ClassCastException for an activity that does not implement
		// InstructionFinish; it comes after the null check, so a null type never reaches it.
		InstructionFinish instructionFinish = (InstructionFinish)activity;
		if (instructionType.equals(AuthenticatorInstructionsType.REDIRECT.name())) {
			return new RedirectInstruction(instructionFinish, activity);
		} else if(instructionType.equals(AuthenticatorInstructionsType.TIME_OUT.name())){
			return new TimeOutInstruction(instructionFinish, activity);
		} else if (instructionType.equals(AuthenticatorInstructionsType.SUBMIT.name())) {
			return new SubmitInstruction(instructionFinish, activity);
		} else if (instructionType.equals(AuthenticatorInstructionsType.POPULATE_ELEMENT.name())) {
			return new PopulateElement(instructionFinish, activity);
		} else if (instructionType.equals(AuthenticatorInstructionsType.WAIT.name())) {
		    return new WaitObjectInstruction(instructionFinish, activity);
		} else if (instructionType.equals(AuthenticatorInstructionsType.SEPARATOR_2FA.name())) {
            return new Separator2fa(instructionFinish, activity);
        } else if (instructionType.equals(AuthenticatorInstructionsType.AD_P.name())) {
            // AD_P maps to the credential-filling GenericInstructions, built here without a
            // WebView reference, and AD_O maps to the OTP filler.
            return new GenericInstructions(instructionFinish, activity);
        }
        else if (instructionType.equals(AuthenticatorInstructionsType.AD_O.name())) {
            return new AutoPopulateOtp(instructionFinish, activity);
        }
		// Any other name, including a lowercase spelling of a known one, gives null.
		return null;
	}
}
