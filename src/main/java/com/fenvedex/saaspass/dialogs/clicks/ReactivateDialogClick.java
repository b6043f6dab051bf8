/*
 * Wipes the app's stored data and restarts it from the main screen. After the base SuccessClick
 * handling, it clears and deletes the app data through the Engine singleton, unbinds the service,
 * and then launches a fresh MainActivity.
 */
package com.fenvedex.saaspass.dialogs.clicks;

import android.app.Activity;
import android.view.View;

import com.fenvedex.saaspass.BaseActivity;
import com.fenvedex.saaspass.MainActivity;
import com.fenvedex.saaspass.controlers.Engine;

public class ReactivateDialogClick extends SuccessClick {

    private final Activity activity;

    public ReactivateDialogClick(final Activity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(final View v) {
        super.onClick(v);
        Engine.getInstance().clearApplicationData(activity);
        Engine.getInstance().deleteAppData(activity);
        // The unbind uses the application context because that is the context that holds the
        // binding, not the dialog's activity.
        Engine.getInstance().doUnbindService(activity.getApplicationContext());
        BaseActivity.startNewMainActivity(activity, MainActivity.class);
    }
}
