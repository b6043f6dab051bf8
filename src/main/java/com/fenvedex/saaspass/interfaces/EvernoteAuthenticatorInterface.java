/*
 * Callback that hands over a code from a received SMS together with an integer id.
 */
package com.fenvedex.saaspass.interfaces;

/**
 * Evernote Authenticator interface
 * 
 */
public interface EvernoteAuthenticatorInterface {
	void onSMSReceived(int id, String code);
}
