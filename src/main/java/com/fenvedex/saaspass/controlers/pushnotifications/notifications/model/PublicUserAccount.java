/*
 * A push-data model with a single authId; it has no setter or constructor argument, so the value
 * stays null unless set by reflection, such as a JSON mapper.
 */
package com.fenvedex.saaspass.controlers.pushnotifications.notifications.model;

public class PublicUserAccount extends PushData{

    private Long authId;

    public PublicUserAccount(){

    }

    public Long getAuthId() {
        return authId;
    }
}
