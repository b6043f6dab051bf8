/*
 * Maps push notification kinds to the string codes "-1" to "5" and back. toString returns the
 * code, so printing or concatenating PUSH_LOGIN_NOTIFICATION yields "3", while name() and valueOf
 * still use constant names.
 */
package com.fenvedex.saaspass.enums;

public enum PushNotificationEnum {
    UNDEFINED("-1"),
    PUSH_NOTIFICATION_MSG("0"),
    PUSH_NOTIFICATION_DETAIL_MESSAGE("1"),
    PUSH_NOTIFICATION_UPDATE("2"),
    PUSH_LOGIN_NOTIFICATION("3"),
    PUSH_LOGIN_PUBLIC_USER_ACCOUNT("4"),
    PUSH_LOGIN_COMPANY_ACCOUNT("5");

    private final String code;

    PushNotificationEnum(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }

    @Override
    public String toString() {
        return String.valueOf(this.code);
    }

    /**
     * Compares the code with each constant's code using exact string equals. "-1", unknown codes
     * such as "6", and padded ones such as " 3" all return UNDEFINED, and a null code throws
     * NullPointerException.
     */
    public static PushNotificationEnum getEnumByCode(String code) {
        if (code.equals(PUSH_NOTIFICATION_MSG.getCode())) {
            return PUSH_NOTIFICATION_MSG;
        }

        if (code.equals(PUSH_NOTIFICATION_DETAIL_MESSAGE.getCode())) {
            return PUSH_NOTIFICATION_DETAIL_MESSAGE;
        }

        if (code.equals(PUSH_NOTIFICATION_UPDATE.getCode())) {
            return PUSH_NOTIFICATION_UPDATE;
        }

        if (code.equals(PUSH_LOGIN_NOTIFICATION.getCode())) {
            return PUSH_LOGIN_NOTIFICATION;
        }

        if (code.equals(PUSH_LOGIN_PUBLIC_USER_ACCOUNT.getCode())) {
            return PUSH_LOGIN_PUBLIC_USER_ACCOUNT;
        }

        if (code.equals(PUSH_LOGIN_COMPANY_ACCOUNT.getCode())) {
            return PUSH_LOGIN_COMPANY_ACCOUNT;
        }

        return UNDEFINED;
    }
}
