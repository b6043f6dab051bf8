/*
 * Checks TranslationCtrl's language switching against Android's own resources. Setting a locale
 * must change the strings of both the activity and the application context, and resetting must
 * return to English. The startup logic must drop a stored locale unless languageChangedManually
 * marked it as the user's choice. The system cancel string serves as the probe because it has both
 * a German and an English text.
 */
package com.fenvedex.saaspass.controlers;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.fenvedex.saaspass.MainActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Locale;

/**
 * The language chosen in the settings is stored and applied, and the strings follow it; at start
 * the device language wins unless the user chose one.
 */
@RunWith(RobolectricTestRunner.class)
public class TranslationCtrlTest {

    /**
     * Captured when the test object is built, before anything changes the JVM default, so
     * restoreLocale can put it back and a locale set here doesn't leak into later tests in the
     * same JVM.
     */
    private final Locale defaultLocale = Locale.getDefault();

    @After
    public void restoreLocale() {
        Locale.setDefault(defaultLocale);
    }

    @Test
    public void chosenLanguageIsAppliedAndStringsFollowIt() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        TranslationCtrl.setLanguage(new Locale("de"), activity);

        assertEquals("de", TranslationCtrl.getCurrentLanguage(activity).getLanguage());
        assertEquals("Abbrechen", activity.getString(android.R.string.cancel));
        // The application context is checked separately: the language must reach it as well, not
        // only the activity.
        assertEquals("Abbrechen", activity.getApplicationContext().getString(android.R.string.cancel));

        TranslationCtrl.resetLanguage(activity);

        // After the reset the language falls back to English, the one the test environment starts
        // with.
        assertEquals("en", TranslationCtrl.getCurrentLanguage(activity).getLanguage());
        assertEquals("Cancel", activity.getString(android.R.string.cancel));
    }

    @Test
    public void startupKeepsOnlyAManualChoice() {
        // Built but not set up, so MainActivity's lifecycle doesn't run the startup logic before
        // the test calls it directly.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).get();

        TranslationCtrl.setLanguage(new Locale("de"), activity);
        // Without the manual flag, the startup logic replaces the stored German with the device
        // language, which is English here.
        TranslationCtrl.setStartupLogic(activity);
        assertEquals("en", TranslationCtrl.getCurrentLanguage(activity).getLanguage());

        TranslationCtrl.setLanguage(new Locale("de"), activity);
        // Marks the choice as the user's own, the one case in which the startup logic keeps it.
        TranslationCtrl.languageChangedManually(activity);
        TranslationCtrl.setStartupLogic(activity);
        assertEquals("de", TranslationCtrl.getCurrentLanguage(activity).getLanguage());
        assertEquals("Abbrechen", activity.getString(android.R.string.cancel));
    }
}
