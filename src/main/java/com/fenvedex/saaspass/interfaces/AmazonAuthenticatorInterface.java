/*
 * Callback that hands over a code from a received SMS together with an integer id.
 */
package com.fenvedex.saaspass.interfaces;

/**
 * Amazon Authenticator interface
 * 
 */
public interface AmazonAuthenticatorInterface {
	void onSMSReceived(int id, String code);
}
