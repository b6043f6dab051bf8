/*
 * Stand-in for com.haibison.android.lockpattern.util.LoadingDialog of android-lockpattern 3.x (not
 * served by any registry). Written from the app's callers (EnterPinActivity): an AsyncTask that
 * shows a spinner dialog when its work takes longer than half a second.
 */
package com.haibison.android.lockpattern.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public abstract class LoadingDialog<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {

    private static final String CLASSNAME = LoadingDialog.class.getName();
    private static final long DELAY_TIME_TO_SHOW_DIALOG = 500;

    private final Context context;
    private final boolean cancelable;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private ProgressDialog dialog;
    private boolean finished;

    private final Runnable showDialog = new Runnable() {
        @Override
        public void run() {
            if (finished) {
                return;
            }
            try {
                dialog = new ProgressDialog(context);
                dialog.setCancelable(cancelable);
                dialog.setIndeterminate(true);
                if (cancelable) {
                    dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface d) {
                            cancel(true);
                        }
                    });
                }
                dialog.show();
            } catch (Throwable t) {
                Log.e(CLASSNAME, "showing the dialog failed", t);
                dialog = null;
            }
        }
    };

    public LoadingDialog(Context context, boolean cancelable) {
        this.context = context;
        this.cancelable = cancelable;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        handler.postDelayed(showDialog, DELAY_TIME_TO_SHOW_DIALOG);
    }

    @Override
    protected void onPostExecute(Result result) {
        super.onPostExecute(result);
        dismiss();
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        dismiss();
    }

    private void dismiss() {
        finished = true;
        handler.removeCallbacks(showDialog);
        if (dialog != null) {
            try {
                dialog.dismiss();
            } catch (Throwable t) {
                Log.e(CLASSNAME, "dismissing the dialog failed", t);
            }
            dialog = null;
        }
    }
}
