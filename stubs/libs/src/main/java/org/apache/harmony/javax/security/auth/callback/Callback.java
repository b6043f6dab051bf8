/*
 * Stand-in for org.apache.harmony.javax.security.auth.callback.Callback, shipped by the Android build of
 * Smack 4.0 (no registry serves it): the marker type of the callbacks a CallbackHandler is given.
 */
package org.apache.harmony.javax.security.auth.callback;

public interface Callback {
}
