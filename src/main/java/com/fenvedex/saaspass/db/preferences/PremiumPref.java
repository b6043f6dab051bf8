/*
 * Records a single boolean flag in its own private preferences file, reached through the lazily
 * created instance from with().
 */
package com.fenvedex.saaspass.db.preferences;

import android.content.Context;
import android.content.SharedPreferences;

public class PremiumPref {
    private static final String PREFS_NAME = "premium_pref";
    private static final String PREF_PREMIUM_DIALOG = "premium_save";

    private static PremiumPref instance = null;
    private final SharedPreferences sharedPreferences;

    public PremiumPref(Context context) {
        sharedPreferences = context.getApplicationContext().getSharedPreferences(PREFS_NAME, 0);
    }

    public static PremiumPref with(Context context) {
        if (instance == null) {
            instance = new PremiumPref(context);
        }
        return instance;
    }

    public boolean isPremium() {
        // Reads false until setIsPremium(true) is stored, and again after clearAll.
        return sharedPreferences.getBoolean(PREF_PREMIUM_DIALOG, false);
    }

    public void setIsPremium(boolean isPremium) {
        // apply() updates the in-memory value at once, so an immediate isPremium call already sees
        // it; the disk write finishes in the background.
        sharedPreferences.edit().putBoolean(PREF_PREMIUM_DIALOG, isPremium).apply();
    }

    public void clearAll() {
        sharedPreferences.edit().clear().apply();
    }
}
