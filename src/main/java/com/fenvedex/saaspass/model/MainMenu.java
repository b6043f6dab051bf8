/*
 * Holds one menu section: its type name, a stored title, a sort position and a selected flag.
 * getTitle turns the type name into a MenuItemType on every call and maps each known type to a
 * string resource, falling back to the stored title for any other type. For example, an
 * APPLICATIONS entry stored with a title in an earlier language still shows the current
 * CAPSULE_COMPANY_APPLICATIONS_TIT text.
 */
package com.fenvedex.saaspass.model;

import android.content.Context;

import com.fenvedex.saaspass.R;
import com.fenvedex.saaspass.enums.MenuItemType;

/**
 * One section of the main menu, kept in the menu ordering that Engine stores as JSON. type is a
 * MenuItemType name; the title shown is the current-language string for the type, so a stored
 * ordering follows a change of language. Types without a known string show the stored title.
 */
public class MainMenu {

    /**
     * Kept as the raw name and converted only when read, never cached.
     */
    private String type;
    private String title;
    /**
     * Only setSort changes this after construction, and this class has no getter for it.
     */
    private int sort;
    /**
     * Nothing in this class assigns selected, so a constructed object reports false and a
     * deserialized one keeps whatever value it was read with.
     */
    private boolean selected;

    public MainMenu(String type, String title, int sort) {
        this.type = type;
        this.title = title;
        this.sort = sort;
    }

    public String getType() {
        return type;
    }

    public MenuItemType getMenuItemType() {
        return MenuItemType.getTypeByName(type);
    }

    /**
     * Only a type outside the listed cases reaches the default, so the stored title matters only
     * for those types.
     */
    public String getTitle(Context context) {
        switch (getMenuItemType()) {
            case APPLICATIONS:
                return context.getString(R.string.CAPSULE_COMPANY_APPLICATIONS_TIT);
            case SHARED_ACCOUNTS:
                return context.getString(R.string.CAPSULE_SHARED_ACCOUNT_TIT);
            case PASSWORD_MANAGER:
                return context.getString(R.string.AUTHENTICATOR_PASSWORD_MANAGER_LBL);
            case AUTHENTICATORS:
                return context.getString(R.string.CAPSULE_AUTHENTICATOR_TIT);
            case LOCKER:
                return context.getString(R.string.LOCKER_PAGE_TEXT);
            case COMPUTER_LOGIN:
                return context.getString(R.string.CAPSULE_PC_LOGIN_TIT);
            case SECURITY_CHECKUP:
                return context.getString(R.string.SECURITY_CHECKUP_TEXT);
            case PASSWORD_GENERATOR:
                return context.getString(R.string.PASSWORD_GENERATOR_TXT);
            case ONE_TIME_PASSWORD:
                return context.getString(R.string.CAPSULE_OTP_TIT);
            case PROXIMITY:
                return context.getString(R.string.PROXIMITY_TIT);
            case MOBILE_NUMBERS:
                return context.getString(R.string.CAPSULE_MOBILE_NUMBER_TIT);
            case EMAILS:
                return context.getString(R.string.CAPSULE_EMAIL_TIT);
            case PROFILES:
                return context.getString(R.string.CAPSULE_REGISTRATION_PROFILE_TIT);
            case COMPANY_SING_UP:
                return context.getString(R.string.COMPANY_REGISTRATION_TIT);
            default:
                return title;
        }
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSort(int sort) {
        this.sort = sort;
    }
}
