/*
 * Stores a single boolean flag in a private preferences file, behind the lazily created instance
 * from with(); isWrongPinScreen reads false until setIsWrongPinScreen(true) is saved.
 */
package com.fenvedex.saaspass.db.preferences;

import android.content.Context;
import android.content.SharedPreferences;

public class WrongPinPref {

    private static final String PREFS_NAME = "wrong_pin_pref";
    private static final String PREF_SP_ID = "wrong_pin_save";

    private static WrongPinPref instance = null;
    private final SharedPreferences sharedPreferences;

    public WrongPinPref(Context context) {
        sharedPreferences = context.getApplicationContext().getSharedPreferences(PREFS_NAME, 0);
    }

    /**
     * The instance is built once from the first context passed; later contexts are ignored.
     */
    public static WrongPinPref with(Context context) {
        if (instance == null) {
            instance = new WrongPinPref(context);
        }
        return instance;
    }

    public boolean isWrongPinScreen() {
        return sharedPreferences.getBoolean(PREF_SP_ID, false);
    }

    public void setIsWrongPinScreen(boolean isWrongPinScreen) {
        sharedPreferences.edit().putBoolean(PREF_SP_ID, isWrongPinScreen).apply();
    }

    public void clearAll() {
        // Clearing empties this file only, which returns the flag to false.
        sharedPreferences.edit().clear().apply();
    }
}
