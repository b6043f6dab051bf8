/*
 * A Gson model of a message from a BLE computer, with short field names that match the JSON keys.
 * All fields are read with getters, and only en and in can also be written.
 */
package com.fenvedex.saaspass.model;

/**
 * A message read from a BLE computer (Gson): content or ma carry the QR content, en and in the
 * encrypted parameters and the peer's public value, pa a pairing approval token.
 */
public class BLEResponse {

    private String content;
    private String ma;
    private String en;
    private String in;
    private String pa;

    public String getContent() {
        return content;
    }

    public String getMa() {
        return ma;
    }

    public String getEn() {
        return en;
    }

    /**
     * en and in have setters, unlike the other fields, so a caller can replace them after parsing.
     */
    public void setEn(String en) {
        this.en = en;
    }

    public String getIn() {
        return in;
    }

    public void setIn(String in) {
        this.in = in;
    }

    public String getPa() {
        return pa;
    }
}
