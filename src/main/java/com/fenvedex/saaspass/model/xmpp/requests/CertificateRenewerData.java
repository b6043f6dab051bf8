/*
 * Request payload holding a csur string and a format string. The inherited toJson turns it into a
 * JSON object with the keys csur and format, so renaming a field changes the wire key.
 */
package com.fenvedex.saaspass.model.xmpp.requests;

public final class CertificateRenewerData extends Data {
    private String csur;
    private String format;

    public CertificateRenewerData(String csur, String format) {
        this.csur = csur;
        this.format = format;
    }

    public String getCsur() {
        return csur;
    }

    public void setCsur(String csur) {
        this.csur = csur;
    }

    public String getFormat() {
        return format;
    }

    public void setFormat(String format) {
        this.format = format;
    }
}
