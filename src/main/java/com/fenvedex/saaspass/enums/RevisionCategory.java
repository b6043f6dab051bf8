/*
 * Names the area of user data that a revision belongs to. Each constant carries the string that
 * getCategory returns, and fromString reverses that mapping, with NOT_DEFINED as the fallback.
 */
package com.fenvedex.saaspass.enums;

public enum RevisionCategory {
    PHONE("phone"),
    EMAIL("email"),
    PROFILE("profile"),
    AUTHENTICATOR("authenticator"),
    ACCOUNT("account"),
    RECOVERY("recovery"),
    NOT_DEFINED("not_defined"),
    PAIRING("pairing"),
    DEVICE("device"),
    LOCKER("locker"),
    NOTE("note"),
    CORPORATE_SERVICE("corporateService"),
    SUBSCRIPTION("subscription");

    String category;

    private RevisionCategory(String category) {
        this.category = category;
    }

    public String getCategory() {
        return category;
    }

    /**
     * Tests the twelve known strings one by one with exact, case-sensitive equals.
     * "corporateService" matches, but "corporateservice" does not and yields NOT_DEFINED.
     * "not_defined" is never tested directly and reaches NOT_DEFINED by falling through. A null
     * argument throws NullPointerException.
     */
    public static RevisionCategory fromString(String category) {
        if (category.equals("phone"))
            return PHONE;
        else if (category.equals("email"))
            return EMAIL;
        else if (category.equals("profile"))
            return PROFILE;
        else if (category.equals("authenticator"))
            return AUTHENTICATOR;
        else if (category.equals("account"))
            return ACCOUNT;
        else if (category.equals("recovery"))
            return RECOVERY;
        else if (category.equals("pairing"))
            return PAIRING;
        else if (category.equals("device"))
            return DEVICE;
        else if (category.equals("locker"))
            return LOCKER;
        else if (category.equals("note"))
            return NOTE;
        else if (category.equals("corporateService"))
            return CORPORATE_SERVICE;
        else if (category.equals("subscription"))
            return SUBSCRIPTION;

        return NOT_DEFINED;
    }
}
