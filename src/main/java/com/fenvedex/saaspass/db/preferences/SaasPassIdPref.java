/*
 * Keeps one identifier string in its own private preferences file, reached through the lazily
 * created instance from with().
 */
package com.fenvedex.saaspass.db.preferences;

import android.content.Context;
import android.content.SharedPreferences;

public class SaasPassIdPref {
    private static final String PREFS_NAME = "spid_pref";
    private static final String PREF_SP_ID = "sp_id_save";

    private static SaasPassIdPref instance = null;
    private final SharedPreferences sharedPreferences;

    public SaasPassIdPref(Context context) {
        sharedPreferences = context.getApplicationContext().getSharedPreferences(PREFS_NAME, 0);
    }

    public static SaasPassIdPref with(Context context) {
        if (instance == null) {
            instance = new SaasPassIdPref(context);
        }
        return instance;
    }

    public String getSavedSpId() {
        // Returns the empty default when no id has been saved or after clearAll; since a null put
        // removes the key, the result is never null.
        return sharedPreferences.getString(PREF_SP_ID, "");
    }

    public void setSavedSpId(String spId) {
        sharedPreferences.edit().putString(PREF_SP_ID, spId).apply();
    }

    public void clearAll() {
        sharedPreferences.edit().clear().apply();
    }
}
