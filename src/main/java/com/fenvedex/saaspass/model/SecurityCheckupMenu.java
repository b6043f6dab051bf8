/*
 * Holds one checkup section's type name, title and sort position, all set only in the constructor.
 * getSecurityCheckupItemType resolves the name through SecurityCheckupItemType.getTypeByName on
 * every call, so nothing is cached.
 */
package com.fenvedex.saaspass.model;

import com.fenvedex.saaspass.enums.SecurityCheckupItemType;

/**
 * One section of the security checkup screen, kept in the ordering that Engine stores as JSON.
 * type is a SecurityCheckupItemType name.
 */
public class SecurityCheckupMenu {

    private String type;
    /**
     * This class has no getters for title or sort.
     */
    private String title;
    private int sort;

    public SecurityCheckupMenu(String type, String title, int sort) {
        this.type = type;
        this.title = title;
        this.sort = sort;
    }

    public SecurityCheckupItemType getSecurityCheckupItemType() {
        return SecurityCheckupItemType.getTypeByName(type);
    }
}
