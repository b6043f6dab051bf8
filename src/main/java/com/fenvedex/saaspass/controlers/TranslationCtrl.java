/*
 * Keeps the app language as a language code in shared preferences, together with a flag that
 * records whether the user picked it by hand. setStartupLogic runs at start and either re-applies
 * the stored code or falls back to the device language. setLanguage both stores the code and
 * applies it. resetLanguage removes both keys and applies the device language without storing it.
 * Applying means setting the JVM default locale and updating the resources of the given context
 * and of the application.
 */
package com.fenvedex.saaspass.controlers;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import com.fenvedex.saaspass.MainActivity;
import com.fenvedex.saaspass.helpers.LangHolder;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Keeps the application language. The chosen language code is stored under
 * SPController.KEY_VALUE_LANGUAGE in "myCustomSharedPrefs" and applied to the resources of the
 * context it is given and of the application.
 */
public final class TranslationCtrl {

    /**
     * Every method here reads and writes the same preferences file, so they all see one stored
     * choice.
     */
    private static final String PREFS = SPController.KEY_CUSTOM_SHARED_PREFERENCES;

    /**
     * The languages the app has strings for: one entry per values folder (values/ is English).
     * Add the code here when a values-xx folder is added.
     */
    private static final String[] SUPPORTED_LANGUAGES = {"en"};

    /**
     * Used when the device language is not in SUPPORTED_LANGUAGES.
     */
    private static final String DEFAULT_LANGUAGE = "en";

    private TranslationCtrl() {
    }

    /**
     * The stored language, or the startup choice when none is stored yet.
     */
    public static Locale getCurrentLanguage(Context context) {
        // An empty stored value counts as unset, the same as a missing one.
        String lang = new SPController(context, PREFS).getValue(SPController.KEY_VALUE_LANGUAGE, (String) null);
        if (lang == null || lang.length() == 0) {
            return new Locale(getDeviceLanguage());
        }
        return new Locale(lang);
    }

    public static ArrayList<LangHolder> getSupportedLanguages(Context context) {
        ArrayList<LangHolder> list = new ArrayList<LangHolder>();
        for (String code : SUPPORTED_LANGUAGES) {
            Locale locale = new Locale(code);
            // Each language is named in itself, so it can be found whatever language is active.
            String name = locale.getDisplayLanguage(locale);
            if (name.length() > 0) {
                name = name.substring(0, 1).toUpperCase(locale) + name.substring(1);
            }
            list.add(new LangHolder(code, name));
        }
        return list;
    }

    /**
     * Stores the language and applies it to the context's resources and the application's.
     */
    public static void setLanguage(Locale locale, Context context) {
        // Only the language part is stored, so a country or variant in the locale is dropped.
        new SPController(context, PREFS).save(SPController.KEY_VALUE_LANGUAGE, locale.getLanguage());
        applyLocale(locale, context);
    }

    public static void setLanguage(String language, Context context) {
        setLanguage(new Locale(language), context);
    }

    /**
     * After this the startup logic no longer follows the device language.
     */
    public static void languageChangedManually(Activity activity) {
        // Sets only the flag. The chosen language itself must be stored through setLanguage.
        new SPController(activity, PREFS).save(SPController.KEY_VALUE_LANGUAGE_CHANGED_MANUALLY, true);
    }

    /**
     * Forgets the stored choice and goes back to the device language.
     */
    public static void resetLanguage(Context context) {
        SPController sp = new SPController(context, PREFS);
        sp.remove(SPController.KEY_VALUE_LANGUAGE);
        sp.remove(SPController.KEY_VALUE_LANGUAGE_CHANGED_MANUALLY);
        applyLocale(new Locale(getDeviceLanguage()), context);
    }

    /**
     * At start the app follows the device language (English when the app has no strings for it),
     * unless the user chose a language in the settings.
     */
    public static void setStartupLogic(MainActivity activity) {
        SPController sp = new SPController(activity, PREFS);
        // Without the flag the device language is applied and also stored, so what is stored
        // follows the device on every start.
        if (sp.getValue(SPController.KEY_VALUE_LANGUAGE_CHANGED_MANUALLY, false)) {
            setLanguage(getCurrentLanguage(activity), activity);
        } else {
            setLanguage(getDeviceLanguage(), activity);
        }
    }

    private static String getDeviceLanguage() {
        // Read from the system resources rather than the app's, because the app's configuration
        // may already carry the stored locale. Example: a device set to "de", which is not
        // supported, gives "en".
        String device = Resources.getSystem().getConfiguration().locale.getLanguage();
        for (String code : SUPPORTED_LANGUAGES) {
            if (code.equals(device)) {
                return code;
            }
        }
        return DEFAULT_LANGUAGE;
    }

    private static void applyLocale(Locale locale, Context context) {
        // Changes the default locale for the whole process, which affects formatting everywhere,
        // not only string lookups.
        Locale.setDefault(locale);
        updateResources(context.getResources(), locale);
        Context app = context.getApplicationContext();
        // The application's resources are updated as well, unless they are the same object as the
        // context's, which avoids updating them twice.
        if (app != null && app.getResources() != context.getResources()) {
            updateResources(app.getResources(), locale);
        }
    }

    private static void updateResources(Resources res, Locale locale) {
        // Works on a copy, so the configuration object the resources hold is not changed before
        // updateConfiguration.
        Configuration config = new Configuration(res.getConfiguration());
        config.setLocale(locale);
        res.updateConfiguration(config, res.getDisplayMetrics());
    }
}
