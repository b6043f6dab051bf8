/*
 * Plain data holder for a push notification about a company account. It adds an account id and an
 * app key to the saaspassId and trackerId that it inherits from PushData.
 */
package com.fenvedex.saaspass.controlers.pushnotifications.notifications.model;

/**
 * This class is model for users' company account.
 */
public class CompanyAccount extends PushData{

    private Long accId;

    private String appKey;
    
    public CompanyAccount(){
        
    }

    public Long getAccId() {
        return accId;
    }

    public void setAccId(Long accId) {
        this.accId = accId;
    }

    public String getAppKey() {
        return appKey;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }
}
