/*
 * Refreshes local data from items published on four pubsub nodes. handlePublishedItems picks which
 * items of an event to use and hands each to the synchronized handleItem, which routes it by node
 * name. Countries are replaced in the database. Public services are downloaded in the background
 * by GetPublicServices when needed. Application list items are replaced on a worker thread. Update
 * entries are compared with the known version before an update check runs. The static executeCheck
 * flag is shared across calls, and a missing context makes a handler drop its item.
 */
package com.fenvedex.saaspass.xmpp;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.google.gson.Gson;
import com.fenvedex.saaspass.BLEActivityControler;
import com.fenvedex.saaspass.controlers.Connection;
import com.fenvedex.saaspass.controlers.DataProvider;
import com.fenvedex.saaspass.controlers.Engine;
import com.fenvedex.saaspass.controlers.RevisionController;
import com.fenvedex.saaspass.db.DBController;
import com.fenvedex.saaspass.db.preferences.PublicServicesUrlPref;
import com.fenvedex.saaspass.enums.UpdateType;
import com.fenvedex.saaspass.model.Country;
import com.fenvedex.saaspass.model.RestUpdate;
import com.fenvedex.saaspass.model.xmpp.nodes.ApplicationsListItem;
import com.fenvedex.saaspass.util.SPUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

import org.jivesoftware.smackx.pubsub.ItemPublishEvent;
import org.jivesoftware.smackx.pubsub.PayloadItem;
import org.jivesoftware.smackx.pubsub.listener.ItemEventListener;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Notification listener for listening to published items on certain nodes.
 */
public class GenericNotificationListener implements ItemEventListener<PayloadItem<GenericNotificationExtension>> {

    /**
     * Set to true when GetPublicServices starts its download and back to false when doInBackground
     * returns normally, including after a caught IOException.
     */
    private static Boolean downloadingAuthenticators = false;
    /**
     * Becomes true after initPublicService starts a GetPublicServices task from either of its main
     * branches. While it is true those branches start no other download, so they start at most one
     * per process.
     */
    private static boolean executeCheck = false;

    public static final String TAG = "PUBSUB";

