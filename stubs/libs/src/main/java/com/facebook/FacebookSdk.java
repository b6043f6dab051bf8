/*
 * Stand-in for com.facebook.FacebookSdk of the Facebook Android SDK. Facebook login is an outside
 * sign-in service; this stand-in only keeps what the app sets (NewProfileActivity,
 * NewProfileImportProfileActivity).
 */
package com.facebook;

import android.content.Context;

public final class FacebookSdk {

    private static Context applicationContext;
    private static String applicationId;

    private FacebookSdk() {
    }

    public static synchronized void sdkInitialize(Context context) {
        // Unlike the SDK, this reads no application id from the manifest.
        applicationContext = context.getApplicationContext();
    }

    public static synchronized boolean isInitialized() {
        return applicationContext != null;
    }

    public static synchronized void setApplicationId(String id) {
        applicationId = id;
    }

    public static synchronized String getApplicationId() {
        return applicationId;
    }
}
