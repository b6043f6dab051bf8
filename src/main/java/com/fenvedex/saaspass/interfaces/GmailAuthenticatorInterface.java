/*
 * Callback that hands over a code from a received SMS together with an integer id.
 */
package com.fenvedex.saaspass.interfaces;

/**
 * Gmail Authenticator interface
 * 
 */
public interface GmailAuthenticatorInterface {
	void onSMSReceived(int id, String code);
}
