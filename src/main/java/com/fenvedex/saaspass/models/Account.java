/*
 * Extends the shared account record with an app key, and sets the view type at construction: 0
 * when the app name is exactly "Computer Login", 1 otherwise.
 */
package com.fenvedex.saaspass.models;

import android.graphics.Bitmap;

public class Account extends AccountsData {
    private String appKey;
    public Account(Bitmap image, Long id, String appName, String otp, String username, String appKey) {
        super(image, id, appName, otp, username);
        this.appKey = appKey;
        if (isComputerLogin()) {
            setViewType(0);
        } else {
            setViewType(1);
        }
    }

    public boolean isComputerLogin() {
        // The constructor calls this, so a null appName throws NullPointerException there.
        return this.getAppName().equals("Computer Login");
    }

    public String getAppKey() {
        return appKey;
    }
}
