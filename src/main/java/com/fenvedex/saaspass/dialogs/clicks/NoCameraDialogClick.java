/*
 * After a no-camera toast, sets the menu screen as the stored default screen, then leaves the
 * current screen for the menu.
 */
package com.fenvedex.saaspass.dialogs.clicks;

import android.app.Activity;
import android.content.Intent;

import com.fenvedex.saaspass.CaptureActivity;
import com.fenvedex.saaspass.MenuScreenActivity;
import com.fenvedex.saaspass.R;
import com.fenvedex.saaspass.controlers.SPController;
import com.fenvedex.saaspass.interfaces.ToastInterface;

public final class NoCameraDialogClick implements ToastInterface {

    private final Activity activity;

    public NoCameraDialogClick(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onToastShow() {
        Intent intent;
        SPController spController = new SPController(activity.getApplicationContext(), "myCustomSharedPrefs");
        // Runs before either branch, so MenuScreenActivity's class name is saved under "DEFAULT"
        // in "myCustomSharedPrefs" however navigation goes.
        spController.save("DEFAULT", MenuScreenActivity.class.getName());

        // A capture screen uses its own menu navigation; any other screen starts the menu and
        // finishes itself.
        if (activity instanceof CaptureActivity) {
            final CaptureActivity captureActivity = (CaptureActivity) activity;
            captureActivity.menuActivity(true);
        } else {
            intent = new Intent(activity.getApplicationContext(), MenuScreenActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            activity.startActivity(intent);
            activity.finish();
            activity.overridePendingTransition(R.anim.push_left_out, R.anim.push_left_in);
        }
    }
}
