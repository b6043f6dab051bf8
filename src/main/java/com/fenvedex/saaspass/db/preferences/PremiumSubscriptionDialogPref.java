/*
 * Remembers one boolean flag in a private preferences file, behind the lazily created instance
 * from with(). isDialogStarted reads false until setIsDialogStarted stores true, and clearAll
 * empties only this file.
 */
package com.fenvedex.saaspass.db.preferences;

import android.content.Context;
import android.content.SharedPreferences;

public class PremiumSubscriptionDialogPref {
    private static final String PREFS_NAME = "premium_subscription_pref";
    private static final String PREF_PREMIUM_DIALOG = "premium_subscription_save";

    private static PremiumSubscriptionDialogPref instance = null;
    private final SharedPreferences sharedPreferences;

    public PremiumSubscriptionDialogPref(Context context) {
        sharedPreferences = context.getApplicationContext().getSharedPreferences(PREFS_NAME, 0);
    }

    /**
     * Only the first call's context is used; later arguments are ignored once the instance exists.
     */
    public static PremiumSubscriptionDialogPref with(Context context) {
        if (instance == null) {
            instance = new PremiumSubscriptionDialogPref(context);
        }
        return instance;
    }

    public boolean isDialogStarted() {
        return sharedPreferences.getBoolean(PREF_PREMIUM_DIALOG, false);
    }

    public void setIsDialogStarted(boolean isStarted) {
        sharedPreferences.edit().putBoolean(PREF_PREMIUM_DIALOG, isStarted).apply();
    }

    public void clearAll() {
        sharedPreferences.edit().clear().apply();
    }
}
