/*
 * Receives Wearable data-layer messages and data items from the paired device and routes them into
 * the watch UI. Every message first passes through changeLanguage, which updates Engine's otp and
 * spId and the language from its JSON. Then the message path picks the handling: a toast, a
 * 2-second delayed RunnableWatch, or the default handler. RunnableWatch vibrates for login and
 * approval requests and either opens ProximityNotificationActivity or broadcasts locally. Changed
 * data items carrying icon assets are decoded into bitmaps over a fresh GoogleApiClient and
 * broadcast locally, but only while BaseActivity reports the app in the foreground.
 */
package com.fenvedex.saaspass;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Vibrator;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.Asset;
import com.google.android.gms.wearable.DataEvent;
import com.google.android.gms.wearable.DataEventBuffer;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.DataMapItem;
import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.Wearable;
import com.google.android.gms.wearable.WearableListenerService;
import com.google.gson.Gson;
import com.fenvedex.saaspass.controlers.Engine;
import com.fenvedex.saaspass.controlers.TranslationCtrl;
import com.fenvedex.saaspass.enums.WearRequestType;
import com.fenvedex.saaspass.models.WearMain;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

public class DataLayerListenerService extends WearableListenerService {

    private GoogleApiClient client;

    @Override
    public void onMessageReceived(MessageEvent messageEvent) {
        String type = messageEvent.getPath();
        // The payload bytes are decoded with the platform default charset.
        String msgData = new String(messageEvent.getData());
        // This runs before the switch for every message type, so Engine fields and language update
        // even when the type falls to the default branch.
        changeLanguage(msgData, messageEvent.getSourceNodeId());

        final WearRequestType requestType = WearRequestType.getByName(type);
        switch (requestType) {
            case INSTANT_LOGIN:
            case WINDOWS_LOGIN:
            case ACTION_APPROVAL:
            case SYNC_RESPONSE_AUTHENTICATORS:
            case SYNC_RESPONSE_ACCOUNTS:
            case SYNC_OTP:
            case ENTER_PIN_REQUIERED: {
                // The runnable is posted 2000 ms later on the main looper. It keeps the whole
                // MessageEvent and re-reads its data and source node when it runs.
                new Handler(getMainLooper()).postDelayed(new RunnableWatch(DataLayerListenerService.this, messageEvent, type), 2000);
                break;
            }
            case SHOW_MESSAGE: {
                Gson gson = new Gson();
                WearMain wearMain = gson.fromJson(msgData, WearMain.class);
                String message = "";
                if (wearMain != null) {
                    Engine.otp = wearMain.getOtp();
                    Engine.spId = wearMain.getSpId();
                    message = wearMain.getM();
                }
                // message is reassigned above, so the anonymous Runnable cannot capture it. It
                // captures this final copy instead. If the JSON parses to null, the toast is
                // empty.
                String msg = message;
                Handler mHandler = new Handler(getMainLooper());
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(DataLayerListenerService.this, msg, Toast.LENGTH_LONG).show();
                    }
                });
                break;
            }
            default:
                super.onMessageReceived(messageEvent);
                break;
        }
    }

    /**
     * Any exception is swallowed, so a payload that is not WearMain JSON leaves Engine and the
     * language unchanged.
     */
    protected void changeLanguage(String msgData, String senderNodeID) {
        try {
            Gson gson = new Gson();
            WearMain wearMain = gson.fromJson(msgData, WearMain.class);
            if (wearMain != null) {
                Engine.otp = wearMain.getOtp();
                Engine.spId = wearMain.getSpId();
                TranslationCtrl.setLanguage(wearMain.getL(), getApplicationContext());
            }
        } catch (Exception e) {

        }
    }

    @Override
    public void onDataChanged(DataEventBuffer dataEvents) {
        Log.d("DATA_CHANGED", "onDataChanged: " + dataEvents);

        for (DataEvent event : dataEvents) {
            // Only TYPE_CHANGED events are handled; deleted items are ignored.
            if (event.getType() == DataEvent.TYPE_CHANGED) {
                // DataItem changed
                if (isForeground(this.getPackageName())) {
                    // A new client is built for each changed event. It is connected lazily inside
                    // loadBitmapFromAsset and disconnected after both path checks.
                    GoogleApiClient client = getGoogleApiClient(this);
                    if (event.getDataItem().getUri().getPath().equals("/" + WearRequestType.SYNC_RESPONSE_ACCOUNTS_ASSETS.name())) {
                        Intent startIntent = new Intent(this, MainActivity.class);
                        DataMapItem dataMapItem = DataMapItem.fromDataItem(event.getDataItem());
                        ArrayList<Bitmap> listAssets = new ArrayList<>();
                        DataMap map = dataMapItem.getDataMap();
                        // The loop stops one short of the map size, so a map of 5 entries reads
                        // assets under keys "0" to "3". A null asset makes loadBitmapFromAsset
                        // throw, and a failed connect adds a null bitmap.
                        for (int i = 0; i < map.size() - 1; i++) {
                            Asset asset = dataMapItem.getDataMap().getAsset(i + "");
                            Bitmap bitmap = loadBitmapFromAsset(client, asset);
                            listAssets.add(bitmap);
                        }
                        startIntent.putParcelableArrayListExtra("EXTRA_MESSAGE_ASSETS", listAssets);
                        startIntent.putExtra("EXTRA_MESSAGE_TYPE", WearRequestType.SYNC_RESPONSE_ACCOUNTS_ASSETS.name());
                        startIntent.setAction(Intent.ACTION_SEND);
                        // A local broadcast reaches only in-process receivers whose filter matches
                        // ACTION_SEND. Naming MainActivity in the intent does not start that
                        // activity.
                        LocalBroadcastManager.getInstance(this).sendBroadcast(startIntent);
                    }
                    if (event.getDataItem().getUri().getPath().equals("/" + WearRequestType.SYNC_RESPONSE_AUTHENTICATORS_ASSETS.name())) {
                        Intent startIntent = new Intent(this, MainActivity.class);
                        DataMapItem dataMapItem = DataMapItem.fromDataItem(event.getDataItem());
                        ArrayList<Bitmap> listAssets = new ArrayList<>();
                        DataMap map = dataMapItem.getDataMap();
                        for (int i = 0; i < map.size() - 1; i++) {
                            Asset asset = dataMapItem.getDataMap().getAsset(i + "");
                            Bitmap bitmap = loadBitmapFromAsset(client, asset);
                            listAssets.add(bitmap);
                        }
                        startIntent.putParcelableArrayListExtra("EXTRA_MESSAGE_ASSETS", listAssets);
                        startIntent.putExtra("EXTRA_MESSAGE_TYPE", WearRequestType.SYNC_RESPONSE_AUTHENTICATORS_ASSETS.name());
                        startIntent.setAction(Intent.ACTION_SEND);
                        LocalBroadcastManager.getInstance(this).sendBroadcast(startIntent);
                    }
                    client.disconnect();
                }
            }
        }
    }

    /**
     * Blocks for up to 30 seconds on connect and again on await, so it must run off the main
     * thread. onDataChanged is called on a background thread. It returns null on a failed connect
     * or a missing stream.
     */
    public Bitmap loadBitmapFromAsset(GoogleApiClient client, Asset asset) {
        if (asset == null) {
            throw new IllegalArgumentException("Asset must be non-null");
        }
        ConnectionResult result =
                client.blockingConnect(30000, TimeUnit.MILLISECONDS);
        if (!result.isSuccess()) {
            return null;
        }
        // convert asset into a file descriptor and block until it's ready
        InputStream assetInputStream = Wearable.DataApi.getFdForAsset(
                client, asset).await().getInputStream();

        if (assetInputStream == null) {
            Log.w("SAASPASS", "Requested an unknown Asset.");
            return null;
        }
        // decode the stream into a bitmap
        return BitmapFactory.decodeStream(assetInputStream);
    }

    /**
     * This only builds the client; the first connect happens in loadBitmapFromAsset's
     * blockingConnect.
     */
    private GoogleApiClient getGoogleApiClient(Context context) {
        return new GoogleApiClient.Builder(context)
                .addApi(Wearable.API)
                .build();
    }

    /**
     * The package argument is ignored; the answer comes solely from the static flag that
     * BaseActivity keeps.
     */
    public boolean isForeground(String myPackage) {
        return !BaseActivity.isRunningInBackground;
    }

    /**
     * This is an inner class, so getSystemService, startActivity and getPackageName resolve to the
     * enclosing service.
     */
    class RunnableWatch implements Runnable {
        private Context context;
        private MessageEvent messageEvent;
        private String type;

        public RunnableWatch(Context context, MessageEvent messageEvent, String type) {
            this.context = context;
            this.messageEvent = messageEvent;
            this.type = type;
        }

        @Override
        public void run() {
            if (type.equals(WearRequestType.INSTANT_LOGIN.name()) || type.equals(WearRequestType.WINDOWS_LOGIN.name()) || type.equals(WearRequestType.ACTION_APPROVAL.name())) {
                Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                // The pattern starts at once and vibrates 500 ms, pauses 50 ms, then vibrates 300
                // ms. An index of -1 means no repeat.
                long[] vibrationPattern = {0, 500, 50, 300};
                vibrator.vibrate(vibrationPattern, -1);
            }

            String sourceNodeID = messageEvent.getSourceNodeId();
            String message = new String(messageEvent.getData());
            // Sync, OTP and PIN messages are only broadcast while the app is in the foreground. In
            // the background they are dropped.
            if (!type.equals(WearRequestType.INSTANT_LOGIN.name()) && !type.equals(WearRequestType.WINDOWS_LOGIN.name()) && !type.equals(WearRequestType.ACTION_APPROVAL.name())) {
                Intent startIntent = new Intent(context, MainActivity.class);
                startIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startIntent.putExtra("MESSAGE", message);
                startIntent.putExtra("EXTRA_MESSAGE_TYPE", type);
                startIntent.putExtra("EXTRA_SENDER_NODE_ID", sourceNodeID);
                startIntent.setAction(Intent.ACTION_SEND);
                if (isForeground(getPackageName())) {
                    LocalBroadcastManager.getInstance(context).sendBroadcast(startIntent);
                }
            } else {
                Intent startIntent = new Intent(context, ProximityNotificationActivity.class);
                startIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startIntent.putExtra("MESSAGE", message);
                startIntent.putExtra("EXTRA_MESSAGE_TYPE", type);
                startIntent.putExtra("EXTRA_SENDER_NODE_ID", sourceNodeID);
                startIntent.setAction(Intent.ACTION_SEND);
                if (isForeground(getPackageName())) {
                    // If the notification screen is already current, it gets the request by
                    // broadcast instead of being started again. Otherwise, and whenever the app is
                    // in the background, the activity is started. FLAG_ACTIVITY_NEW_TASK is needed
                    // because the caller is a service.
                    if (Engine.currentActivity instanceof ProximityNotificationActivity) {
                        LocalBroadcastManager.getInstance(context).sendBroadcast(startIntent);
                    } else {
                        startActivity(startIntent);
                    }
                } else {
                    startActivity(startIntent);
                }
            }
        }
    }
}
