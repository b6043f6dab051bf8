/*
 * Gathers the e-mail service bodies, each a Data subclass whose fields Gson writes as JSON keys,
 * along with the CompanyRegistration body and the typed reply of an add. ResponseAdd is filled by
 * Gson through reflection, which is why it has getters but no constructor or setters. Its getType
 * keeps the generic MainResponse<ResponseAdd> type that erasure would otherwise lose.
 */
package com.fenvedex.saaspass.model;

import com.google.gson.reflect.TypeToken;
import com.fenvedex.saaspass.model.xmpp.requests.Data;
import com.fenvedex.saaspass.model.xmpp.responses.MainResponse;

import java.lang.reflect.Type;

/**
 * Requests of the e-mail services and the e-mail in the reply to an add. Field names are the JSON
 * keys.
 */
public class RestEmail {

    public static class RequestAdd extends Data {

        private String email;

        public RequestAdd(String email) {
            this.email = email;
        }
    }

    /**
     * RequestResend and RequestDelete produce the same JSON, a single emailId, so only the service
     * of the enclosing MainRequest tells them apart.
     */
    public static class RequestResend extends Data {

        private Long emailId;

        public RequestResend(Long emailId) {
            this.emailId = emailId;
        }
    }

    public static class RequestDelete extends Data {

        private Long emailId;

        public RequestDelete(Long emailId) {
            this.emailId = emailId;
        }
    }

    /**
     * Manual company registration: the user name and the id given for it.
     */
    public static class CompanyRegistration extends Data {

        private String username;
        private String uid;

        public CompanyRegistration(String username, String uid) {
            this.username = username;
            this.uid = uid;
        }
    }

    public static class ResponseAdd {

        /**
         * id stays null and the two flags stay false when the reply leaves their keys out.
         */
        private String email;
        private Long id;
        private boolean allowDelete;
        private boolean verified;

        public String getEmail() {
            return email;
        }

        public Long getId() {
            return id;
        }

        public boolean isAllowDelete() {
            return allowDelete;
        }

        public boolean isVerified() {
            return verified;
        }

        public static Type getType() {
            return new TypeToken<MainResponse<ResponseAdd>>() {
            }.getType();
        }
    }
}
