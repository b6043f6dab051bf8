/*
 * Queues lists of strings and sends each list as a JSON array in a PUBLIC_SERVICES_GET_UPDATE
 * request through Connection. Each run call sends at most one list, gated by iterationInProgress.
 * A list already seen by put is not queued again.
 */
package com.fenvedex.saaspass.controlers;

import android.content.Context;
import android.util.Log;

import com.fenvedex.saaspass.enums.RequestType;
import com.fenvedex.saaspass.xmpp.ChatCtrl;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;

public class PublicServiceDetails {

    private final BlockingQueue<List<String>> queue = new ArrayBlockingQueue<List<String>>(1024);
    /**
     * Keys are lists compared by content through List.equals, so an equal list counts as already
     * seen even if it is a new instance.
     */
    private Map<List<String>, List<String>> map = new HashMap<List<String>, List<String>>();
    private boolean iterationInProgress = false;

    public boolean isDetailDownloaded(List<String> item) {
        return map.containsKey(item);
    }

    public boolean isIterationInProgress() {
        return iterationInProgress;
    }

    public void setIterationInProgress(boolean iterationInProgress) {
        this.iterationInProgress = iterationInProgress;
    }

    public final boolean put(List<String> item) {
        if (!isDetailDownloaded(item)) {
            map.put(item, item);
            return queue.offer(item);
        }

        return false;
    }

    public final void run(Context context) {

        // Proceeds only when 1 to 1023 lists are waiting and the flag is not set.
        if (queue.size() > 0 && queue.size() < 1024 && !isIterationInProgress()) {
            setIterationInProgress(true);
            try {

                if (context == null) {
                    context = ChatCtrl.getContext();
                    if (context == null) {
                        context = ChatCtrl.getInstance().getApplicationContext();
                    }
                }


                List<String> item = queue.take();

                // An empty list is taken off the queue and dropped without any request.
                if (item != null && item.size() > 0) {

                    // Example: the list of "a" and "b" becomes the string ["a","b"].
                    String list = Connection.getGson().toJson(item);

                    Connection conn = new Connection(context);
                    conn.execute(RequestType.PUBLIC_SERVICES_GET_UPDATE.name(), list);
                }
            } catch (Exception e) {
                Log.e("PublicServiceDetails","Cannot retrieve message from incoming queue", e);
            }
        } else {
            setIterationInProgress(false);
        }
    }
}
