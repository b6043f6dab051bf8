/*
 * Stand-in for com.facebook.CallbackManager of the Facebook Android SDK. The stand-in login
 * (login.LoginManager) answers without an activity result, so there is nothing for
 * onActivityResult to hand on.
 */
package com.facebook;

import android.content.Intent;

public interface CallbackManager {

    /** Returns true when the result belonged to a Facebook request; the stand-in has none. */
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        public static CallbackManager create() {
            return new CallbackManager() {
                @Override
                public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
                    // Always false; the SDK's manager forwards results to its registered callbacks
                    // instead.
                    return false;
                }
            };
        }
    }
}
