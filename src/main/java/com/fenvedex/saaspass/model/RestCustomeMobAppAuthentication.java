/*
 * Groups the payloads exchanged when a mobile app asks for authentication through the SDK's custom
 * URL scheme. The outgoing request classes carry account, app key, description and SDK version
 * fields and turn themselves into JSON with Gson, which writes each non-static field under its own
 * name along with any fields inherited from the request Data base. When constructed, the two
 * response classes build a callback URL of the form saaspasssdk-<appKey>://auth?... from four
 * values: the Engine's app key, the username, the tracker id and the Android package name. Their
 * static getType methods supply the generic MainResponse wrapper type that Gson needs to read them
 * back.
 */
package com.fenvedex.saaspass.model;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.fenvedex.saaspass.controlers.Engine;
import com.fenvedex.saaspass.enums.LoginCustomApp;
import com.fenvedex.saaspass.model.xmpp.responses.Data;
import com.fenvedex.saaspass.model.xmpp.responses.MainResponse;

import java.lang.reflect.Type;

public class RestCustomeMobAppAuthentication {
    /**
     * Message texts exposed as constants so callers share one exact string for each case.
     */
    public static final String INVALID_API_KEY = "Application does not exists on SAASPASS";
    public static final String INVALID_HASH_KEY = "Invalid key hash";
    public static final String UNKNOWN = "Unexpected error";
    public static final String NEW_VERSION = "Invalid request. Update SAASPASS SDK";
    public static final String INVALID_CALL = "Invalid call";

    /**
     * Adds no fields, so its JSON holds only what the request Data base declares.
     */
    public static class RequestDataHandler extends com.fenvedex.saaspass.model.xmpp.requests.Data {

    }

    /**
     * Gson writes this request under the keys accountId, appKey, mobileAppDesc and sdkVersion, and
     * with its default settings leaves out any that are null.
     */
    public static class Request extends com.fenvedex.saaspass.model.xmpp.requests.Data {
        private Long accountId;
        private String appKey;
        private String mobileAppDesc;
        private String sdkVersion;

        public Request(Long accountId, String appKey, String mobileAppDesc, String sdkVersion) {
            this.accountId = accountId;
            this.appKey = appKey;
            this.mobileAppDesc = mobileAppDesc;
            this.sdkVersion = sdkVersion;
        }

        public Long getAccountId() {
            return accountId;
        }

        public void setAccountId(Long accountId) {
            this.accountId = accountId;
        }

        public String getAppKey() {
            return appKey;
        }

        public void setAppKey(String appKey) {
            this.appKey = appKey;
        }

        /**
         * Despite its name this reads mobileAppDesc, and the JSON key stays mobileAppDesc because
         * Gson uses field names, not accessor names.
         */
        public String getMobileAppId() {
            return mobileAppDesc;
        }

        public void setMobileAppId(String mobileAppDesc) {
            this.mobileAppDesc = mobileAppDesc;
        }

        public String getSdkVersion() {
            return sdkVersion;
        }

        public void setSdkVersion(String sdkVersion) {
            this.sdkVersion = sdkVersion;
        }

        /**
         * A new Gson is built on each call, so the output reflects the field values at the moment
         * of the call.
         */
        public String getJsonString() {
            return new Gson().toJson(this);
        }
    }

    public static class Response extends Data {

        private String URL;
        private String username;
        private String customAppCallScheme;
        private String trackerId;
        private ActionStatus actionStatus;

        /**
         * ctx is used only for its package name, which becomes the anotherdata parameter.
         */
        public Response(Context ctx,String username, String trackerId) {
            // The scheme is read once here from the Engine singleton's app key, so later changes
            // to that key do not affect this object.
            this.customAppCallScheme = "saaspasssdk-" + Engine.getInstance().getAppKey()+"://";

            this.trackerId = trackerId;
            this.username = username;
            this.URL = customAppCallScheme + LoginCustomApp.auth.name() + "?sign=" + getUsername() + "&trackerId="
                    + getTrackerId() + "&version=10&anotherdata=" + ctx.getPackageName();
        }

        public String getURL() {
            return URL;
        }

        /**
         * Replaces the URL outright; the username and tracker setters below do not rebuild it.
         */
        public void setURL(String uRL) {
            URL = uRL;
        }

        public String getTrackerId() {
            return trackerId;
        }

        public void setTrackerId(String trackerId) {
            this.trackerId = trackerId;
        }

