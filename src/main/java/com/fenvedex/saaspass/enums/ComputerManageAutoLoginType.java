/*
 * Two auto-login account kinds, each with a numeric type: company 1, public user 2.
 */
package com.fenvedex.saaspass.enums;

public enum ComputerManageAutoLoginType {
    COMPANY_USER_ACCOUNT(1),
    PUBLIC_USER_ACCOUNT(2);

    private int type;

    ComputerManageAutoLoginType(int type) {
        this.type = type;
    }

    public int getType() {
        return this.type;
    }
}
