/*
 * Confirms a timeout change warning by opening EnterPinActivity for a result, with extras that ask
 * for a PIN length change rather than a PIN change.
 */
package com.fenvedex.saaspass.dialogs.clicks;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.fenvedex.saaspass.EnterPinActivity;
import com.fenvedex.saaspass.R;

public class TimeoutChangedWarningOnPositiveClick extends SuccessClick {

    @Override
    public void onClick(View v) {
        super.onClick(v);
        final Activity activity = getActivity();
        Intent intent = new Intent(activity, EnterPinActivity.class);
        intent.putExtra("isActivityForResult", true);
        intent.putExtra("isChangePin", false);
        intent.putExtra("isChangePinLength", true);
        // The result returns to this activity's onActivityResult under request code 6.
        activity.startActivityForResult(intent, 6);
        activity.overridePendingTransition(R.anim.push_right_in,
                R.anim.push_right_out);

    }
}
