/*
 * Lists the authenticator instruction kinds; each constant stores a type string equal to its own
 * constant name, readable only from this package.
 */
package com.fenvedex.saaspass.enums;

public enum  AuthenticatorInstructionsType {
    REDIRECT("REDIRECT"),
    TIME_OUT("TIME_OUT"),
    POPULATE_ELEMENT("POPULATE_ELEMENT"),
    SUBMIT("SUBMIT"),
    WAIT("WAIT"),
    SEPARATOR_2FA("SEPARATOR_2FA"),
    AD_P("AD_P"),
    AD_O("AD_O"),
    ;


    private AuthenticatorInstructionsType(String type) { this.type = type; }

    String type;

}
