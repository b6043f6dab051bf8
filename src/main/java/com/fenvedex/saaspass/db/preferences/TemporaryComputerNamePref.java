/*
 * Keeps one computer-name string in its own private preferences file, shared through the lazily
 * created instance from with(); clearAll wipes it.
 */
package com.fenvedex.saaspass.db.preferences;

import android.content.Context;
import android.content.SharedPreferences;

public class TemporaryComputerNamePref {
    private static final String PREFS_NAME = "computer_name_pref";
    private static final String PREF_SP_ID = "computer_name_save";

    private static TemporaryComputerNamePref instance = null;
    private final SharedPreferences sharedPreferences;

    public TemporaryComputerNamePref(Context context) {
        sharedPreferences = context.getApplicationContext().getSharedPreferences(PREFS_NAME, 0);
    }

    public static TemporaryComputerNamePref with(Context context) {
        if (instance == null) {
            instance = new TemporaryComputerNamePref(context);
        }
        return instance;
    }

    public String getComputerName() {
        // Returns null when no name is stored, so callers need a null check before using the
        // value.
        return sharedPreferences.getString(PREF_SP_ID, null);
    }

    public void setComputerName(String computerName) {
        // apply() writes asynchronously, but getComputerName sees the new name in memory
        // immediately.
        sharedPreferences.edit().putString(PREF_SP_ID, computerName).apply();
    }

    public void clearAll() {
        sharedPreferences.edit().clear().apply();
    }
}
