/*
 * Request payload holding only saaspassVersion. It has no getter, so the value leaves the object
 * only through the inherited toJson.
 */
package com.fenvedex.saaspass.model.xmpp.requests;

public class InitializerData extends Data {

    private String saaspassVersion;

    public InitializerData(String saaspassVersion) {
        this.saaspassVersion = saaspassVersion;
    }
}
