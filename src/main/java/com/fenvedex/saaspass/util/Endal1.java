/*
 * Three strings set once in the constructor and written out by Gson; there are no getters, so
 * getJson is the only way the values leave the object.
 */
package com.fenvedex.saaspass.util;

import com.google.gson.Gson;

/**
 * The phone's half of the BLE pairing handshake, sent before "ENDAL1": its Diffie-Hellman public
 * value, the device client id and the device name. getJson uses the field names in, ci and dn as
 * JSON keys ("in" as the peer names its own public value in BLEResponse, "dn" as in BLEDeviceInfo).
 */
public class Endal1 {

    private String in;
    private String ci;
    private String dn;

    public Endal1(String publicKey, String clientId, String deviceName) {
        this.in = publicKey;
        this.ci = clientId;
        this.dn = deviceName;
    }

    /**
     * Gson skips null fields by default, so a null argument leaves its key out of the JSON.
     */
    public String getJson() { return new Gson().toJson(this);}
}
