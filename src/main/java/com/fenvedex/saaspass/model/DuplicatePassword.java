/*
 * Authenticator variant shown as a duplicate-passwords entry on the security checkup screen,
 * carrying a group number and a divider flag that callers can set and read; its item type is fixed
 * and does not depend on either field.
 */
package com.fenvedex.saaspass.model;

import com.fenvedex.saaspass.enums.SecurityCheckupScreenItemType;

public class DuplicatePassword extends Authenticator {

    private int securityCheckupGroup;

    private boolean securityCheckupDivider;

    public int getSecurityCheckupGroup() {
        return securityCheckupGroup;
    }

    public void setSecurityCheckupGroup(int securityCheckupGroup) {
        this.securityCheckupGroup = securityCheckupGroup;
    }

    public boolean isSecurityCheckupDivider() {
        return securityCheckupDivider;
    }

    public void setSecurityCheckupDivider(boolean securityCheckupDivider) {
        this.securityCheckupDivider = securityCheckupDivider;
    }

    @Override
    public SecurityCheckupScreenItemType getSecurityCheckupItemType() {
        return SecurityCheckupScreenItemType.DUPLICATE_PASSWORDS_ITEM;
    }
}
