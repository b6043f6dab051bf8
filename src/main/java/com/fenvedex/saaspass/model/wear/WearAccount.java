/*
 * Adds an app key to the shared wear record; the other four values go straight to the
 * WearAccountsData constructor.
 */
package com.fenvedex.saaspass.model.wear;

public class WearAccount extends WearAccountsData {
	
	private String appKey;

	public WearAccount(Long id, String appName, String otp, String userName, String appKey) {
		super(id, appName, otp, userName);
		this.appKey = appKey;
	}

	public String getAppKey() {
		return appKey;
	}
}
