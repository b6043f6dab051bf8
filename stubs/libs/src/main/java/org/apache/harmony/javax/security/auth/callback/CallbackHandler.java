/*
 * Stand-in for org.apache.harmony.javax.security.auth.callback.CallbackHandler, shipped by the Android
 * build of Smack 4.0 (no registry serves it). It extends javax.security.auth.callback.CallbackHandler so
 * that smack-core 4.0.7's ConnectionConfiguration.setCallbackHandler accepts the app's handlers: the
 * JDK SASL code calls handle(javax Callback[]), which wraps each callback and forwards to the app's
 * handle(Callback[]).
 */
package org.apache.harmony.javax.security.auth.callback;

import java.io.IOException;

public interface CallbackHandler extends javax.security.auth.callback.CallbackHandler {

    void handle(Callback[] callbacks) throws IOException, UnsupportedCallbackException;

    @Override
    default void handle(javax.security.auth.callback.Callback[] callbacks)
            throws IOException, javax.security.auth.callback.UnsupportedCallbackException {
        Callback[] wrapped = new Callback[callbacks.length];
        for (int i = 0; i < callbacks.length; i++) {
            wrapped[i] = new JavaxCallback(callbacks[i]);
        }
        try {
            handle(wrapped);
        } catch (UnsupportedCallbackException e) {
            Callback unsupported = e.getCallback();
            throw new javax.security.auth.callback.UnsupportedCallbackException(
                    unsupported instanceof JavaxCallback ? ((JavaxCallback) unsupported).callback : null, e.getMessage());
        }
    }
}

/**
 * A JDK callback seen through the Android type, so the unsupported one can be reported back.
 */
final class JavaxCallback implements Callback {

    final javax.security.auth.callback.Callback callback;

    JavaxCallback(javax.security.auth.callback.Callback callback) {
        this.callback = callback;
    }
}
