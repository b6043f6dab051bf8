/*
 * Stand-in for com.facebook.login.LoginManager of the Facebook Android SDK. Facebook login is an
 * outside sign-in service: the stand-in signs in as the local stand-in profile
 * (GraphRequest.STAND_IN_PROFILE) and answers on the main thread, after the caller's current
 * step, through the callback registered last, as the app registers it after asking to log in.
 */
package com.facebook.login;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;

import org.json.JSONObject;

import java.util.Collection;
import java.util.HashSet;
import java.util.UUID;

public class LoginManager {

    private static LoginManager instance;

    private FacebookCallback<LoginResult> callback;

    LoginManager() {
    }

    public static synchronized LoginManager getInstance() {
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        // The callback manager is ignored; the SDK registers with it and answers through its
        // onActivityResult.
        this.callback = callback;
    }

    public void unregisterCallback(CallbackManager callbackManager) {
        this.callback = null;
    }

    public void logInWithReadPermissions(Activity activity, final Collection<String> permissions) {
        // The SDK starts a login activity here; this ignores the activity and grants every
        // requested permission without asking.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                FacebookCallback<LoginResult> target = callback;
                if (target == null) {
                    return;
                }
                AccessToken token;
                try {
                    JSONObject profile = GraphRequest.readStandInProfile();
                    token = new AccessToken(UUID.randomUUID().toString(), FacebookSdk.getApplicationId(),
                            profile.optString("id", null));
                } catch (Exception e) {
                    target.onError(new FacebookException("stand-in profile unavailable", e));
                    return;
                }
                AccessToken.setCurrentAccessToken(token);
                target.onSuccess(new LoginResult(token,
                        permissions != null ? new HashSet<String>(permissions) : new HashSet<String>()));
            }
        });
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
    }
}
