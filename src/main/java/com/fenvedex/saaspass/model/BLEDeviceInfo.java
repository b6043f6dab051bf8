/*
 * Bundles a BLE device id with the dn and pv strings and serializes all three to JSON under their
 * field names.
 */
package com.fenvedex.saaspass.model;

import com.google.gson.Gson;

public class BLEDeviceInfo {

    private String bleDeviceID;
    private String dn;
    private String pv;

    public BLEDeviceInfo(String bleDeviceID, String dn, String pv) {
        this.bleDeviceID = bleDeviceID;
        this.dn = dn;
        this.pv = pv;
    }

    public String getJson() { return new Gson().toJson(this);}
}
