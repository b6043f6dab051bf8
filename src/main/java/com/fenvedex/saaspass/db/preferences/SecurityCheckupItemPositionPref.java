/*
 * Stores one int position in a private preferences file behind the lazily created instance from
 * with(); getSecurityCheckupItemPosition returns 0 when none was saved.
 */
package com.fenvedex.saaspass.db.preferences;

import android.content.Context;
import android.content.SharedPreferences;

public class SecurityCheckupItemPositionPref {
    private static final String PREFS_NAME = "security_checkup_position_pref";
    private static final String PREF_SECURITY_CHECKUP = "security_checkup_position_save";

    private static SecurityCheckupItemPositionPref instance = null;
    private final SharedPreferences sharedPreferences;

    public SecurityCheckupItemPositionPref(Context context) {
        sharedPreferences = context.getApplicationContext().getSharedPreferences(PREFS_NAME, 0);
    }

    public static SecurityCheckupItemPositionPref with(Context context) {
        if (instance == null) {
            instance = new SecurityCheckupItemPositionPref(context);
        }
        return instance;
    }

    public int getSecurityCheckupItemPosition() {
        // Zero doubles as the default, so a stored position of 0 and a missing value read the
        // same.
        return sharedPreferences.getInt(PREF_SECURITY_CHECKUP, 0);
    }

    public void setSecurityCheckupPosition(int position) {
        // Any int is stored as given; no range check is made here.
        sharedPreferences.edit().putInt(PREF_SECURITY_CHECKUP, position).apply();
    }

    public void clearAll() {
        sharedPreferences.edit().clear().apply();
    }
}
