/*
 * Sends one message to a single node from a background thread. It waits up to 30 seconds to
 * connect the client, sends the message bytes to senderNodeID with the type string as the message
 * path, waits for the send, and then disconnects.
 */
package com.fenvedex.saaspass.helpers;

import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.Wearable;

import java.util.concurrent.TimeUnit;

/**
 * this Thread class able to send messages to phone
 */
public class MessageSender extends Thread {
        private GoogleApiClient googleApiClient;
        private String type, message, senderNodeID;

    public MessageSender(GoogleApiClient googleApiClient, String type, String message, String senderNodeID){
        this.googleApiClient = googleApiClient;
        this.type = type;
        this.message = message;
        this.senderNodeID = senderNodeID;
    }
    /**
     * Override run method
     */
    @Override
    public void run() {
        //block on a connection to google api client
        ConnectionResult connectionResult = googleApiClient.blockingConnect(30, TimeUnit.SECONDS);

        // When the connection fails, the message is dropped with a log line and the client is not
        // disconnected.
        if (!connectionResult.isSuccess()) {
            Log.e("WEAR", "Failed to connect to GoogleApiClient.");
        }else {
            Wearable.MessageApi.sendMessage(googleApiClient,
                    senderNodeID,
                    type,
                    message.getBytes()).await();


            googleApiClient.disconnect();
        }
    }
}
