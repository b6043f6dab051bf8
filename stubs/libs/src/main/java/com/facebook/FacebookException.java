/*
 * Stand-in for com.facebook.FacebookException of the Facebook Android SDK (the stand-in login
 * reports its failures with it).
 */
package com.facebook;

public class FacebookException extends RuntimeException {

    public FacebookException(String message) {
        super(message);
    }

    public FacebookException(String message, Throwable cause) {
        super(message, cause);
    }
}
