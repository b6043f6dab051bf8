/*
 * Request payload holding a CSR string and its format. The inherited toJson serializes it into
 * JSON with the keys csr and format, so renaming either field changes the key that is sent.
 */
package com.fenvedex.saaspass.model.xmpp.requests;

public final class CertificateSignerData extends Data{
    private String csr;
    private String format;

    public CertificateSignerData(String csr, String format) {
        this.csr = csr;
        this.format = format;
    }

    public String getCsr() {
        return csr;
    }

    public void setCsr(String csr) {
        this.csr = csr;
    }

    public String getFormat() {
        return format;
    }

    public void setFormat(String format) {
        this.format = format;
    }


}
