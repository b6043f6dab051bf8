package com.fenvedex.saaspass.helpers;

import android.net.Uri;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.NodeApi;
import com.google.android.gms.wearable.Wearable;
import com.fenvedex.saaspass.enums.WearRequestType;

import java.util.HashSet;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Get Data Items
 */
public class GetDataItems extends Thread {

    String type;
    private GoogleApiClient googleApiClient;
    public GetDataItems(GoogleApiClient googleApiClient, String type){
        this.type = type;
        this.googleApiClient = googleApiClient;
    }
    @Override
    public void run() {
        // Blocks for up to 30 seconds; a failed connection is only logged.
        ConnectionResult connectionResult = googleApiClient.blockingConnect(30, TimeUnit.SECONDS);

        if (!connectionResult.isSuccess()) {
            Log.e("WEAR", "Failed to connect to GoogleApiClient.");
        }
    }
    /**
     * Build a Uri for the accounts assets data item on the local node
     *
     * @return Uri
     */
    private Uri getUriForDataItem() {
        final String id = getLocalNodeId();
        return new Uri.Builder().scheme("wear").authority(id).path("/" + WearRequestType.SYNC_RESPONSE_ACCOUNTS_ASSETS.name()).build();
    }

    /**
     * Get local node id
     *
     * @return the string value of the local node id
     */
    private String getLocalNodeId() {
        // await() blocks, so call this only off the main thread and with the client connected.
        NodeApi.GetLocalNodeResult nodeResult = Wearable.NodeApi.getLocalNode(googleApiClient).await();
        return nodeResult.getNode().getId();
    }

    /**
     * Get remote node id
     *
     * @return the string value of the remote node id
     */
    private String getRemoteNodeId() {
        HashSet<String> connectedNodes = new HashSet<>();
        NodeApi.GetConnectedNodesResult result = Wearable.NodeApi.getConnectedNodes(googleApiClient).await();
        List<Node> nodes = result.getNodes();
        // When several nodes are connected, only the first one in the result is used; with none,
        // this returns null.
        return nodes.size() > 0 ? nodes.get(0).getId() : null;
    }


}
