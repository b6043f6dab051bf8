/*
 * Wraps a message and its parameters string, and serialises both to JSON using the field names as
 * keys.
 */
package com.fenvedex.saaspass.model;

import com.google.gson.Gson;

public class BlePersonalComputerLogin {

    private String message;
    private String parameters;

    public BlePersonalComputerLogin(String message, String parameters) {
        this.message = message;
        this.parameters = parameters;
    }

    public String getJson() { return new Gson().toJson(this);}

}
