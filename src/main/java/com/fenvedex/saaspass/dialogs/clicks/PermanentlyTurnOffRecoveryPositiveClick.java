/*
 * On confirming the permanent turn-off of recovery, asks for the PIN in result mode before the
 * change goes ahead.
 */
package com.fenvedex.saaspass.dialogs.clicks;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.fenvedex.saaspass.EnterPinActivity;
import com.fenvedex.saaspass.R;

public class PermanentlyTurnOffRecoveryPositiveClick extends SuccessClick {

    @Override
    public void onClick(View v) {
        super.onClick(v);
        final Activity activity = getActivity();
        Intent intent = new Intent(activity.getApplicationContext(), EnterPinActivity.class);
        intent.putExtra("isActivityForResult", true);
        intent.putExtra("isChangePin", false);
        // The intent extras match those of the erase-data click; the outcome returns with request
        // code 0 to this activity's onActivityResult.
        activity.startActivityForResult(intent, 0);
        activity.overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);

    }
}
