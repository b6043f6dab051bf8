package com.fenvedex.saaspass.controlers;

import android.content.Context;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;
import com.fenvedex.saaspass.BaseActivity;
import com.fenvedex.saaspass.TimeOutBaseActivity;
import com.fenvedex.saaspass.db.DBController;
import com.fenvedex.saaspass.enums.RequestType;
import com.fenvedex.saaspass.model.xmpp.responses.MainResponse;
import com.fenvedex.saaspass.xmpp.ChatCtrl;

import java.lang.reflect.Type;
import java.util.IllegalFormatException;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;

/**
 * Class represent the queue of incoming messages from server.
 * <p/>
 * This class is responsible for processing messages from the queue:
 * revisions are written to the database, other messages are passed
 * to the connection handler.
 */
public class RevisionBlockingQueue implements Runnable {

    /**
     * put uses offer, so with 1024 messages waiting it returns false and drops the message rather
     * than blocking the producer.
     */
    private final BlockingQueue<RevisionBlocingQueueHolder> queue = new ArrayBlockingQueue<RevisionBlocingQueueHolder>(1024);

    /**
     * Method adds new message to incoming queue.
     *
     * @param item the message to be added to queue
     * @return <code>true</code> if item was successfully added to queue,
     * otherwise <code>false</code>
     */
    public final boolean put(RevisionBlocingQueueHolder item) {
        return queue.offer(item);
    }

    /**
     * Main method of the class, which should be executed
     * in separate thread. It waits for new messages from
     * the queue and processes them until a holder without
     * request type arrives.
     */
    @Override
    public final void run() {
        // Single consumer loop that exits only on a holder with no request type. Only
        // InterruptedException, IllegalFormatException and JsonParseException are caught and the loop goes on; any
        // other exception ends run().
        while (true) {
            try {
                RevisionBlocingQueueHolder holder = queue.take();

                //check if queue stopper has arrived
                if (holder.getRequestType() == null) {
                    // The stop marker is passed on to the connection handler with null values, so
                    // it sees the shutdown too.
                    if (ChatCtrl.getInstance() != null && ChatCtrl.getInstance().getConn() != null) {
                        ChatCtrl.getInstance().getConn().handle(holder.getContext(), null, null, null);
                    }
                    //make the queue consumer break its loop
                    break;
                }

                if (holder.getRequestType().equals(RequestType.DATA_SYNCHRONIZATION)) {

                    // Revisions are written for every DATA_SYNCHRONIZATION message, but the UI is
                    // refreshed only when nothing else is waiting. A burst therefore causes one
                    // refresh, on its last message.
                    if (holder.getBody() != null) {
                        //write last revisions
                        DBController.writeRevisions(holder.getContext(), holder.getBody(), holder.getRequestType());
                    }
                    //if this is the last message of the revision to process
                    if (queue.size() == 0) {
                        //re-load menu view

                        if (!Engine.isApplicationSentToBackground(holder.getContext()) && !Engine.isScreenLocked(holder.getContext()) && !TimeOutBaseActivity.isRunningInBackground()) {

                            // Gson returns null for a null body, so mainResp can be null here.
                            MainResponse mainResp = getResponse(holder.getBody(), MainResponse.getResponseType());
                            BaseActivity.updateMenuScreen(holder.getBody(), mainResp);

                            //execute error codes
                            BaseActivity.executeErrorCodes(mainResp, holder.getRequestType());
                        }
                    }
                } else {
                    // Other request types are parsed and forwarded. They are dropped when ChatCtrl
                    // or its connection is missing.
                    MainResponse mainResp = getResponse(holder.getBody(), MainResponse.getResponseType());

                    if (ChatCtrl.getInstance() != null && ChatCtrl.getInstance().getConn() != null) {
                        ChatCtrl.getInstance().getConn().handle(holder.getContext(), holder.getRequestType(), holder.getBody(), mainResp);
                    }
                }

            } catch (InterruptedException | IllegalFormatException | JsonParseException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Method parses body JSON string to corresponding Object
     *
     * @param body JSON string representation
     * @param type type of the body
     * @return parsed string as an Object
     */
    private MainResponse getResponse(String body, Type type) {
        return new GsonBuilder().create().fromJson(body, type);
    }

    /**
     * Holder class for the queue.
     */
    public static class RevisionBlocingQueueHolder {

        private Context context;
        private String body;
        private RequestType requestType;

        public RevisionBlocingQueueHolder(Context context, String body, RequestType requestType) {
            this.context = context;
            this.body = body;
            this.requestType = requestType;
        }

        public Context getContext() {
            return context;
        }

        public String getBody() {
            return body;
        }

        public RequestType getRequestType() {
            return requestType;
        }
    }
}
