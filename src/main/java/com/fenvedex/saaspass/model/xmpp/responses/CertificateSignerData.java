/*
 * Response payload holding a certificate string and a password, both read-only once the object is
 * built. getType supplies the MainResponse<CertificateSignerData> Type that Gson needs to parse
 * the generic wrapper.
 */
package com.fenvedex.saaspass.model.xmpp.responses;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

public final class CertificateSignerData extends Data{
    private String cert;
    private String password;

    public CertificateSignerData(String cert, String password) {
        this.cert = cert;
        this.password = password;
    }

    public String getCert() {
        return cert;
    }

    public String getPassword() {
        return password;
    }
    public static Type getType(){
        return new TypeToken<MainResponse<CertificateSignerData>>(){}.getType();
    }

}