        public String getUsername() {
            return username;
        }

        public void setUsername(String username) {
            this.username = username;
        }

        public String getJsonString() {
            return new Gson().toJson(this);
        }

        /**
         * The anonymous TypeToken subclass keeps the full generic type MainResponse<Response>,
         * which erasure would otherwise lose, so Gson can fill the nested payload as this class.
         */
        public static java.lang.reflect.Type getType() {
            return new TypeToken<MainResponse<Response>>() {
            }.getType();
        }
    }

    /**
     * Report of a rejected call; Gson writes callString, reason, mobileAppDesc and sdkVersion as
     * given.
     */
    public static class RequestMobileAppInvalidCall extends com.fenvedex.saaspass.model.xmpp.requests.Data {
        private String callString;
        private String reason;
        private String mobileAppDesc;
        private String sdkVersion;

        public RequestMobileAppInvalidCall(String callString, String reason, String mobileAppDesc, String sdkVersion) {
            this.callString = callString;
            this.reason = reason;
            this.mobileAppDesc = mobileAppDesc;
            this.sdkVersion = sdkVersion;
        }

        public String getCallString() {
            return callString;
        }

        public void setCallString(String callString) {
            this.callString = callString;
        }

        public String getReason() {
            return reason;
        }

        public void setReason(String reason) {
            this.reason = reason;
        }

        public String getMobileAppDesc() {
            return mobileAppDesc;
        }

        public void setMobileAppDesc(String mobileAppDesc) {
            this.mobileAppDesc = mobileAppDesc;
        }

        public String getSdkVersion() {
            return sdkVersion;
        }

        public void setSdkVersion(String sdkVersion) {
            this.sdkVersion = sdkVersion;
        }

        public String getJsonString() {
            return new Gson().toJson(this);
        }


    }

    public static final int REQUEST_CODE = 10011;

    public static class RequestOpenInMobileApp extends com.fenvedex.saaspass.model.xmpp.requests.Data {
        private Long accountId;
        private String appKey;

        /**
         * The arguments run appKey first, then accountId, which is the reverse of the order in
         * Request's constructor.
         */
        public RequestOpenInMobileApp(String appKey, Long accountId) {
            this.appKey = appKey;
            this.accountId = accountId;
        }

        public Long getAccountId() {
            return accountId;
        }

        public void setAccountId(Long accountId) {
            this.accountId = accountId;
        }

        public String getAppKey() {
            return appKey;
        }

        public void setAppKey(String appKey) {
            this.appKey = appKey;
        }

        public String getJsonString() {
            return new Gson().toJson(this);
        }


    }

    public static class ResponseOpenInMobileApp extends Data {

        private String URL;
        private String username;
        private String customAppCallScheme;
        private String mobileAppCallInfo;
        private String trackerId;


        /**
         * Builds the same URL as Response; mobileAppCallInfo is stored and serialized but never
         * enters the URL.
         */
        public ResponseOpenInMobileApp(Context ctx,String mobileAppCallInfo, String username, String trackerId) {
            this.customAppCallScheme = "saaspasssdk-" + Engine.getInstance().getAppKey() +"://";

            this.mobileAppCallInfo = mobileAppCallInfo;
            this.username = username;
            this.trackerId = trackerId;
            this.URL = customAppCallScheme + LoginCustomApp.auth.name() + "?sign=" + getUsername() + "&trackerId="
                    + getTrackerId() + "&version=10&anotherdata=" + ctx.getPackageName();
        }

        public String getURL() {
            return URL;
        }

        public void setURL(String uRL) {
            URL = uRL;
        }

        public String getTrackerId() {
            return trackerId;
        }

        public void setTrackerId(String trackerId) {
            this.trackerId = trackerId;
        }

        public String getUsername() {
            return username;
        }

        public void setUsername(String username) {
            this.username = username;
        }

        public String getMobileAppCallInfo() {
            return mobileAppCallInfo;
        }

        public void setMobileAppCallInfo(String mobileAppCallInfo) {
            this.mobileAppCallInfo = mobileAppCallInfo;
        }

        public String getJsonString() {
            return new Gson().toJson(this);
        }

        /**
         * Same role as Response.getType, for MainResponse<ResponseOpenInMobileApp>.
         */
        public static java.lang.reflect.Type getType() {
            return new TypeToken<MainResponse<ResponseOpenInMobileApp>>() {
            }.getType();
        }
    }

}
