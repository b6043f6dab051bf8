/*
 * Persists one boolean flag in a private preferences file and hands out a lazily created shared
 * instance through with(). Reads return false until setIsDefaultAppChanged stores a value, and
 * clearAll resets it.
 */
package com.fenvedex.saaspass.db.preferences;

import android.content.Context;
import android.content.SharedPreferences;

public class DefaultAppTextPref {
    private static final String PREFS_NAME = "default_item_pref";
    private static final String PREF_SP_ID = "default_item_save";

    private static DefaultAppTextPref instance = null;
    private final SharedPreferences sharedPreferences;

    public DefaultAppTextPref(Context context) {
        // Uses the application context so the cached instance does not hold on to an activity
        // passed in by the caller; mode 0 is MODE_PRIVATE.
        sharedPreferences = context.getApplicationContext().getSharedPreferences(PREFS_NAME, 0);
    }

    public static DefaultAppTextPref with(Context context) {
        if (instance == null) {
            instance = new DefaultAppTextPref(context);
        }
        return instance;
    }

    public boolean isDefaultAppChanged() {
        return sharedPreferences.getBoolean(PREF_SP_ID, false);
    }

    public void setIsDefaultAppChanged(boolean isChange) {
        sharedPreferences.edit().putBoolean(PREF_SP_ID, isChange).apply();
    }

    public void clearAll() {
        sharedPreferences.edit().clear().apply();
    }
}
