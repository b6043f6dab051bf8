/*
 * Response payload from activation, holding saaspassId, random1c, random2c and deviceId, plus the
 * revisions, versions and incorrectTime inherited from Data. Callers pass the result of getType to
 * Gson so that a MainResponse JSON is parsed with ActivationData as its type argument. Without
 * that Type, erasure would leave Gson unable to tell what the generic field holds.
 */
package com.fenvedex.saaspass.model.xmpp.responses;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

/**
 * Extends Data with no type argument, so getRevisions gives an untyped List.
 */
public final class ActivationData extends Data{
    private String saaspassId;
    private String random1c;
    private String random2c;
    private String deviceId;

    public ActivationData(String saaspassId, String random1c, String random2c, String deviceId) {
        this.saaspassId = saaspassId;
        this.random1c = random1c;
        this.random2c = random2c;
        this.deviceId = deviceId;
    }

    public String getSaaspassId() {
        return saaspassId;
    }

    public void setSaaspassId(String saaspassId) {
        this.saaspassId = saaspassId;
    }

    public String getRandom1c() {
        return random1c;
    }

    public void setRandom1c(String random1c) {
        this.random1c = random1c;
    }

    public String getRandom2c() {
        return random2c;
    }

    public void setRandom2c(String random2c) {
        this.random2c = random2c;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }
    /**
     * The anonymous TypeToken subclass records the full generic type, and each call builds a new
     * token.
     */
    public static Type getType(){
        return new TypeToken<MainResponse<ActivationData>>(){}.getType();
    }
}
