/*
 * Holds one string of instructions in a private preferences file, reached through the lazily
 * created instance from with(); clearAll wipes it.
 */
package com.fenvedex.saaspass.db.preferences;

import android.content.Context;
import android.content.SharedPreferences;

public class TempPublicServicePref {
    private static final String PREFS_NAME = "public_service_instructions_pref";
    private static final String PREF_PUBS = "public_service_instructions_save";

    private static TempPublicServicePref instance = null;
    private final SharedPreferences sharedPreferences;

    public TempPublicServicePref(Context context) {
        sharedPreferences = context.getApplicationContext().getSharedPreferences(PREFS_NAME, 0);
    }

    public static TempPublicServicePref with(Context context) {
        if (instance == null) {
            instance = new TempPublicServicePref(context);
        }
        return instance;
    }

    public String getTempPublicServiceInstructions() {
        // The default is null, so a value that was never saved or was cleared reaches the caller
        // as null.
        return sharedPreferences.getString(PREF_PUBS, null);
    }

    public void setTempPublicServiceInstructions(String publicServicesInstruction) {
        // Passing null removes the key, which the getter then also reports as null.
        sharedPreferences.edit().putString(PREF_PUBS, publicServicesInstruction).apply();
    }

    public void clearAll() {
        sharedPreferences.edit().clear().apply();
    }
}
