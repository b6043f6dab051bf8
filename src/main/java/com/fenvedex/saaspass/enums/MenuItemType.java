/*
 * Menu item kinds; UNDEFINED is the result for any name that is not a constant.
 */
package com.fenvedex.saaspass.enums;

/**
 * MenuItem types
 */
public enum MenuItemType {
    EMAILS, PROFILES, MOBILE_NUMBERS, PROXIMITY, COMPUTER_LOGIN, AUTHENTICATORS,
    PASSWORD_MANAGER, APPLICATIONS, ONE_TIME_PASSWORD, LOCKER, SHARED_ACCOUNTS,
    SECURITY_CHECKUP,
    PASSWORD_GENERATOR,COMPANY_SING_UP, DUPLICATE_PASSWORDS, ADD_AUTHENTICATOR,
    WEAK_PASSWORDS,
    UNDEFINED;

    /**
     * Exact, case-sensitive match on the constant name: "EMAILS" gives EMAILS, while "emails"
     * makes valueOf throw and the catch returns UNDEFINED.
     */
    public static MenuItemType getTypeByName(String name) {
        try {
            if (name == null) return UNDEFINED;
            return MenuItemType.valueOf(name);
        }
        catch (Exception e) {
            return UNDEFINED;
        }
    }
}
