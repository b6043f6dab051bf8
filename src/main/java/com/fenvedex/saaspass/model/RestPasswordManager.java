/*
 * Holds one request body for a new password-manager entry and extends Data so a MainRequest can
 * carry it.
 */
package com.fenvedex.saaspass.model;

import com.fenvedex.saaspass.model.xmpp.requests.Data;

/**
 * Request that creates a password-manager entry (sent as JSON from the create screen and read back
 * by Connection). Field names are the JSON keys, as in Authenticator.
 */
public class RestPasswordManager {

    public static class Request extends Data {

        private String accountType;
        private String appName;
        private String username;
        /**
         * The password is stored and serialized exactly as given; this class does no encoding of
         * its own.
         */
        private String password;
        private String note;
        private String serviceUrl;
        /**
         * A primitive, so it is always written, whereas null strings such as note are dropped from
         * the JSON.
         */
        private boolean storePasswordOnServer;

        public Request(String accountType, String appName, String username, String password, String note, String serviceUrl,
                       boolean storePasswordOnServer) {
            this.accountType = accountType;
            this.appName = appName;
            this.username = username;
            this.password = password;
            this.note = note;
            this.serviceUrl = serviceUrl;
            this.storePasswordOnServer = storePasswordOnServer;
        }
    }
}
