/*
 * Keeps one random UUID per app install in private shared preferences and caches it in a static
 * field; the class also holds fields for activation data.
 */
package com.rennora.fenvedex.client.eventbased;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class ActivationTest {
    
    private static final String PREF_UNIQUE_ID = "IO";
	private static String uniqueID = null;
	Activation activation;
	/**
	 * Synchronized so that concurrent first calls cannot create two IDs; commit writes the new ID
	 * before it is returned.
	 */
	public static synchronized String myid(Context context) {
		if (uniqueID == null) {
			SharedPreferences sharedPrefs = context.getSharedPreferences(PREF_UNIQUE_ID, Context.MODE_PRIVATE);
			uniqueID = sharedPrefs.getString(PREF_UNIQUE_ID, null);
			if (uniqueID == null) {
				uniqueID = UUID.randomUUID().toString();
				SharedPreferences.Editor editor = sharedPrefs.edit();
				editor.putString(PREF_UNIQUE_ID, uniqueID);
				editor.commit();
			}
		}
		return uniqueID;
	}
   	
	final byte[] sharedSecret = {/* SHARED_SECRET_PLACEHOLDER */};
	byte [] clientSideActivationCode;
}
