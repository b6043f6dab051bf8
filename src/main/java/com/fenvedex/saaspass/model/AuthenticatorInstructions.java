/*
 * Holds one type string set at construction; it exposes no accessors.
 */
package com.fenvedex.saaspass.model;

public class AuthenticatorInstructions {
    private String type;

    public AuthenticatorInstructions(String type) {
        this.type = type;
    }
}
