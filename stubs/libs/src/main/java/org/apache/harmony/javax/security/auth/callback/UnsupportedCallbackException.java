/*
 * Stand-in for org.apache.harmony.javax.security.auth.callback.UnsupportedCallbackException, shipped by
 * the Android build of Smack 4.0 (no registry serves it): thrown by a handler for a callback it does
 * not know.
 */
package org.apache.harmony.javax.security.auth.callback;

public class UnsupportedCallbackException extends Exception {

    private static final long serialVersionUID = 1L;

    private final Callback callback;

    public UnsupportedCallbackException(Callback callback) {
        this.callback = callback;
    }

    public UnsupportedCallbackException(Callback callback, String message) {
        super(message);
        this.callback = callback;
    }

    public Callback getCallback() {
        return callback;
    }
}
