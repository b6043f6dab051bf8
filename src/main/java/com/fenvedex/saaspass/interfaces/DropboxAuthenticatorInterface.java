/*
 * A concrete class whose package-private final onSMSReceived method has an empty body, so calling
 * it has no effect.
 */
package com.fenvedex.saaspass.interfaces;

/**
 * Dropbox Authenticator interface
 * 
 */
public class DropboxAuthenticatorInterface {
	final void onSMSReceived(int id, String code) {
		
	}
}
