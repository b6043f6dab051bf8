/*
 * Holds one request body whose four fields Gson writes under their names when the request is sent
 * inside a MainRequest.
 */
package com.fenvedex.saaspass.model;

import com.fenvedex.saaspass.model.xmpp.requests.Data;

/**
 * Request that turns auto login on or off for a company account (with its app key) or a public
 * user account (app key null). type is a ComputerManageAutoLoginType value. Field names are the
 * JSON keys.
 */
public class RestComputerManageAutoLogin {

    public static class Request extends Data {

        /**
         * type and allowAutoLogin are primitives, so they are always present; a null accountId or
         * appKey is dropped, which is how the public-user case sends no app key.
         */
        private int type;
        private Long accountId;
        private boolean allowAutoLogin;
        private String appKey;

        public Request(int type, Long accountId, boolean allowAutoLogin, String appKey) {
            this.type = type;
            this.accountId = accountId;
            this.allowAutoLogin = allowAutoLogin;
            this.appKey = appKey;
        }
    }
}
