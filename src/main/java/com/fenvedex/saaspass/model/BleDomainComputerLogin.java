/*
 * Wraps a single message string and serialises it to JSON under the key "message".
 */
package com.fenvedex.saaspass.model;

import com.google.gson.Gson;

public class BleDomainComputerLogin {

    private String message;

    public BleDomainComputerLogin(String message) {
        this.message = message;
    }

    public String getJson() { return new Gson().toJson(this);}

}
