/*
 * Delivers one message over the Wearable message API on a background thread, either to a known
 * node or to every connected node, and then reports completion. run picks the path by whether
 * senderNodeID is set, disconnects the client after the send, and finally calls the DataSender
 * callback if one was given.
 */
package com.fenvedex.saaspass.helpers;

import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.MessageApi;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.NodeApi;
import com.google.android.gms.wearable.Wearable;
import com.fenvedex.saaspass.interfaces.DataSender;

import java.util.concurrent.TimeUnit;

/***
 * helper class for sending message to wear device in new Thread
 */
public class SendToDataLayerThread extends Thread {
    String type;
    String message;
    private GoogleApiClient googleApiClient;
    private String senderNodeID;
    private DataSender sender;


    // Constructor to send a message to the data layer
    public SendToDataLayerThread(String path, String msg, GoogleApiClient googleApiClient, String senderNodeID, DataSender sender) {
        type = path;
        message = msg;
        this.googleApiClient = googleApiClient;
        this.senderNodeID = senderNodeID;
        this.sender = sender;
    }

    /**
     * The callback fires after every run, even when the connection failed or a send did not
     * succeed. It runs on this worker thread rather than on the main thread.
     */
    public void run() {
        if (senderNodeID != null){
            sendWithExistingSenderID();
        }else {
            sendWithNotExistingSenderID();
        }
        googleApiClient.disconnect();

        if (sender != null) {
            sender.onDataSend();
        }
    }

    /***
     * sends the message to every connected node
     */
    private void sendWithNotExistingSenderID() {
        ConnectionResult connectionResult = googleApiClient.blockingConnect(30, TimeUnit.SECONDS);
        if (!connectionResult.isSuccess()) {
            Log.e("WEAR", "Failed to connect to GoogleApiClient.");
        }else {
            // Each connected node gets its own send, and the sends are awaited one after another.
            // For example, two connected nodes mean two sequential sends of the same bytes, and
            // with no nodes nothing is sent.
            NodeApi.GetConnectedNodesResult nodes = Wearable.NodeApi.getConnectedNodes(googleApiClient).await();
            if (nodes != null) {
                if (nodes.getNodes() != null) {
                    for (Node node : nodes.getNodes()) {
                        MessageApi.SendMessageResult result = Wearable.MessageApi.sendMessage(googleApiClient, node.getId(), type, message.getBytes()).await();
                        // Each node's outcome is only logged, so a failure for one node does not
                        // stop the sends to the rest.
                        if (result.getStatus().isSuccess()) {
                            Log.v("myTag", "Message: {" + message + "} sent to: " + node.getDisplayName());
                        } else {
                            // Log an error
                            Log.v("myTag", "ERROR: failed to send Message");
                        }
                    }
                }
            }
        }

    }

    /**
     * Sends to senderNodeID only and waits for the send to finish.
     */
    private void sendWithExistingSenderID() {
        ConnectionResult connectionResult = googleApiClient.blockingConnect(30, TimeUnit.SECONDS);
        if (!connectionResult.isSuccess()) {
            Log.e("WEAR", "Failed to connect to GoogleApiClient.");
        }else {
            // Waits for the send to finish but does not inspect its result.
            Wearable.MessageApi.sendMessage(googleApiClient,
                    senderNodeID,
                    type,
                    message.getBytes()).await();
        }
    }
}
