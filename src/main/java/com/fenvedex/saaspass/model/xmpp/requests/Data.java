/*
 * Base for request payloads: toJson serializes the object's runtime class with a new Gson, so the
 * fields of each subclass are included.
 */
package com.fenvedex.saaspass.model.xmpp.requests;

import com.google.gson.Gson;

public class Data {
    public String toJson(){
        Gson gson = new Gson();
        return gson.toJson(this);
    }
}
