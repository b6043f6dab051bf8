/*
 * After a no-password toast, opens the domain computer-login screen for the account so a password
 * can be entered.
 */
package com.fenvedex.saaspass.dialogs.clicks;

import android.app.Activity;
import android.content.Intent;

import com.google.gson.Gson;
import com.fenvedex.saaspass.ComputerDomainActivity;
import com.fenvedex.saaspass.R;
import com.fenvedex.saaspass.interfaces.ToastInterface;
import com.fenvedex.saaspass.model.Account;

public final class NoPasswordClick implements ToastInterface {
    private final Account item;
    private final Activity activity;

    public NoPasswordClick(Activity activity, Account item) {
        this.item = item;
        this.activity = activity;
    }

    @Override
    public void onToastShow() {
        Intent intent;
        intent = new Intent(activity.getApplicationContext(), ComputerDomainActivity.class);
        // Same "extra_account" JSON format as the domain password-missing click, so
        // ComputerDomainActivity reads both the same way.
        intent.putExtra("extra_account", new Gson().toJson(item));
        // No flags are set, so the current screen stays below the new one and is not finished.
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    }
}
