/*
 * Holds a username, password and one-time code, and serialises them to JSON with Gson, using the
 * field names as keys.
 */
package com.fenvedex.saaspass.model;

import com.google.gson.Gson;

public class BleComputerLogin {

    private String username;
    private String password;
    private String otp;

    public BleComputerLogin(String username, String password, String otp) {
        this.username = username;
        this.password = password;
        this.otp = otp;
    }

    /**
     * A new Gson instance is made on each call; null fields are left out of the output by Gson's
     * default settings.
     */
    public String getJson() { return new Gson().toJson(this);}

}
