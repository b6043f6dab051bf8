/*
 * Keeps a single boolean flag, read by isListChanged and written by setIsListChanged, in its own
 * private preferences file behind the lazily created instance from with().
 */
package com.fenvedex.saaspass.db.preferences;

import android.content.Context;
import android.content.SharedPreferences;

public class SecurityCheckupPref {
    private static final String PREFS_NAME = "security_checkup_pref";
    private static final String PREF_SP_ID = "security_checkup_save";

    private static SecurityCheckupPref instance = null;
    private final SharedPreferences sharedPreferences;

    public SecurityCheckupPref(Context context) {
        sharedPreferences = context.getApplicationContext().getSharedPreferences(PREFS_NAME, 0);
    }

    public static SecurityCheckupPref with(Context context) {
        if (instance == null) {
            instance = new SecurityCheckupPref(context);
        }
        return instance;
    }

    public boolean isListChanged() {
        // The flag reads false until it is set, and again after clearAll.
        return sharedPreferences.getBoolean(PREF_SP_ID, false);
    }

    public void setIsListChanged(boolean isSecurityCheckupListChange) {
        // apply() makes the new value visible to isListChanged at once while the disk write
        // happens in the background.
        sharedPreferences.edit().putBoolean(PREF_SP_ID, isSecurityCheckupListChange).apply();
    }

    public void clearAll() {
        sharedPreferences.edit().clear().apply();
    }
}