    /**
     * Method for handling nodes by name.
     *
     * @param item PayloadItem, for example GenericNotificationExtension.
     * @param nodeName Node name.
     */
    public static synchronized void handleItem(PayloadItem<GenericNotificationExtension> item, String nodeName) {
        // Node names must match exactly, and any other node is ignored. Only the payload's content
        // string is passed on.
        if (nodeName.equals("LOCATIONS")) {
            initCountries(item.getPayload().getContent());
        } else if (nodeName.equals("AUTHENTICATORS_V3_MOBILE")) {
            initPublicService(item.getPayload().getContent());
        } else if (nodeName.equals("APPLICATIONLIST")) {
            initApplicationListItems(item.getPayload().getContent());
        } else if (nodeName.equals("ANDROID")) {
            // Only initUpdate lets JSONException escape, so a malformed update payload is logged
            // and dropped here. The other handlers catch their own parse errors.
            try {
                initUpdate(item.getPayload().getContent());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Synchronized - Initialize country pubsub loading list of country playload objects into collection.
     *
     * @param countryList Payload representing a string version of a json object containing countries.
     */
    private static synchronized void initCountries(String countryList) {
        // With no application context nothing can be stored, so the item is dropped and the stored
        // countries stay as they are.
        Context context = ChatCtrl.getInstance().getApplicationContext();
        if (context == null) {
            return;
        }

        // Countries are deleted before parsing starts. If the payload fails to parse, the table
        // ends up empty, or holds only the countries added before the failing entry.
        DBController.deleteAllCountries(context);
        try {
            JSONObject json = new JSONObject(countryList);
            JSONArray countryJsonArray = json.getJSONArray("countries");
            for (int i = 0; i < countryJsonArray.length(); i++) {
                JSONObject countryJson = countryJsonArray.getJSONObject(i);
                Country country = new Country(countryJson);
                country.addToDatabase(context);
            }
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
    }

    /**
     * Synchronized - Initialize public service pubsub loading list of application payload objects into collection.
     *
     * @param service Payload representing a string version of a json object containing services.
     */
    private static synchronized void initPublicService(String service) {

        Context context = ChatCtrl.getInstance().getApplicationContext();

        if (context == null) {
            return;
        }

        // The URL stays an empty string when the payload is null, is not valid JSON, or has a
        // missing or JSON-null "url". That empty value is then compared with the saved URL and
        // passed to the download.
        String serviceURL = "";
        if (service != null) {
            try {
                JSONObject element = new JSONObject(service);
                if (!element.isNull("url")) {
                    serviceURL = element.getString("url");
                }
            } catch (JSONException e){
                e.printStackTrace();
            }
        }
        try {
            File file = new File(context.getCacheDir(), "public_services.json");
            // If a cached file exists, a download runs only when there are no pass manager entries
            // or the saved URL differs. For example, saved URL A and payload URL B trigger one. If
            // there is no file, a download runs whenever executeCheck is still false.
            if (file.exists()) {
                // execute on first login after installation
                if (!executeCheck) {
                    if (Engine.getInstance().getPassManagerList(context).size() == 0 || !PublicServicesUrlPref.with(context).getPublicServicesUrl().equals(serviceURL)) {
                        try {
                            // executeCheck is set only after execute returns without throwing, so
                            // a start that fails leaves a later item free to try again.
                            new GetPublicServices().execute(serviceURL);
                            executeCheck = true;
                        } catch (Exception e) {
                            e.printStackTrace();
                            Log.e("Services fail", "Services fail");
                        }
                    }
                }
            } else {
                if (!executeCheck) {
                    try {
                        new GetPublicServices().execute(serviceURL);
                        executeCheck = true;
                    } catch (Exception e) {
                        e.printStackTrace();
                        Log.e("Services fail", "Services fail");
                    }
                }
            }


        }  catch(Exception e){
            // If anything above throws, such as the list or preference lookup, a download is
            // started here without checking executeCheck.
            e.printStackTrace();
            Log.e("File not found", "File not found: public_services.json; not yet created");
            new GetPublicServices().execute(serviceURL);
        }
    }

    /**
     * Synchronized - Initialize application pubsub loading list of application payload objects into collection.
     *
     * @param applicationList Payload representing a string version of a json object containing applications.
     */
    private static synchronized void initApplicationListItems(final String applicationList) {
        // The BLE controller's context is preferred, with ChatCtrl's application context as the
        // fallback. If neither is set, the item is dropped.
        Context context = BLEActivityControler.context;
        if (context == null) {
            context = ChatCtrl.getInstance().getApplicationContext();
            if (context == null) {
                return;
            }
        }


        // The anonymous Runnable can capture only an effectively final local, and context was
        // reassigned above.
        final Context finalContext = context;

        // The work runs on a new thread, so the synchronized lock covers only starting it. Workers
        // from two APPLICATIONLIST items can therefore run at the same time.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // This snapshot is taken before the table is cleared. It is published to
                // DataProvider and also used for the icon set comparison below.
                Map<String, ApplicationsListItem> applicationsListItemMap = DBController
                        .getAllApplicationsListItemMap(finalContext);

                DataProvider.getInstance().setApplicationsListItemMap(
                        applicationsListItemMap);

                // If parsing fails after this deletion, the table keeps only the items inserted so
                // far, while DataProvider still holds the older snapshot.
                DBController.deleteAllApplicationListItems(finalContext);
                try {
                    Gson gson = Connection.getGson();
                    JSONArray arrayOfItems = new JSONArray(applicationList);
                    ApplicationsListItem item;
                    for (int i = 0; i < arrayOfItems.length(); i++) {
                        // Each array element is read as a string and decoded by Gson. The old item
                        // is then looked up by its application type name.
                        item = gson.fromJson(arrayOfItems.getString(i), ApplicationsListItem.class);

                        // With no earlier map, no cached image is deleted. When an old item
                        // exists, a higher icon set version such as 3 over 2 deletes the image,
                        // while an equal or lower one keeps it.
                        if (applicationsListItemMap != null) {
                            ApplicationsListItem oldItem = applicationsListItemMap
                                    .get(item.getApplicationTypeName());

                            // Newer icon set: drop the cached image
                            if (oldItem != null
                                    && item != null
                                    && item.getIconSetVersion() > oldItem
                                    .getIconSetVersion()) {

                                item.deleteImage(finalContext);
                            }
                        }
                        item.addToDatabase(finalContext);
                    }

                    // The map is read again after all inserts so that DataProvider holds the new
                    // list before transferrPasswords runs.
                    applicationsListItemMap = DBController
                            .getAllApplicationsListItemMap(finalContext);

                    DataProvider.getInstance().setApplicationsListItemMap(
                            applicationsListItemMap);

                    Engine engine = Engine.getInstance();
                    engine.transferrPasswords(finalContext);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Synchronized - Initialize update pubsub loading list of update payload objects into collection.
     *
     * @param revisionInfo Payload representing a string version of a json object containing update information.
     */
    private static synchronized void initUpdate(String revisionInfo) throws JSONException {

        // This is the same context fallback as the application list, but it uses
        // ChatCtrl.getContext.
        Context context = BLEActivityControler.context;
        if (context == null) {
            context = ChatCtrl.getContext();
            if (context == null) {
                return;
            }
        }

        // The known version is the baseline for every entry. updateTypeRead starts as the stored
        // type and is overwritten by each newer entry.
        String verrr = Engine.getInstance().getKnownVersion(context);
        String updateTypeRead = Engine.getInstance().getUpdateType(context);
        boolean dataSet = false;

        JSONArray array = new JSONArray(revisionInfo);
        String version = "";
        String url = "";
        String type;
        String info = "";

        // Each entry newer than the known version overwrites version, url and info, so the last
        // qualifying entry in array order wins. For example, with known 1.0 and entries [2.0,
        // 1.5], both qualify and 1.5 is used.
        for (int i = 0; i < array.length(); i++) {

            // getString throws JSONException when a key is missing, which abandons the whole item
            // before any update check.
            String updateVerr = array.getJSONObject(i).getString("newUpdateVersion");

            if (SPUtil.isVersionGreaterThan(updateVerr, verrr)) {
                // A mandatory update type is never downgraded
                if (!updateTypeRead.equals(UpdateType.MANDATORY.name())) {
                    type = array.getJSONObject(i).getString("updateType");
                } else {
                    type = UpdateType.MANDATORY.name();
                }
                version = array.getJSONObject(i).getString("newUpdateVersion");
                url = array.getJSONObject(i).getString("updateUrl");
                info = array.getJSONObject(i).getString("updateInfo");

                // Because this carries over to later entries, MANDATORY sticks. For example,
                // [MANDATORY 2.0, OPTIONAL 2.1] ends with type MANDATORY and version 2.1.
                updateTypeRead = type;
                dataSet = true;
            }
        }
        // The check runs only if some entry was newer and the chosen version differs from
        // Engine.getVersion().
        if (dataSet) {
            if (!Engine.getVersion().equals(version)) {
                RestUpdate rev = new RestUpdate(version, updateTypeRead, info, url);
                RevisionController.CheckUpdate(context, rev);
            }
        }
    }

    /**
     * Method that converts inputStream into a string and return it.
     *
     * @param inputStream InputStream to be converted into a string.
     *
     * @return Converted inputStream into a string or null if exception has occurred.
     */
    private static String readStream(InputStream inputStream) {
        // Lines are joined without separators. An IOException during reading still returns the
        // text read so far. Null is returned only for other exceptions, such as a null stream
        // rejected by InputStreamReader.
        try {
            StringBuilder sb = new StringBuilder();
            BufferedReader reader = null;
            try {
                reader = new BufferedReader(new InputStreamReader(inputStream));
                String line;
                while ((line = reader.readLine()) != null) {
                    sb.append(line);
                }
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                // Closing the reader also closes the underlying connection stream.
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

            return sb.toString();

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * {@inheritDoc}
     *
     * Method that will handle only published items. For now, only locations, authenticators,
     * applicationList and updates are implemented.
     *
     * @param eventItem Event item containing items from the pubsub that are published onto certain node.
     */
    @Override
    public void handlePublishedItems(ItemPublishEvent<PayloadItem<GenericNotificationExtension>> eventItem) {
        // An event with no items is ignored.
        if (eventItem.getItems().size() == 0) {
            return;
        }

        String id = eventItem.getNodeId();

        if (id.equals("LOCATIONS")) {
            // These three handlers replace their stored data wholesale, so only the last item in
            // the event is handled.
            PayloadItem<GenericNotificationExtension> item = eventItem.getItems().get(eventItem.getItems().size() - 1);
            handleItem(item, eventItem.getNodeId());
        } else if (id.equals("AUTHENTICATORS_V3_MOBILE")) {
            PayloadItem<GenericNotificationExtension> item = eventItem.getItems().get(eventItem.getItems().size() - 1);
            handleItem(item, eventItem.getNodeId());
        } else if (id.equals("APPLICATIONLIST")) {
            PayloadItem<GenericNotificationExtension> item = eventItem.getItems().get(eventItem.getItems().size() - 1);
            handleItem(item, eventItem.getNodeId());
        } else if (id.equals("ANDROID")) {
            // Every ANDROID item is handled in order, and each one may trigger its own update
            // check.
            for (PayloadItem<GenericNotificationExtension> item : eventItem.getItems()) {
                handleItem(item, eventItem.getNodeId());
            }
        }
    }

    /**
     * Asynchronous class that gets public services json object from WS and saves it.
     */
    private static class GetPublicServices extends AsyncTask<String, Void, String> {

        String response;

        @Override
        protected String doInBackground(String... params) {

            // downloadingAuthenticators stays true for the duration of the request.
            downloadingAuthenticators = true;
            try {

                // params[0] is the service URL. An empty or malformed URL throws
                // MalformedURLException, which is an IOException, so it is caught and nothing is
                // saved.
                URL url = new URL(params[0]);
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();

                int rspCode = connection.getResponseCode();
                // Only an HTTP 200 response is read and saved. Any other code leaves nothing
                // saved.
                if (rspCode == HttpURLConnection.HTTP_OK) {
                    InputStream inputStream = connection.getInputStream();
                    response = readStream(inputStream);
                    Log.v("Response", response);
                    Engine.getInstance().savePublicServicesJsonString(response, params[0]);

                }

            } catch (IOException e) {
                e.printStackTrace();
            }

            downloadingAuthenticators = false;
            return null;
        }
    }
}
