/*
 * Caches one URL string in a private preferences file under the key "url", behind the lazily
 * created instance from with(). getPublicServicesUrl yields an empty string, not null, when
 * nothing has been saved.
 */
package com.fenvedex.saaspass.db.preferences;

import android.content.Context;
import android.content.SharedPreferences;

public class PublicServicesUrlPref {
    private static final String PREFS_NAME = "public_service_url_pref";
    private static final String PREF_URL = "url";

    private static PublicServicesUrlPref instance = null;
    private final SharedPreferences sharedPreferences;

    public PublicServicesUrlPref(Context context) {
        sharedPreferences = context.getApplicationContext().getSharedPreferences(PREFS_NAME, 0);
    }

    public static PublicServicesUrlPref with(Context context) {
        if (instance == null) {
            instance = new PublicServicesUrlPref(context);
        }
        return instance;
    }

    public String getPublicServicesUrl() {
        return sharedPreferences.getString(PREF_URL, "");
    }

    public void savePublicServicesUrl(String url) {
        // Storing null through putString removes the key, after which the getter falls back to the
        // empty string.
        sharedPreferences.edit().putString(PREF_URL, url).apply();
    }

    public void clearAll() {
        sharedPreferences.edit().clear().apply();
    }
}
