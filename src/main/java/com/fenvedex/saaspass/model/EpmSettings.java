/*
 * Holds the password-manager settings exactly as given to the constructor; with no setters, the
 * values are fixed once built.
 */
package com.fenvedex.saaspass.model;

/**
 * Password-manager settings of a company application, copied onto its Account.
 */
public class EpmSettings {

    private Long psId;
    private String psName;
    private String psUrl;
    /**
     * These flags are boxed and may be null; their getters return them boxed, so unboxing an unset
     * flag throws a NullPointerException.
     */
    private Boolean canUserSetPass;
    private Boolean canUserViewPass;

    public EpmSettings(Long psId, String psName, String psUrl, Boolean canUserSetPass, Boolean canUserViewPass) {
        this.psId = psId;
        this.psName = psName;
        this.psUrl = psUrl;
        this.canUserSetPass = canUserSetPass;
        this.canUserViewPass = canUserViewPass;
    }

    public Long getPsId() {
        return psId;
    }

    public String getPsName() {
        return psName;
    }

    public String getPsUrl() {
        return psUrl;
    }

    public Boolean isCanUserSetPass() {
        return canUserSetPass;
    }

    public Boolean isCanUserViewPass() {
        return canUserViewPass;
    }
}
