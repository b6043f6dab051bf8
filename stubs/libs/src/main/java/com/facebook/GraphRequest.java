/*
 * Stand-in for com.facebook.GraphRequest of the Facebook Android SDK. Only the /me request is
 * served: it answers on the main thread from the local stand-in profile, the JSON file
 * "facebook-stand-in-profile.json" at the root of this module's resources, keeping the fields the
 * "fields" parameter names (all of them when it is absent).
 */
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Iterator;

public class GraphRequest {

    /** Class-path name of the local stand-in profile. */
    public static final String STAND_IN_PROFILE = "facebook-stand-in-profile.json";

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    private final AccessToken accessToken;
    private final GraphJSONObjectCallback callback;
    private Bundle parameters = new Bundle();

    private GraphRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        this.accessToken = accessToken;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, callback);
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters != null ? parameters : new Bundle();
    }

    public Bundle getParameters() {
        return parameters;
    }

    /** Answers later on the main thread. */
    public void executeAsync() {
        // The SDK runs the request over the network in a background task and returns that task;
        // this reads the local profile on the main thread, inside the posted runnable, and returns
        // nothing.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                GraphResponse response = executeAndWait();
                if (callback != null) {
                    callback.onCompleted(response.getJSONObject(), response);
                }
            }
        });
    }

    public GraphResponse executeAndWait() {
        if (accessToken == null) {
            return new GraphResponse(null, new FacebookRequestError("no access token"));
        }
        try {
            JSONObject profile = readStandInProfile();
            String fields = parameters.getString("fields");
            if (fields == null) {
                return new GraphResponse(profile, null);
            }
            JSONObject selected = new JSONObject();
            for (String field : fields.split(",")) {
                String name = field.trim();
                if (name.length() > 0 && profile.has(name)) {
                    selected.put(name, profile.get(name));
                }
            }
            return new GraphResponse(selected, null);
        } catch (IOException | JSONException e) {
            return new GraphResponse(null, new FacebookRequestError(e.getMessage()));
        }
    }

    /** The local stand-in profile. */
    public static JSONObject readStandInProfile() throws IOException, JSONException {
        InputStream in = GraphRequest.class.getClassLoader().getResourceAsStream(STAND_IN_PROFILE);
        if (in == null) {
            throw new IOException(STAND_IN_PROFILE + " not found");
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return new JSONObject(new String(out.toByteArray(), StandardCharsets.UTF_8));
        } finally {
            in.close();
        }
    }
}
