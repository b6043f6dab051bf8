/*
 * Stand-in for com.haibison.android.lockpattern.util.Settings of android-lockpattern 3.x (not
 * served by any registry). Written from the app's callers (EnterPinActivity, MainActivity): the
 * lock pattern settings, kept in the SharedPreferences file "lockpattern_settings".
 */
package com.haibison.android.lockpattern.util;

import android.content.Context;
import android.content.SharedPreferences;

public final class Settings {

    private static final String PREFS_NAME = "lockpattern_settings";

    private Settings() {
    }

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /** How the pattern screen looks and behaves. */
    public static final class Display {
        public static final String KEY_MIN_WIRED_DOTS = "minWiredDots";
        public static final String KEY_MAX_RETRIES = "maxRetries";
        public static final String KEY_CAPTCHA_WIRED_DOTS = "captchaWiredDots";
        public static final String KEY_STEALTH_MODE = "stealthMode";

        public static final int DEFAULT_MIN_WIRED_DOTS = 4;
        public static final int DEFAULT_MAX_RETRIES = 5;
        public static final int DEFAULT_CAPTCHA_WIRED_DOTS = 4;

        private Display() {
        }

        /** A value outside 1-9 gives the default. */
        public static int validateMinWiredDots(Context context, int v) {
            return v <= 0 || v > 9 ? DEFAULT_MIN_WIRED_DOTS : v;
        }

        public static int getMinWiredDots(Context context) {
            return validateMinWiredDots(context, prefs(context).getInt(KEY_MIN_WIRED_DOTS, DEFAULT_MIN_WIRED_DOTS));
        }

        /** A value below 1 gives the default. */
        public static int validateMaxRetries(Context context, int v) {
            return v <= 0 ? DEFAULT_MAX_RETRIES : v;
        }

        public static int getMaxRetries(Context context) {
            return validateMaxRetries(context, prefs(context).getInt(KEY_MAX_RETRIES, DEFAULT_MAX_RETRIES));
        }

        /** A value outside 1-9 gives the default. */
        public static int validateCaptchaWiredDots(Context context, int v) {
            return v <= 0 || v > 9 ? DEFAULT_CAPTCHA_WIRED_DOTS : v;
        }

        public static int getCaptchaWiredDots(Context context) {
            return validateCaptchaWiredDots(context, prefs(context).getInt(KEY_CAPTCHA_WIRED_DOTS, DEFAULT_CAPTCHA_WIRED_DOTS));
        }

        public static boolean isStealthMode(Context context) {
            return prefs(context).getBoolean(KEY_STEALTH_MODE, false);
        }
    }

    /** The stored pattern and how it is stored. */
    public static final class Security {
        public static final String KEY_AUTO_SAVE_PATTERN = "autoSavePattern";
        public static final String KEY_PATTERN = "pattern";
        public static final String KEY_ENCRYPTER_CLASS = "encrypterClass";

        private Security() {
        }

        public static boolean isAutoSavePattern(Context context) {
            return prefs(context).getBoolean(KEY_AUTO_SAVE_PATTERN, false);
        }

        public static void setAutoSavePattern(Context context, boolean v) {
            prefs(context).edit().putBoolean(KEY_AUTO_SAVE_PATTERN, v).commit();
            if (!v) {
                setPattern(context, null);
            }
        }

        /** The stored pattern, or null. */
        public static char[] getPattern(Context context) {
            String pattern = prefs(context).getString(KEY_PATTERN, null);
            return pattern == null ? null : pattern.toCharArray();
        }

        /** Stores the pattern; null removes it. */
        public static void setPattern(Context context, char[] pattern) {
            prefs(context).edit().putString(KEY_PATTERN, pattern != null ? new String(pattern) : null).commit();
        }

        /** Name of the IEncrypter class to use, or null. */
        public static char[] getEncrypterClass(Context context) {
            String clazz = prefs(context).getString(KEY_ENCRYPTER_CLASS, null);
            return clazz == null ? null : clazz.toCharArray();
        }
    }
}
