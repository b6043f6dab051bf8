/*
 * On confirmation, reopens the QR capture screen, but only when stored applications exist for the
 * app key and login authenticators exist for the client id.
 */
package com.fenvedex.saaspass.dialogs.clicks;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.fenvedex.saaspass.CaptureActivity;
import com.fenvedex.saaspass.db.DBController;
import com.fenvedex.saaspass.interfaces.ComputerLogin;

import java.util.ArrayList;
import java.util.List;

public class LoginAccountsMissingClick extends SuccessClick {

    private final String appKey;
    private final Long clientId;

    public LoginAccountsMissingClick(String appKey, Long clientId) {
        this.appKey = appKey;
        this.clientId = clientId;
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        final Activity activity = getActivity();
        // Starts empty, so a null appKey counts as having no accounts, and the click returns
        // without navigating.
        List<?> accounts = new ArrayList<>();
        List<ComputerLogin> loginAuthenticator;
        if (appKey != null) {
            accounts = DBController.getAllApplicationsByAppKey(activity.getApplicationContext(), appKey);
        }
        // Queried even when appKey is null; either list being empty stops the navigation.
        loginAuthenticator = DBController.getLoginServiceAuthenticators(activity, clientId);
        if (accounts.size() == 0 || loginAuthenticator.size() == 0) {
            return;
        }
        // CLEAR_TOP reuses a CaptureActivity already in the stack, and the transition is
        // suppressed.
        Intent intent = new Intent(activity.getApplicationContext(), CaptureActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(intent);
        activity.overridePendingTransition(0, 0);
    }
}
