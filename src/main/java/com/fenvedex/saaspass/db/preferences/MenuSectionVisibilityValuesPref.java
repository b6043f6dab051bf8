/*
 * Stores one visibility flag per menu section in a single private preferences file, each under its
 * own key, behind a lazily created shared instance from with(). When a key has never been written,
 * its getter falls back to a per-section default: true for most sections, false for proximity and
 * company sign-up. Setters write through apply(), so the next getter sees the new value at once
 * while the disk write happens in the background. clearAll drops every key, which restores all
 * sections to those defaults rather than hiding them.
 */
package com.fenvedex.saaspass.db.preferences;

import android.content.Context;
import android.content.SharedPreferences;

public class MenuSectionVisibilityValuesPref {
    private static final String PREFS_NAME = "show_hide_section_pref";

    private static final String PREF_SECURE_NOTES = "secure_notes_section";
    private static final String PREF_COMPUTER_LOGIN = "computer_login_section";
    private static final String PREF_PASSWORD_GENERATOR = "password_generator_section";
    private static final String PREF_OTP = "otp_section";
    private static final String PREF_PROXIMITY = "proximity_section";
    private static final String PREF_MOBILE_NUMBER = "mobile_number_section";
    private static final String PREF_EMAILS = "emails_section";
    private static final String PREF_SAASPASS_PROFILES = "saaspass_profiles_section";
    private static final String PREF_COMPANY_SIGN_UP = "company_sign_up_section";
    private static final String PREF_SECURITY_CHECKUP = "security_checkup_section";


    private static MenuSectionVisibilityValuesPref instance = null;
    private final SharedPreferences sharedPreferences;

    /**
     * The constructor is public, so callers may build extra instances; they still read the same
     * named file.
     */
    public MenuSectionVisibilityValuesPref(Context context) {
        sharedPreferences = context.getApplicationContext().getSharedPreferences(PREFS_NAME, 0);
    }

    /**
     * Lazily creates the shared instance from the first context seen; the application context
     * taken in the constructor keeps it from pinning a short-lived activity.
     */
    public static MenuSectionVisibilityValuesPref with(Context context) {
        if (instance == null) {
            instance = new MenuSectionVisibilityValuesPref(context);
        }
        return instance;
    }

    //Secure Notes

    public boolean isSecureNotesVisible() {
        // Unset means visible; the section only disappears after an explicit false is stored.
        return sharedPreferences.getBoolean(PREF_SECURE_NOTES, true);
    }

    /**
     * Each setter edits a single key, so toggling one section leaves the others untouched.
     */
    public void setIsSecureNotesVisible(boolean isTrue) {
        sharedPreferences.edit().putBoolean(PREF_SECURE_NOTES, isTrue).apply();
    }

    //Computer login

    public boolean isComputerLoginVisible() {
        return sharedPreferences.getBoolean(PREF_COMPUTER_LOGIN, true);
    }

    public void setIsComputerLoginVisible(boolean isTrue) {
        sharedPreferences.edit().putBoolean(PREF_COMPUTER_LOGIN, isTrue).apply();
    }

    //Password generator

    public boolean isPasswordGeneratorVisible() {
        return sharedPreferences.getBoolean(PREF_PASSWORD_GENERATOR, true);
    }

    public void setIsPasswordGeneratorVisible(boolean isTrue) {
        sharedPreferences.edit().putBoolean(PREF_PASSWORD_GENERATOR, isTrue).apply();
    }

    //One-time password

    public boolean isOTPVisible() {
        return sharedPreferences.getBoolean(PREF_OTP, true);
    }

    public void setIsOTPVisible(boolean isTrue) {
        sharedPreferences.edit().putBoolean(PREF_OTP, isTrue).apply();
    }

    //Proximity

    public boolean isProximityVisible() {
        // Unlike most sections, proximity stays hidden until setIsProximityVisible(true) is
        // stored.
        return sharedPreferences.getBoolean(PREF_PROXIMITY, false);
    }

    public void setIsProximityVisible(boolean isTrue) {
        sharedPreferences.edit().putBoolean(PREF_PROXIMITY, isTrue).apply();
    }


    //Mobile number

    public boolean isMobileNumberVisible() {
        return sharedPreferences.getBoolean(PREF_MOBILE_NUMBER, true);
    }

    public void setIsMobileNumberVisible(boolean isTrue) {
        sharedPreferences.edit().putBoolean(PREF_MOBILE_NUMBER, isTrue).apply();
    }

    //Emails

    public boolean isEmailVisible() {
        return sharedPreferences.getBoolean(PREF_EMAILS, true);
    }

    public void setIsEmailVisible(boolean isTrue) {
        sharedPreferences.edit().putBoolean(PREF_EMAILS, isTrue).apply();
    }

    public boolean isSaasPassProfileVisible() {
        // Profiles default to visible, like most other sections.
        return sharedPreferences.getBoolean(PREF_SAASPASS_PROFILES, true);
    }


    public void setIsSaasPassProfileVisible(boolean isTrue) {
        sharedPreferences.edit().putBoolean(PREF_SAASPASS_PROFILES, isTrue).apply();
    }

    //Company sign up

    public boolean isCompanySignUpVisible() {
        // Company sign-up also defaults to hidden, matching proximity.
        return sharedPreferences.getBoolean(PREF_COMPANY_SIGN_UP, false);
    }

    public void setIsCompanySignUpVisible(boolean isTrue) {
        sharedPreferences.edit().putBoolean(PREF_COMPANY_SIGN_UP, isTrue).apply();
    }

    //Security check-up

    public boolean isSecurityCheckUpVisible() {
        return sharedPreferences.getBoolean(PREF_SECURITY_CHECKUP, true);
    }

    public void setIsSecurityCheckUpVisible(boolean isTrue) {
        sharedPreferences.edit().putBoolean(PREF_SECURITY_CHECKUP, isTrue).apply();
    }


    /**
     * Removes every section key at once, so each getter returns its default again: proximity and
     * company sign-up hidden, all others shown.
     */
    public void clearAll() {
        sharedPreferences.edit().clear().apply();
    }
}
