/*
 * Callback that hands over a code from a received SMS together with an integer id.
 */
package com.fenvedex.saaspass.interfaces;

/**
 * Facebook Authenticator interface
 * 
 */
public interface FacebookAuthenticatorInterface {
	void onSMSReceived(int id, String code);
}
