/*
 * Runs when a sync confirmation toast is shown and picks a navigation step from the BTN_CLICK_TYPE
 * value shared through Engine. For 4 the current activity closes with a slide animation, for 7 a
 * CaptureActivity host is restarted, and any other value does nothing.
 */
package com.fenvedex.saaspass.dialogs.clicks;

import android.app.Activity;
import android.content.Intent;

import com.fenvedex.saaspass.CaptureActivity;
import com.fenvedex.saaspass.R;
import com.fenvedex.saaspass.controlers.Engine;
import com.fenvedex.saaspass.interfaces.ToastInterface;

public class SyncOtherDeviceSuccessClick implements ToastInterface {

    private final Activity activity;

    public SyncOtherDeviceSuccessClick(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onToastShow() {
        if( Engine.getInstance().BTN_CLICK_TYPE==4){
            activity.finish();
            activity.
                    overridePendingTransition(R.anim.push_left_out,
                            R.anim.push_left_in);
        }
        else if(Engine.getInstance().BTN_CLICK_TYPE==7) {

            if (activity instanceof CaptureActivity) {
                Intent intent = new Intent(activity.getApplicationContext(),
                        CaptureActivity.class);
                // CLEAR_TOP removes any activities above an existing CaptureActivity in the task,
                // and the zero transition hides the restart.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                activity.startActivity(intent);
                activity.overridePendingTransition(0, 0);
            }
        }

    }
}
