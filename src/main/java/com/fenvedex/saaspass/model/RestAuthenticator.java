/*
 * Groups the request bodies of the authenticator services as nested Data subclasses, together with
 * the typed reply of a create. Each request only holds fields, and Gson writes those private
 * fields as JSON keys, either through getJsonString or inside a MainRequest. ResponseAdd.getType
 * gives Gson the full type MainResponse<ResponseAdd>, which Java would otherwise erase at runtime,
 * so a reply parses straight into the created Authenticator.
 */
package com.fenvedex.saaspass.model;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.fenvedex.saaspass.model.xmpp.requests.Data;
import com.fenvedex.saaspass.model.xmpp.responses.MainResponse;

import java.lang.reflect.Type;

/**
 * Requests of the authenticator services (create, edit, remove, validate) and the created
 * authenticator in the reply. Field names are the JSON keys.
 */
public class RestAuthenticator {

    public static class RequestAdd extends Data {

        /**
         * accId is a String here, so Gson writes it quoted, while RequestDelete writes accId as a
         * number.
         */
        private String accId;
        /**
         * Null boxed or string fields are left out of the JSON, whereas overwrite is a primitive
         * and is always written, false unless given.
         */
        private Long offset;
        private String appKey;
        private String key;
        private boolean overwrite;
        private String serviceUrl;
        private String comment;
        private String type;

        public RequestAdd(String accId, Long offset, String appKey, String key, boolean overwrite, String serviceUrl, String comment, String type) {
            this.accId = accId;
            this.offset = offset;
            this.appKey = appKey;
            this.key = key;
            this.overwrite = overwrite;
            this.serviceUrl = serviceUrl;
            this.comment = comment;
            this.type = type;
        }

        /**
         * Gson serializes the runtime class, so calling this on a RequestUpdate also writes
         * authenticatorType and region.
         */
        public String getJsonString() {
            return new Gson().toJson(this);
        }
    }

    /**
     * As RequestAdd, plus the authenticator type and its region (Amazon).
     */
    public static class RequestUpdate extends RequestAdd {

        private String authenticatorType;
        private String region;

        public RequestUpdate(String accId, Long offset, String appKey, String key, boolean overwrite, String serviceUrl, String comment, String type,
                             String authenticatorType, String region) {
            super(accId, offset, appKey, key, overwrite, serviceUrl, comment, type);
            this.authenticatorType = authenticatorType;
            this.region = region;
        }
    }

    public static class RequestDelete extends Data {

        private Long accId;

        public RequestDelete(Long accId) {
            this.accId = accId;
        }
    }

    public static class RequestValidate extends Data {

        private Long offset;

        public RequestValidate(Long offset) {
            this.offset = offset;
        }
    }

    /**
     * Adds nothing to Authenticator except getType, which ties the reply's generic data to this
     * class.
     */
    public static class ResponseAdd extends Authenticator {

        /**
         * Each call makes a new anonymous TypeToken subclass, and that subclass is what captures
         * the generic argument.
         */
        public static Type getType() {
            return new TypeToken<MainResponse<ResponseAdd>>() {
            }.getType();
        }
    }
}
