/*
 * Handles the toast that follows a language change: it stores and applies the new locale, then
 * replaces the current screen with a freshly created menu screen and closes the current one.
 */
package com.fenvedex.saaspass.dialogs.clicks;

import android.app.Activity;
import android.content.Intent;

import com.fenvedex.saaspass.MenuScreenActivity;
import com.fenvedex.saaspass.R;
import com.fenvedex.saaspass.controlers.TranslationCtrl;
import com.fenvedex.saaspass.interfaces.ToastInterface;

import java.util.Locale;

/**
 * Runs when the language-changed toast is shown: reopens the menu screen, so the screens are built
 * again with the new language.
 */
public class ChangeLanguageSuccessfulyChanged implements ToastInterface {
    private final Activity activity;
    private final Locale locale;

    public ChangeLanguageSuccessfulyChanged(Activity activity, Locale locale) {
        this.activity = activity;
        this.locale = locale;
    }

    @Override
    public void onToastShow() {
        // The application context is passed, so the locale is stored and applied to the
        // application's resources.
        TranslationCtrl.setLanguage(this.locale, activity.getApplicationContext());

        // CLEAR_TOP without SINGLE_TOP finishes the menu screen below and creates it anew.
        Intent intent = new Intent(activity.getApplicationContext(), MenuScreenActivity.class);
        // setFlags replaces any other flags on the intent, so CLEAR_TOP is the only one set.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(intent);
        activity.finish();
        // Follows finish, so this slide animation replaces the default transition for the switch.
        activity.overridePendingTransition(R.anim.push_left_out, R.anim.push_left_in);
    }
}
