/*
 * Request and response payloads for profile operations: adding a profile (also from fb profile and
 * likes data), editing, deleting, setting the default, and copying. Each request type extends the
 * requests Data class, and most serialize themselves with a fresh Gson in getJsonString. Gson
 * writes the field names as the JSON keys, and it includes fields inherited from Data. Response
 * carries only a profile id and supplies the generic Type needed to parse it inside a
 * MainResponse; ResponseCopy reuses it unchanged. The nested classes share no state.
 */
package com.fenvedex.saaspass.model;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.fenvedex.saaspass.model.xmpp.requests.Data;
import com.fenvedex.saaspass.model.xmpp.responses.MainResponse;

import java.lang.reflect.Type;

public class RestProfile {

    public static class Response {

        private Long profileId;

        public Response(Long profileId) {
            this.profileId = profileId;
        }

        public Long getProfileId() {
            return profileId;
        }

        public void setProfileId(Long profileId) {
            this.profileId = profileId;
        }

        /**
         * Gson cannot recover generic arguments from a Class object, so this anonymous TypeToken
         * subclass captures MainResponse<Response> for passing to fromJson. The method is static,
         * so calling it through ResponseCopy still yields MainResponse<Response>.
         */
        public static Type getResponseType() {
            Type type = new TypeToken<MainResponse<Response>>() {
            }.getType();
            return type;
        }
    }

    // Request Objects
    public static class RequestAdd extends Data {
        private Long emailId;
        private String profileName;

        public RequestAdd(Long emailId, String profileName) {
            this.emailId = emailId;
            this.profileName = profileName;
        }

        public Long getEmailId() {
            return emailId;
        }

        public void setEmailId(Long emailId) {
            this.emailId = emailId;
        }

        public String getProfileName() {
            return profileName;
        }

        public void setProfileName(String profileName) {
            this.profileName = profileName;
        }

        /**
         * A default Gson leaves out null fields, so a request built with emailId 5 and a null
         * profileName writes emailId as 5 and has no profileName key at all.
         */
        public String getJsonString() {
            return new Gson().toJson(this);
        }

    }

    public static class RequestFBAdd extends Data {

        /**
         * Both fields hold JSON text as plain strings, so Gson writes each one as a quoted,
         * escaped string and not as a nested object; for example the text {"a":1} is emitted with
         * its inner quotes backslash-escaped.
         */
        private String fbProfileJSONData;
        private String fbLikesJSONData;

        public RequestFBAdd(String fbProfileJSONData,
                            String fbLikesJSONData) {
            this.fbProfileJSONData = fbProfileJSONData;
            this.fbLikesJSONData = fbLikesJSONData;
        }

        public String getFbProfileJSONData() {
            return fbProfileJSONData;
        }

        public void setFbProfileJSONData(String fbProfileJSONData) {
            this.fbProfileJSONData = fbProfileJSONData;
        }

        public String getFbLikesJSONData() {
            return fbLikesJSONData;
        }

        public void setFbLikesJSONData(String fbLikesJSONData) {
            this.fbLikesJSONData = fbLikesJSONData;
        }

        public String getJsonString() {
            return new Gson().toJson(this);
        }

    }

    /**
     * Same shape as RequestAdd plus the profileId that selects the profile to change; all three
     * fields are wrapper types and may be null.
     */
    public static class RequestEdit extends Data {
        private Long emailId;
        private String profileName;
        private Long profileId;

        public RequestEdit(Long emailId, String profileName, Long profileId) {
            this.emailId = emailId;
            this.profileName = profileName;
            this.profileId = profileId;
        }

        public Long getEmailId() {
            return emailId;
        }

        public void setEmailId(Long emailId) {
            this.emailId = emailId;
        }

        public String getProfileName() {
            return profileName;
        }

        public void setProfileName(String profileName) {
            this.profileName = profileName;
        }

        public Long getProfileId() {
            return profileId;
        }

        public void setProfileId(Long profileId) {
            this.profileId = profileId;
        }

        public String getJsonString() {
            return new Gson().toJson(this);
        }

    }

    /**
     * Unlike its siblings, this request defines no getJsonString of its own; it carries only the
     * profileId.
     */
    public static class RequestDelete extends Data {
        private Long profileId;

        public RequestDelete(Long profileId) {
            this.profileId = profileId;
        }

        public Long getProfileId() {
            return profileId;
        }

        public void setProfileId(Long profileId) {
            this.profileId = profileId;
        }

    }

    // Request object to set the default profile
    public static class RequestSetDefaultProfile extends Data {

        /**
         * The lower-case names profileid and setdefault become the JSON keys exactly as written,
         * unlike the profileId key the other requests send, so renaming these fields changes what
         * is sent.
         */
        private Long profileid;
        private Boolean setdefault;

        public RequestSetDefaultProfile(Long profileid, Boolean setdefault) {
            super();
            this.profileid = profileid;
            this.setdefault = setdefault;
        }

        public Long getProfileid() {
            return profileid;
        }

        public void setProfileid(Long profileid) {
            this.profileid = profileid;
        }

        public Boolean getSetdefault() {
            return setdefault;
        }

        public void setSetdefault(Boolean setdefault) {
            this.setdefault = setdefault;
        }

        public String getJsonString() {
            return new Gson().toJson(this);
        }

    }

    // Request object to copy profile
    public static class RequestCopy extends Data {

        private Long profileId;

        public RequestCopy(Long profileId) {
            super();
            this.profileId = profileId;
        }

        public String getJsonString() {
            return new Gson().toJson(this);
        }

        public Long getProfileId() {
            return profileId;
        }

        public void setProfileId(Long profileId) {
            this.profileId = profileId;
        }

    }

    // Response object to copy profile
    public static class ResponseCopy extends Response {

        /**
         * Adds nothing to Response and only forwards the id, so a copy reply has the same field
         * layout as any other profile reply.
         */
        public ResponseCopy(Long profileId) {
            super(profileId);
        }
    }

}
