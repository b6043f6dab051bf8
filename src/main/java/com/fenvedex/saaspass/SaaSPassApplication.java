/*
 * Application subclass that, on startup, copies the web URL string resource into Constant, keeps
 * the application context for static access, and initializes Firebase.
 */
package com.fenvedex.saaspass;

import android.content.Context;

import androidx.multidex.MultiDexApplication;

import com.google.firebase.FirebaseApp;
import com.fenvedex.saaspass.util.Constant;

public class SaaSPassApplication extends MultiDexApplication {

    private static Context context;

    @Override
    public void onCreate() {
        Constant.saaspassWebURLPD = getString(R.string.saaspassWebURL);
        super.onCreate();
        SaaSPassApplication.context = getApplicationContext();
        FirebaseApp.initializeApp( this );
    }

    /**
     * Returns null until onCreate has run.
     */
    public static Context getContext() {
        return context;
    }
}
