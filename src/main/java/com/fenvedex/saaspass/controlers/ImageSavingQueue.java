/*
 * Runs image downloads one at a time. put records each model name and queues the model. run takes
 * one item and starts an ImageDownloader; when that download finishes, it calls downloadCompleted,
 * which runs the next item. iterationInProgress keeps more than one download from starting at
 * once. Names stay in the map after their download, so each name is queued at most once for the
 * life of this queue.
 */
package com.fenvedex.saaspass.controlers;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.fenvedex.saaspass.model.ImageSavingModel;
import com.fenvedex.saaspass.xmpp.ChatCtrl;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.RejectedExecutionException;

public class ImageSavingQueue {

    /**
     * Holds up to 1024 pending items; offer returns false when the queue is full.
     */
    private final BlockingQueue<ImageSavingModel> queue = new ArrayBlockingQueue<ImageSavingModel>(1024);
    /**
     * Set of names, filled on put before any download starts.
     */
    private Map<String, String> map = new HashMap<String, String>();
    private boolean iterationInProgress = false;

    public boolean isImageDownloaded(ImageSavingModel item) {
        return map.containsKey(item.getName());
    }

    public boolean isIterationInProgress() {
        return iterationInProgress;
    }

    public void setIterationInProgress(boolean iterationInProgress) {
        this.iterationInProgress = iterationInProgress;
    }

    public final boolean put(ImageSavingModel item) {
        if (!isImageDownloaded(item)) {
            map.put(item.getName(), item.getName());
            return queue.offer(item);
        }

        return false;
    }

    public final void run(Context context) {

        // Starts work only when 1 to 1023 items are waiting and no download is marked as running.
        if (queue.size() > 0 && queue.size() < 1024 && !isIterationInProgress()) {
            setIterationInProgress(true);
            try {

                // A null context falls back to ChatCtrl's stored context, then to its application
                // context.
                if (context == null) {
                    context = ChatCtrl.getContext();
                    if (context == null) {
                        context = ChatCtrl.getInstance().getApplicationContext();
                    }
                }


                //take the next item off the queue:
                ImageSavingModel item = queue.take();

                // Passing this queue makes onPostExecute clear the flag and call
                // downloadCompleted.
                ImageDownloader newTask = new ImageDownloader(context, item, this);
                newTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

            } catch (Exception e) {
                Log.e("ImageSavingQueue","Cannot retrieve message from incoming queue", e);
            }
        } else {
            setIterationInProgress(false);
        }
    }

    /**
     * Called from ImageDownloader.onPostExecute to start the next queued download.
     */
    public void downloadCompleted(Context context) {
        try {
            run(context);
        } catch (RejectedExecutionException e) {
            e.printStackTrace();
        }
    }
}
