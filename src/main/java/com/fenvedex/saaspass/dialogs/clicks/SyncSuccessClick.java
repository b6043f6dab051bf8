/*
 * Reacts to a shown sync success toast by refreshing or leaving the current screen. A
 * MenuScreenActivity reloads its list and view in place. Other activities consult the
 * BTN_CLICK_TYPE value in Engine: 4 finishes the activity, 7 restarts a CaptureActivity host, and
 * null or any other number leaves the screen as it is.
 */
package com.fenvedex.saaspass.dialogs.clicks;

import android.app.Activity;
import android.content.Intent;

import com.fenvedex.saaspass.CaptureActivity;
import com.fenvedex.saaspass.MenuScreenActivity;
import com.fenvedex.saaspass.controlers.Engine;
import com.fenvedex.saaspass.interfaces.ToastInterface;

public class SyncSuccessClick implements ToastInterface {

    private final Activity activity;

    public SyncSuccessClick(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onToastShow() {
       // The menu check comes first, so a MenuScreenActivity is refreshed whatever BTN_CLICK_TYPE
       // holds.
       if (activity instanceof MenuScreenActivity) {
            ((MenuScreenActivity) activity).updateListData();

            ((MenuScreenActivity) activity).updateViewOnSync();
        }
        else if( Engine.getInstance().BTN_CLICK_TYPE!=null&&Engine.getInstance().BTN_CLICK_TYPE==4){
            activity.
                    finish();
        }
        else if(Engine.getInstance().BTN_CLICK_TYPE!=null&&Engine.getInstance().BTN_CLICK_TYPE==7) {

            if (activity instanceof CaptureActivity) {
                Intent intent = new Intent(activity.getApplicationContext(),
                        CaptureActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                activity.startActivity(intent);
                activity.overridePendingTransition(0, 0);
            }
        }

    }
}
