/*
 * After an invalid-code toast, sends the user back to the menu, either through the capture
 * screen's own menuActivity call or by starting MenuScreenActivity.
 */
package com.fenvedex.saaspass.dialogs.clicks;

import android.app.Activity;
import android.content.Intent;

import com.fenvedex.saaspass.CaptureActivity;
import com.fenvedex.saaspass.MenuScreenActivity;
import com.fenvedex.saaspass.R;
import com.fenvedex.saaspass.interfaces.ToastInterface;

public class InvalidCodeDialogClick implements ToastInterface {
    private final Activity activity;
    private final boolean isFromPublicServices;

    public InvalidCodeDialogClick(Activity activity, boolean isFromPublicServices) {
        this.activity = activity;
        this.isFromPublicServices = isFromPublicServices;
    }

    @Override
    public void onToastShow() {
        Intent intent;
        // A capture screen hands off to its own menu navigation unless the code came from public
        // services.
        if (activity instanceof CaptureActivity && !isFromPublicServices) {
            final CaptureActivity captureActivity = (CaptureActivity) activity;
            captureActivity.menuActivity(true);
        } else if (!(activity instanceof MenuScreenActivity) || isFromPublicServices) {
            intent = new Intent(activity.getApplicationContext(), MenuScreenActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            activity.startActivity(intent);
            activity.finish();
            activity.overridePendingTransition(R.anim.push_left_out, R.anim.push_left_in);
        }
    }
}
