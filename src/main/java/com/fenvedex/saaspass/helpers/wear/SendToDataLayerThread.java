/*
 * Sends a WearRequestType message to paired wearables on a background thread, wrapping the payload
 * in a WearMain envelope with the current language, BLE protocol, SaaSPass id and OTP code.
 * Without a nodeID it broadcasts to every connected node over the client it holds. With one it
 * connects, sends to that node and disconnects. Each target node is validated through WearCtrl,
 * and a node that fails gets ENTER_PIN_REQUIERED with an empty body instead.
 */
package com.fenvedex.saaspass.helpers.wear;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.MessageApi;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.NodeApi;
import com.google.android.gms.wearable.Wearable;
import com.google.gson.Gson;
import com.fenvedex.saaspass.controlers.Connection;
import com.fenvedex.saaspass.controlers.Engine;
import com.fenvedex.saaspass.controlers.TranslationCtrl;
import com.fenvedex.saaspass.controlers.WearCtrl;
import com.fenvedex.saaspass.enums.WearRequestType;
import com.fenvedex.saaspass.model.wear.WearData;
import com.fenvedex.saaspass.model.wear.WearMain;
import com.fenvedex.saaspass.services.BLEController;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

public class SendToDataLayerThread extends Thread {
    private WearRequestType type;
    private String message;
    private String nodeID;
    /**
     * When true, the client is connected in the constructor and the broadcast branch disconnects
     * it after sending.
     */
    private boolean isForDissconnect;
    private GoogleApiClient googleClient;
    private Context context;

    /**
     * The list becomes the inner message as JSON from Connection's Gson; nodeID stays null, so run
     * broadcasts over the given client.
     */
    public SendToDataLayerThread(Context context, GoogleApiClient client, WearRequestType requestType, ArrayList<WearData> array) {
        this.type = requestType;
        message = Connection.getGson().toJson(array);
        this.context = context;
        this.googleClient = client;
        isForDissconnect = false;
    }

    public SendToDataLayerThread( Context context,GoogleApiClient client,WearRequestType requestType, String message) {
        this.type = requestType;
        this.message = message;
        this.context = context;
        this.googleClient = client;
        isForDissconnect = false;

    }
    /**
     * Builds a private client but does not connect it; with a non-null nodeID the single-node
     * branch in run connects it.
     */
    public SendToDataLayerThread( Context context,WearRequestType requestType, String message, String nodeID) {
        this.type = requestType;
        this.message = message;
        this.nodeID = nodeID;
        this.context = context;

        googleClient = new GoogleApiClient.Builder(context)
                .addApi(Wearable.API)
                .build();
        isForDissconnect = false;

    }

    /**
     * connect here is the non-blocking variant, started only when isForDissconnect is set.
     */
    public SendToDataLayerThread( Context context,WearRequestType requestType, String message, String nodeID, boolean isForDissconnect) {
        this.type = requestType;
        this.message = message;
        this.nodeID = nodeID;
        this.context = context;

   try {
       googleClient = new GoogleApiClient.Builder(context)
               .addApi(Wearable.API)
               .build();
   } catch (Exception e) {
       e.printStackTrace();
   }

        this.isForDissconnect = isForDissconnect;
        if (isForDissconnect){
            googleClient.connect();
        }

    }


    @Override
    public void run() {


  // Without a BLEController instance nothing is sent.
  if (null==BLEController.getInstance())
      return;
 String protocolUsed= BLEController.getInstance().getProtocolUsedForCommunication();



   String id = Engine.getInstance().getSaasPassId();
   String code = Engine.getInstance().getOtpCode(context);
Gson gson = new Gson() ;
  // mess, the serialized envelope, is what the nodes receive unless validation replaces it.
  WearMain mainWear = new WearMain(TranslationCtrl.getCurrentLanguage(context).getLanguage(),message,protocolUsed,id,code);
  String mess = gson.toJson(mainWear);
        // Send the message to all connected nodes, or only to the given node
        if (nodeID == null) {

            // The broadcast branch does not connect the client itself, so the client must already
            // be connected by the caller or by the constructor.
            NodeApi.GetConnectedNodesResult nodes =
                    Wearable.NodeApi.getConnectedNodes(googleClient).await();
            for (Node node : nodes.getNodes()) {
                // A node failing validation gets ENTER_PIN_REQUIERED with an empty body. Other
                // nodes still get the real type and message.
                WearRequestType nodeType = type;
                String nodeMess = mess;
                if (!WearCtrl.getInstance().isValidRequest(context,node.getId())){
                    nodeType = WearRequestType.ENTER_PIN_REQUIERED;
                    nodeMess = "";
                }
                // The request type name is used as the message path, and the body is the message
                // string's bytes in the platform default charset.
                MessageApi.SendMessageResult result =
                        Wearable.MessageApi.sendMessage(googleClient, node.getId(),
                                nodeType.name(), nodeMess.getBytes()).await();
                if (result.getStatus().isSuccess()) {
                    Log.v("myTag", "Message: {" + nodeType.name() + "} sent to: " + node.getDisplayName());
                } else {
                    // Log an error
                    Log.v("myTag", "ERROR: failed to send Message");
                }
            }
            // Only the flagged constructor's connection is closed here; a caller-supplied client
            // is left connected.
            if (isForDissconnect){
                googleClient.disconnect();
            }

        }else {
            // Here the type field itself is overwritten, so an invalid node gets
            // ENTER_PIN_REQUIERED with an empty body.
            if (!WearCtrl.getInstance().isValidRequest(context,nodeID)){
                type = WearRequestType.ENTER_PIN_REQUIERED;
                mess = "";
            }
            // Waits up to 30 seconds; on failure the thread ends without sending.
            ConnectionResult connectionResult = googleClient.blockingConnect(30, TimeUnit.SECONDS);
            if (!connectionResult.isSuccess()) {
                Log.e("WEAR", "Failed to connect to GoogleApiClient.");
                return;
            }
            MessageApi.SendMessageResult result =
                    Wearable.MessageApi.sendMessage(googleClient, nodeID,
                            type.name(), mess.getBytes()).await();
            if (result.getStatus().isSuccess()) {
                Log.v("myTag", "Message: {" + type.name() + "} sent to: " + nodeID);
            }
            else {
                // Log an error
                Log.v("myTag", "ERROR: failed to send Message");
            }
            // Disconnects after either send result.
            googleClient.disconnect();
        }
    }

}
