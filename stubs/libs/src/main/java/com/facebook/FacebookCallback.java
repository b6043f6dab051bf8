/*
 * Stand-in for com.facebook.FacebookCallback of the Facebook Android SDK: how the stand-in login
 * answers (see login.LoginManager).
 */
package com.facebook;

public interface FacebookCallback<RESULT> {

    void onSuccess(RESULT result);

    void onCancel();

    void onError(FacebookException error);
}
