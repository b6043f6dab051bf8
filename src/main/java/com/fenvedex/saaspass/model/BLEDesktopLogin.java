/*
 * Pairs a SAASPASS id with a one-time password for a BLE desktop login and turns them into JSON
 * with getJson.
 */
package com.fenvedex.saaspass.model;

import com.google.gson.Gson;

public class BLEDesktopLogin {

    private String saaspassId;
    private String otp;

    public BLEDesktopLogin(String saaspassId, String otp) {
        this.saaspassId = saaspassId;
        this.otp = otp;
    }

    public String getSaaspassId() {
        return saaspassId;
    }

    public void setSaaspassId(String saaspassId) {
        this.saaspassId = saaspassId;
    }

    public String getOtp() {
        return otp;
    }

    public void setOtp(String otp) {
        this.otp = otp;
    }

    /**
     * A default Gson instance omits null fields, so an unset otp is missing from the output.
     */
    public String getJson() { return new Gson().toJson(this);}

}
