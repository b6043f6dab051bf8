/*
 * Parses a public service detail response and reads the instructions array and url string from its
 * data object.
 */
package com.fenvedex.saaspass.controlers;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

public class PublicServicesController {

    public static final String RESPONSE_DATA = "data";
    public static final String RESPONSE_DATA_URL = "url";

    public static final String RESPONSE_INSTRUCTIONS = "instructions";
    public static final String RESPONSE_URL = "url";
    public static final String RESPONSE_TYPE = "type";

    public synchronized static void getInstructions(final Context context, String jsonStr) throws JSONException {
        final JSONObject publicServiceDetail = new JSONObject(jsonStr);
        // Throws JSONException when the text is not a JSON object or has no data object. Absent or
        // null keys are skipped, but an instructions value that is not an array throws.
        JSONObject data = publicServiceDetail.getJSONObject(RESPONSE_DATA);
        if (!data.isNull(RESPONSE_INSTRUCTIONS)) {
            data.getJSONArray(RESPONSE_INSTRUCTIONS);
        }
        if (!data.isNull(RESPONSE_URL)) {

            data.getString(RESPONSE_URL);
        }
    }
}
