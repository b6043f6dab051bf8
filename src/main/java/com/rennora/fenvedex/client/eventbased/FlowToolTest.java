/*
 * Keeps one random identifier, cached in a static field and persisted in private
 * SharedPreferences.
 */
package com.rennora.fenvedex.client.eventbased;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class FlowToolTest {
	private static final String PREF_UNIQUE_ID = "IO";
	private static String uniqueID = null;

	/**
	 * On the first call, loads the id from preferences or, if it is absent, creates a UUID and
	 * commits it; synchronized so that concurrent first calls cannot create two ids.
	 */
	private static synchronized String myid(Context c) {
	    if (uniqueID == null) {
	        SharedPreferences sharedPrefs = c.getSharedPreferences(
	                PREF_UNIQUE_ID, Context.MODE_PRIVATE);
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
	
	// SHARED_SECRET_PLACEHOLDER
	final byte[] sharedSecret = { (byte) 0x00 };
}
