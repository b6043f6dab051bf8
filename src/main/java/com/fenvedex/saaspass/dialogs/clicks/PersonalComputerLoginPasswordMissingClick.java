/*
 * Opens the computer-login detail screen for the given authenticator when a personal computer
 * login lacks a password, stopping any active BLE connection first.
 */
package com.fenvedex.saaspass.dialogs.clicks;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.fenvedex.saaspass.ComputerLoginDetailActivity;
import com.fenvedex.saaspass.R;
import com.fenvedex.saaspass.model.Authenticator;
import com.fenvedex.saaspass.services.BLEController;

public final class PersonalComputerLoginPasswordMissingClick extends SuccessClick {
    private final Authenticator account;
    private final Activity activity;

    public PersonalComputerLoginPasswordMissingClick(Activity activity, Authenticator account) {
        this.account = account;
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // The BLE connection is stopped only when a controller instance exists.
        if (BLEController.getInstance() != null) {
            BLEController.getInstance().stopBLEConnection();
        }
        Intent intent;
        intent = new Intent(activity, ComputerLoginDetailActivity.class);
        // setFlags replaces any existing flags with CLEAR_TOP only; unlike the domain variant, no
        // NEW_TASK flag is added.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // The Authenticator goes in as an object extra rather than JSON, which requires it to be
        // Parcelable or Serializable.
        intent.putExtra("extra_authenticator", account);
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.push_left_out, R.anim.push_left_in);
    }
}
