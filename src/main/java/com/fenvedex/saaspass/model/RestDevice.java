/*
 * Plain holder for a device's language, two version strings, known revision and a timestamp. All
 * five are boxed types, so any of them may be null. It has no serialization helper of its own, and
 * values pass through the constructor, getters and setters unchanged.
 */
package com.fenvedex.saaspass.model;

public class RestDevice {
    /**
     * Fields are assigned in parameter order, with no validation.
     */
    public RestDevice(String language, String spVersion, String spKnownVersion, Long knownRevision, Long dateTime) {
        super();
        this.language = language;
        this.spVersion = spVersion;
        this.spKnownVersion = spKnownVersion;
        this.knownRevision = knownRevision;
        this.dateTime = dateTime;
    }

    private String language;
    private String spVersion;
    private String spKnownVersion;
    private Long knownRevision;
    private Long dateTime;

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public String getSpVersion() {
        return spVersion;
    }

    public void setSpVersion(String spVersion) {
        this.spVersion = spVersion;
    }

    public String getSpKnownVersion() {
        return spKnownVersion;
    }

    public void setSpKnownVersion(String spKnownVersion) {
        this.spKnownVersion = spKnownVersion;
    }

    public Long getKnownRevision() {
        return knownRevision;
    }

    public void setKnownRevision(Long knownRevision) {
        this.knownRevision = knownRevision;
    }

    public Long getDateTime() {
        return dateTime;
    }

    public void setDateTime(Long dateTime) {
        this.dateTime = dateTime;
    }

}
