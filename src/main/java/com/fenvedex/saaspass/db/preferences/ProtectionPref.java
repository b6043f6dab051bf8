/*
 * Holds a single boolean flag in its own private preferences file, shared through the lazily
 * created instance from with().
 */
package com.fenvedex.saaspass.db.preferences;

import android.content.Context;
import android.content.SharedPreferences;

public class ProtectionPref {
    private static final String PREFS_NAME = "protection_pref";
    private static final String PREF_PROTECTION = "protection_save";

    private static ProtectionPref instance = null;
    private final SharedPreferences sharedPreferences;

    public ProtectionPref(Context context) {
        sharedPreferences = context.getApplicationContext().getSharedPreferences(PREFS_NAME, 0);
    }

    public static ProtectionPref with(Context context) {
        if (instance == null) {
            instance = new ProtectionPref(context);
        }
        return instance;
    }

    public boolean isProtection() {
        // Defaults to false, so a fresh install and a file emptied by clearAll both read false.
        return sharedPreferences.getBoolean(PREF_PROTECTION, false);
    }

    public void setIsProtection(boolean isProtection) {
        sharedPreferences.edit().putBoolean(PREF_PROTECTION, isProtection).apply();
    }

    public void clearAll() {
        // clear() removes only the keys of this file; the other preference classes keep their
        // values.
        sharedPreferences.edit().clear().apply();
    }
}
