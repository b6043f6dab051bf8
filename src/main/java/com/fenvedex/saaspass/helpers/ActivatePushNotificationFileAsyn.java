package com.fenvedex.saaspass.helpers;

import android.app.Activity;
import android.os.AsyncTask;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;

/**
 * The task only registers a listener and returns null right away. The token arrives later in
 * onComplete, after doInBackground has ended.
 */
public class ActivatePushNotificationFileAsyn extends AsyncTask<String, String, String> {
    private final Activity activity;
    public ActivatePushNotificationFileAsyn(Activity activity) {
        this.activity = activity;
    }

    @Override
    protected final String doInBackground(String... Fname) {
        //get the fcm instance for getting device instance id
        FirebaseMessaging.getInstance().getToken().addOnCompleteListener(new OnCompleteListener<String>() {
            @Override
            public void onComplete(Task<String> task) {
                // A failed fetch, or a null or empty token, ends silently. Nothing is registered
                // and no retry is made.
                if (!task.isSuccessful()) {
                    return;
                }

                // ...and we have the token here
                String token = task.getResult();
                if(token == null || token.isEmpty()) { //token is null or empty
                    return;
                }
                PushNotificationHelper pushNotificationHelper = new PushNotificationHelper(activity); //get the instance of the push notification helper
                //if the push notification is already registered
                if(pushNotificationHelper.isPushNotificationRegistered()) {
                    String regID = pushNotificationHelper.getRegID(); //get the registration id from local db
                    if (regID != null && !regID.isEmpty()) { //a registration id is already stored locally

                        // The server is contacted only when the token differs from the stored one.
                        // An unchanged token sends nothing.
                        if (!regID.equals(token)) { //token changed, send the old and the new id to the server
                            pushNotificationHelper.registerDevice(regID, token);
                        }
                    } else { //no stored registration id, register the token without an old id
                        pushNotificationHelper.registerDevice(null, token);
                    }
                } else { //push notification is not registered register it with our pass
                    pushNotificationHelper.postData(token);
                }
            }
        });
        return null;
    }

}
