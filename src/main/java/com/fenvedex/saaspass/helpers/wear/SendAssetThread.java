/*
 * Puts one PutDataRequest on the Wearable data layer through its own GoogleApiClient on a separate
 * thread, because the blocking connect and await calls cannot run on the main thread.
 */
package com.fenvedex.saaspass.helpers.wear;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.DataApi;
import com.google.android.gms.wearable.PutDataRequest;
import com.google.android.gms.wearable.Wearable;

import java.util.concurrent.TimeUnit;

public class SendAssetThread extends Thread {
    private String nodeID;
    private PutDataRequest request;
    private GoogleApiClient googleClient;

    /**
     * The client is only built here; run connects it.
     */
    public SendAssetThread(Context context,String nodeID, PutDataRequest request) {
        this.nodeID = nodeID;
        this.request = request;
        googleClient = new GoogleApiClient.Builder(context)
                .addApi(Wearable.API)
                .build();
    }

    @Override
    public void run() {
        // Send the DataRequest over the data layer
        ConnectionResult connectionResult = googleClient.blockingConnect(30, TimeUnit.SECONDS);
        // blockingConnect waits up to 30 seconds; on failure run returns without putting the item.
        if (!connectionResult.isSuccess()) {
            Log.e("WEAR", "Failed to connect to GoogleApiClient.");
            return;
        }
        DataApi.DataItemResult result =
                Wearable.DataApi.putDataItem(googleClient, request).await();
        // nodeID is used only in this log line.
        if (result.getStatus().isSuccess()) {
            Log.v("myTag", "Message: {" + request + "} sent to: " + nodeID);
        }
        else {
            // Log an error
            Log.v("myTag", "ERROR: failed to send Message");
        }
        // Disconnects after either outcome of the put.
        googleClient.disconnect();
    }

}
