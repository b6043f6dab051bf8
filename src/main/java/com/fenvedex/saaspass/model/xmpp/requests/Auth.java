/*
 * Holds the credentials for a request; both fields are set only by the constructor and have no
 * getters, so Gson reads them only when the envelope is written.
 */
package com.fenvedex.saaspass.model.xmpp.requests;

/**
 * The "auth" object of a request envelope. Gson writes the field names, so the JSON keys are
 * clientId and password; null values are left out, which is what the no-argument form sends
 * before the device has a client id.
 */
public class Auth {

    private String clientId;
    private String password;

    public Auth() {
    }

    public Auth(String clientId, String password) {
        this.clientId = clientId;
        this.password = password;
    }
}
