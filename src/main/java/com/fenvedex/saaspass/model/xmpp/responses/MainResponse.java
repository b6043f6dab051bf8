/*
 * Gson fills the private fields by reflection, and the caller's TypeToken decides what class data
 * becomes.
 */
package com.fenvedex.saaspass.model.xmpp.responses;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

/**
 * Envelope of every answer from the backend, read by Gson: service, result {success, code,
 * message} and data, whose type T the caller picks through a TypeToken. The top-level requestId
 * is read from the raw text by ChatCtrl, not through this class.
 */
public class MainResponse<T> {

    private String service;
    /**
     * Stays null when the JSON has no result key; callers reading getResult().isSuccess() then get
     * a NullPointerException.
     */
    private Result result;
    private T data;

    public String getService() {
        return service;
    }

    public Result getResult() {
        return result;
    }

    public T getData() {
        return data;
    }

    /**
     * The envelope written back as JSON text, for handlers that read the answer as a string.
     */
    public String getJson() {
        // Gson writes data using its runtime class, and null fields are dropped by Gson's default
        // settings.
        return new Gson().toJson(this);
    }

    /**
     * The type for reading any answer with only the fields common to all data (revisions,
     * versions, incorrectTime).
     */
    public static Type getResponseType() {
        // The anonymous TypeToken subclass keeps the generic argument at runtime, so Gson builds
        // data as Data instead of a plain map.
        return new TypeToken<MainResponse<Data>>(){}.getType();
    }

    /**
     * Outcome of the request: success, and on failure a code (see ResponseCodes) and a message.
     */
    public static class Result {

        /**
         * Stays false when the key is missing, so an answer without a success flag reads as a
         * failure.
         */
        private boolean success;
        /**
         * Boxed so that a missing code stays null and is not confused with 0.
         */
        private Integer code;
        private String message;

        public boolean isSuccess() {
            return success;
        }

        public Integer getCode() {
            return code;
        }

        public String getMessage() {
            return message;
        }
    }
}
