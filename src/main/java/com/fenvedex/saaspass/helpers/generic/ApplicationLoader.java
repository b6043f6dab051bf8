/*
 * Seeds the applications table from the bundled applications JSON resource on an AsyncTask
 * background thread, but only while that table is empty.
 */
package com.fenvedex.saaspass.helpers.generic;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.google.gson.Gson;
import com.fenvedex.saaspass.R;
import com.fenvedex.saaspass.controlers.Connection;
import com.fenvedex.saaspass.controlers.Engine;
import com.fenvedex.saaspass.db.DBController;
import com.fenvedex.saaspass.model.xmpp.nodes.ApplicationsListItem;
import com.fenvedex.saaspass.util.Constant;

import org.json.JSONArray;
import org.json.JSONException;

public class ApplicationLoader extends AsyncTask<Void, Void, Void> {
    Context context;

    public ApplicationLoader(Context context) {
        this.context=context;
    }

    @Override
    protected Void doInBackground(Void... voids) {
        initApplications();

        return null;
    }


    /**
     * Any existing row skips the load. Otherwise each array element is fetched as JSON text with
     * getString, mapped by Connection's Gson to an ApplicationsListItem and stored.
     */
    void initApplications() {
        if (DBController.getApplicationListItemsCount(context) == 0) {
            try {
                String raw = Engine.getInstance().readRaw(context, R.raw.applications);
                JSONArray arrayPubServices = new JSONArray(raw);
                Gson gson = Connection.getGson();

                for (int i = 0; i < arrayPubServices.length(); i++) {
                    ApplicationsListItem service =
                            gson.fromJson(arrayPubServices.getString(i), ApplicationsListItem.class);

                    if (Constant.DEBUG)
                        Log.d("ApplicationLoader", service.toJson());

                    service.addToDatabase(context);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }

}
