/*
 * Profile categories, each with a status code and a description. ProfileSourceEnum reads the codes
 * 1, 2, 4, 5 and -1 directly as its type values.
 */
package com.fenvedex.saaspass.enums;

public enum ProfileType {
    CUSTOM(1, "CUSTOM"),
    SOCIAL(2, "SOCIAL"),
    ACTIVE_DIRECTORY(4, "Active Directory"),
    EMAIL(5, "EMAIL"),
    NOT_EXISTING(-1, "");

    Integer statusCode;
    String description;

    ProfileType(Integer statusCode, String description) {
        this.statusCode = statusCode;
        this.description = description;
    }

    public String getDescription() {
        return description;
    }

    public Integer getStatusCode() {
        return statusCode;
    }


}
