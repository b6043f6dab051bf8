/*
 * Keeps push-notification registration state in the private SHARED_REGISTRATION preferences and
 * sends registration IDs to the server through Connection. A new ID is first saved as a temporary
 * ID and then posted. pushNotificationRegistered later promotes that temporary ID to the permanent
 * one and sets the registered flag, so it has effect only after storeTempRegistrationId has run.
 */
package com.fenvedex.saaspass.helpers;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.fenvedex.saaspass.controlers.Connection;
import com.fenvedex.saaspass.enums.RequestType;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Class for handling the push notifications registration on the server side
 *
 */
public class PushNotificationHelper {

    private final AtomicInteger msgId = new AtomicInteger();
	private static final String SHARED_REGISTRATION = "SHARED_REGISTRATION";
	private static final String DEVICE_HAS_BEEN_REGISTERED = "registeredDeviceToGmc";
	public static final String PROPERTY_REG_ID = "registration_id";
	public static final String PROPERTY_TEMP_REG_ID = "temp_registration_id";
    private final String SENDER_ID = "YOUR_GCM_SENDER_ID";
    /**
     * Tag used on log messages.
     */
    static final String TAG = "GCMDemo";
    private final Activity activity;
	private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
	
	public PushNotificationHelper(Activity activity) {
		this.activity = activity;
	}

    /**
     * Marks the device as registered, storing the temporary registration ID as the registration ID
     *
     */
    public final void pushNotificationRegistered(Context context) {
        SharedPreferences prefs = getGCMPreferences(context);

        SharedPreferences.Editor editor = prefs.edit();
        String tempRegID = getTempRegID();
        // With no temporary ID stored (the default is an empty string), nothing is promoted and
        // commit writes no change.
        if (tempRegID != null && !tempRegID.isEmpty()) {
            editor.putString(PROPERTY_REG_ID, tempRegID);
            editor.putBoolean(DEVICE_HAS_BEEN_REGISTERED, true);
        }

        editor.commit();
    }

    private SharedPreferences getGCMPreferences(Context context) {
        return context.getSharedPreferences(SHARED_REGISTRATION, Context.MODE_PRIVATE);
    }

    /**
     * Post request with registration ID
     *
     * @param regid registration ID as String
     */
    final void registerDevice(String publicKey, String regid) {
        // The temporary ID is saved before the request is sent, so it is already stored when
        // pushNotificationRegistered runs.
        storeTempRegistrationId(activity, regid);
        // Sends the REGISTER_PUSH_NOTIFICATION request with the public key and the ID; postData
        // sends the same request with a null key.
        new Connection(activity).execute(RequestType.REGISTER_PUSH_NOTIFICATION.name(), publicKey, regid);
	}

    final void postData(final String regId) {
        storeTempRegistrationId(activity, regId);
        new Connection(activity).execute(RequestType.REGISTER_PUSH_NOTIFICATION.name(), null, regId);
    }

    final void storeTempRegistrationId(Context context, String regId) {
        SharedPreferences prefs = getGCMPreferences(context);

        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(PROPERTY_TEMP_REG_ID, regId);
        editor.commit();
    }

    final String getRegID() {
        SharedPreferences prefs = getGCMPreferences(activity);
        // Returns an empty string, not null, until a temporary ID has been promoted.
        return prefs.getString(PROPERTY_REG_ID, "");
    }

    final String getTempRegID() {
        SharedPreferences prefs = getGCMPreferences(activity);
        return prefs.getString(PROPERTY_TEMP_REG_ID, "");
    }

    final boolean isPushNotificationRegistered() {
        SharedPreferences prefs = getGCMPreferences(activity);
        // Stays false until pushNotificationRegistered promotes a non-empty temporary ID.
        return prefs.getBoolean(DEVICE_HAS_BEEN_REGISTERED, false);
    }

}
