/*
 * Runs on its own thread because it blocks. It waits up to 30 seconds to connect the Google API
 * client, then deletes the data items at the SYNC_RESPONSE_ACCOUNTS_ASSETS path and waits for that
 * call to finish.
 */
package com.fenvedex.saaspass.helpers;

import android.net.Uri;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.Wearable;
import com.fenvedex.saaspass.enums.WearRequestType;

import java.util.concurrent.TimeUnit;

/**
 * Command to delete data
 */
public class DeleteDataItems extends Thread {

    String type;
    private GoogleApiClient googleApiClient;
    public DeleteDataItems(GoogleApiClient googleApiClient, String type){
        this.type = type;
        this.googleApiClient = googleApiClient;
    }
    @Override
    public void run() {
        ConnectionResult connectionResult = googleApiClient.blockingConnect(30, TimeUnit.SECONDS);

        // On a failed or timed-out connection it only logs, and nothing is deleted.
        if (!connectionResult.isSuccess()) {
            Log.e("WEAR", "Failed to connect to GoogleApiClient.");
        }else {
            Wearable.DataApi.deleteDataItems(googleApiClient, Uri.parse("/" + WearRequestType.SYNC_RESPONSE_ACCOUNTS_ASSETS.name())).await();
        }
    }


}
