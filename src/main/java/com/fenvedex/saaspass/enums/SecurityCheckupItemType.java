/*
 * Security checkup entry kinds, each header paired with an _ITEM variant, plus UNDEFINED.
 * getTypeByName resolves them from names.
 */
package com.fenvedex.saaspass.enums;

public enum SecurityCheckupItemType {
    DUPLICATE_PASSWORDS,
    DUPLICATE_PASSWORDS_ITEM,
    ADD_AUTHENTICATOR,
    ADD_AUTHENTICATOR_ITEM,
    WEAK_PASSWORDS,
    WEAK_PASSWORDS_ITEM,
    UNDEFINED;

    public static SecurityCheckupItemType getTypeByName(String name){
        // Null returns UNDEFINED. Any string that is not an exact constant name makes valueOf
        // throw IllegalArgumentException, which is caught and also turned into UNDEFINED.
        try{
            if(name == null)
                return UNDEFINED;
            return SecurityCheckupItemType.valueOf(name);
        }catch (Exception e){
            return UNDEFINED;
        }
    }
}
