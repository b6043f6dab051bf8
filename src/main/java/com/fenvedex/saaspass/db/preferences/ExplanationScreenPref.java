/*
 * Keeps one boolean flag that starts out true, stored in its own private preferences file and
 * reached through the lazily created instance from with(); after clearAll the getter reports true
 * again.
 */
package com.fenvedex.saaspass.db.preferences;

import android.content.Context;
import android.content.SharedPreferences;

public class ExplanationScreenPref {

    private static final String PREFS_NAME = "explanation_screen_pref";
    private static final String PREF_SP_ID = "explanation_screen_save";

    private static ExplanationScreenPref instance = null;
    private final SharedPreferences sharedPreferences;

    public ExplanationScreenPref(Context context) {
        sharedPreferences = context.getApplicationContext().getSharedPreferences(PREFS_NAME, 0);
    }

    /**
     * The first context passed in creates the instance; later calls return it and ignore their
     * argument.
     */
    public static ExplanationScreenPref with(Context context) {
        if (instance == null) {
            instance = new ExplanationScreenPref(context);
        }
        return instance;
    }

    public boolean getIsExplanationScreen() {
        return sharedPreferences.getBoolean(PREF_SP_ID, true);
    }

    public void setIsExplanationScreen(boolean isSecurityCheckupListChange) {
        sharedPreferences.edit().putBoolean(PREF_SP_ID, isSecurityCheckupListChange).apply();
    }

    public void clearAll() {
        sharedPreferences.edit().clear().apply();
    }
}
