/*
 * Pairs the request and the response for getting a service account's password. Request is sent as
 * JSON holding serviceAccountId. Response is read back through the Type from getType, which tells
 * Gson to fill the generic MainResponse wrapper with a Response in place of its type parameter.
 */
package com.fenvedex.saaspass.model.xmpp.requests;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.fenvedex.saaspass.model.xmpp.responses.MainResponse;

import java.lang.reflect.Type;

public class PasswordRetriever {

    public static class Request extends Data {
        private String serviceAccountId;

        public Request(String serviceAccountId){
            this.serviceAccountId = serviceAccountId;
        }

        /**
         * Reads and writes serviceAccountId despite the appId name, so the JSON always carries the
         * key serviceAccountId.
         */
        public String getAppId() {
            return serviceAccountId;
        }

        public void setAppId(String appId) {
            this.serviceAccountId = appId;
        }
        /**
         * Gives the same JSON as the inherited toJson, since both serialize this object with a new
         * Gson.
         */
        public String getJsonString(){
            Gson gson = new Gson();
            return gson.toJson(this);
        }
    }
    /**
     * Extends the response Data base with no type argument, so besides password it also takes
     * revisions, versions and incorrectTime from the JSON.
     */
    public static class Response extends com.fenvedex.saaspass.model.xmpp.responses.Data{
        private String password;

        public Response(String password){
            this.password = password;
        }
        public String getPassword() {
            return password;
        }

        public void setPassword(String password) {
            this.password = password;
        }
        public String getJsonString(){
            Gson gson = new Gson();
            return gson.toJson(this);
        }
        public static Type getType(){
            return new TypeToken<MainResponse<Response>>(){}.getType();
        }
    }
}
