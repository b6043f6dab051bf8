/*
 * Opens the domain computer-login screen for the given account when the user confirms the dialog,
 * closing any active BLE connection first.
 */
package com.fenvedex.saaspass.dialogs.clicks;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.google.gson.Gson;
import com.fenvedex.saaspass.ComputerDomainActivity;
import com.fenvedex.saaspass.R;
import com.fenvedex.saaspass.model.Account;
import com.fenvedex.saaspass.services.BLEController;

public final class DomainComputerLoginPasswordMissingClick extends SuccessClick {
    private final Account account;
    private final Activity activity;

    public DomainComputerLoginPasswordMissingClick(Activity activity, Account account) {
        this.account = account;
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // BLEController.getInstance() may return null; the connection is stopped only when an
        // instance exists.
        if (BLEController.getInstance() != null) {
            BLEController.getInstance().stopBLEConnection();
        }
        Intent intent;
        intent = new Intent(activity, ComputerDomainActivity.class);
        // The Account travels as a Gson JSON string under "extra_account", so the receiving screen
        // must parse it back from JSON.
        intent.putExtra("extra_account", new Gson().toJson(account));
        // NEW_TASK together with CLEAR_TOP reuses an existing ComputerDomainActivity in the stack
        // and clears everything above it.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.push_left_out, R.anim.push_left_in);
    }
}
