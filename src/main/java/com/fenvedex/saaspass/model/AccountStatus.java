/*
 * Enumerates account states, each paired with a string value, and maps a string back to its
 * constant.
 */
package com.fenvedex.saaspass.model;

public enum AccountStatus {
    ACTIVE("ACTIVE"), DISABLED("DISABLED"), BLOCKED("BLOCKED"), PENDING(
            "PENDING"), DELETED("Deleted"),ENABLED("Enabled"),IR_PENDING("REGISTRATION PENDING");

    private String username;

    AccountStatus(String username) {
        this.username = username;
    }

    public String getValue() {
        return username;
    }

    /**
     * Exact, case-sensitive scan, so "DELETED" matches nothing because DELETED holds "Deleted";
     * unmatched or null input returns null.
     */
    public static AccountStatus findAccountStatusByValue(String value) {
        for (AccountStatus status : AccountStatus.values()) {
            if(status.getValue().equals(value)){
                return status;
            }
        }
        return null;
    }

}
