/*
 * Saves a single long identifier in a private preferences file behind a lazily created instance
 * from with(); getPremiumId returns 0 when nothing is stored or after clearAll.
 */
package com.fenvedex.saaspass.db.preferences;

import android.content.Context;
import android.content.SharedPreferences;

public class PremiumIDPref {
    private static final String PREFS_NAME = "premium_id_pref";
    private static final String PREF_PREMIUM_ID = "premium_id_save";

    private static PremiumIDPref instance = null;
    private final SharedPreferences sharedPreferences;

    public PremiumIDPref(Context context) {
        sharedPreferences = context.getApplicationContext().getSharedPreferences(PREFS_NAME, 0);
    }

    public static PremiumIDPref with(Context context) {
        if (instance == null) {
            instance = new PremiumIDPref(context);
        }
        return instance;
    }

    public Long getPremiumId() {
        // The primitive result is boxed into a Long, so the return is never null.
        return sharedPreferences.getLong(PREF_PREMIUM_ID, 0);
    }

    public void setIsPremium(Long premiumId) {
        // putLong takes a primitive, so a null premiumId throws NullPointerException on unboxing
        // before anything is written.
        sharedPreferences.edit().putLong(PREF_PREMIUM_ID, premiumId).apply();
    }

    public void clearAll() {
        sharedPreferences.edit().clear().apply();
    }
}
