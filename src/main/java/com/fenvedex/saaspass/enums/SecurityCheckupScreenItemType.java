/*
 * Gives each security checkup row kind a fixed integer from 1 to 6, with UNKNOWN as 0. getType
 * reads that number, and getByTypeValue turns a number back into its constant.
 */
package com.fenvedex.saaspass.enums;

public enum SecurityCheckupScreenItemType {
    DUPLICATE_PASSWORDS(1),
    DUPLICATE_PASSWORDS_ITEM(2),
    ADD_AUTHENTICATOR(3),
    ADD_AUTHENTICATOR_ITEM(4),
    WEAK_PASSWORDS(5),
    WEAK_PASSWORDS_ITEM(6),
    UNKNOWN(0);

    int type;

    SecurityCheckupScreenItemType(int type){
        this.type = type;
    }

    /**
     * The inverse of getType, so getByTypeValue(x.getType()) returns x for every constant. For
     * example, getByTypeValue(4) returns ADD_AUTHENTICATOR_ITEM. Values of 0, negatives and
     * anything above 6 return UNKNOWN.
     */
    public static SecurityCheckupScreenItemType getByTypeValue(int type){
        switch (type){
            case 1:
                return DUPLICATE_PASSWORDS;
            case 2:
                return DUPLICATE_PASSWORDS_ITEM;
            case 3:
                return ADD_AUTHENTICATOR;
            case 4:
                return ADD_AUTHENTICATOR_ITEM;
            case 5:
                return WEAK_PASSWORDS;
            case 6:
                return WEAK_PASSWORDS_ITEM;
            default:
                return UNKNOWN;
        }
    }

    public int getType() {
        return type;
    }
}
