/*
 * Mutable base holder for push notification payloads: two string fields with a no-argument
 * constructor, getters and setters, which subclasses such as CompanyAccount extend with their own
 * fields.
 */
package com.fenvedex.saaspass.controlers.pushnotifications.notifications.model;

/**
 * Base class for push notification data, holding the saaspassId and the trackerId.
 */
public class PushData {

    private String saaspassId;
    
    private String trackerId;
    
    public PushData(){
        
    }

    public String getSaaspassId() {
        return saaspassId;
    }

    public void setSaaspassId(String saaspassId) {
        this.saaspassId = saaspassId;
    }

    public String getTrackerId() {
        return trackerId;
    }

    public void setTrackerId(String trackerId) {
        this.trackerId = trackerId;
    }
}
