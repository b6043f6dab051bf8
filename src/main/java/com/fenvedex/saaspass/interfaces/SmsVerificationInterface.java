/*
 * Callback delivering a verification code taken from a received SMS.
 */
package com.fenvedex.saaspass.interfaces;

public interface SmsVerificationInterface {
	void onSMSReceived(String code);
}
