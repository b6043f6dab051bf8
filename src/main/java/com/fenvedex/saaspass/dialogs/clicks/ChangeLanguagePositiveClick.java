/*
 * Applies the chosen language when its dialog is confirmed. It sets the locale, records that the
 * language was changed by hand, and then shows a success dialog whose follow-up action is
 * ChangeLanguageSuccessfulyChanged for the same locale.
 */
package com.fenvedex.saaspass.dialogs.clicks;

import android.app.Activity;
import android.view.View;

import com.fenvedex.saaspass.R;
import com.fenvedex.saaspass.controlers.TranslationCtrl;
import com.fenvedex.saaspass.dialogs.ErrorDialog;
import com.fenvedex.saaspass.dialogs.SuccessDialog;

import java.util.Locale;

public class ChangeLanguagePositiveClick extends SuccessClick {
    private final Locale locale;

    public ChangeLanguagePositiveClick(Locale locale) {
        this.locale = locale;
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        Activity activity = getActivity();
        // Any exception from the language switch or from setting up the success dialog ends in a
        // generic ERROR_OCCURRED dialog instead.
        try{
            TranslationCtrl.setLanguage(this.locale, activity);

            TranslationCtrl.languageChangedManually(activity);


            String title = activity.getString(R.string.CHANGE_LANGUAGE_SUCCESS);
            String msg = activity.getString(R.string.OPERATION_SUCCEED_TEXT_1);

            ChangeLanguageSuccessfulyChanged success = new ChangeLanguageSuccessfulyChanged(activity, this.locale);
            SuccessDialog.getInstance(activity, title, success);
        }catch(Exception exc){
            ErrorDialog.getInstance(activity, activity.getString(R.string.ERROR_OCCURRED));
        }
    }
}
