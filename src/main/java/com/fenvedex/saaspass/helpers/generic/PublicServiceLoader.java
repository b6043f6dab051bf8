/*
 * Fills the public-services table from the bundled publicservices JSON resource on an AsyncTask
 * background thread.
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
import com.fenvedex.saaspass.model.xmpp.nodes.PublicServices;
import com.fenvedex.saaspass.util.Constant;

import org.json.JSONArray;
import org.json.JSONException;

public class PublicServiceLoader extends AsyncTask<Void, Void, Void> {
    Context context;

    public PublicServiceLoader(Context context) {
        this.context=context;
    }

    @Override
    protected Void doInBackground(Void... voids) {
        initPublicService();

        return null;
    }


    void initPublicService() {
        // Loads when the table is empty or when the stored previous code version is below the
        // version that introduced generic apps; for example, previous 5 against introduced 7
        // reloads, while previous 7 with rows present skips.
        if ((DBController.getPublicServiceCount(context) == 0)||((Engine.getInstance().getPreviousCodeVersion(context))< (Engine.getInstance().getGenericAppsCodeVersionIntroduced ()))) {
            try {
                     // In the version case existing rows are deleted first, so the reload starts
                     // from an empty table.
                     if (( Engine.getInstance().getPreviousCodeVersion(context))< (Engine.getInstance().getGenericAppsCodeVersionIntroduced ())) {
                        DBController.deleteAllPublicServices(context);
                }
                String raw = Engine.getInstance().readRaw(context, R.raw.publicservices);
                JSONArray arrayPubServices = new JSONArray(raw);
                Gson gson = Connection.getGson();

                for (int i = 0; i < arrayPubServices.length(); i++) {
                    PublicServices service =
                            gson.fromJson(arrayPubServices.getString(i), PublicServices.class);

                    service.addToDatabase(context);
                }
                if(Constant.DEBUG)
                    Log.e("arrayPubServices Loader",arrayPubServices.length()+"");
            } catch (JSONException e) {



                // Parsing stops at the first bad entry; rows stored before it remain.
                e.printStackTrace();
            }
        }

    }

}
