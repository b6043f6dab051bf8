/*
 * Immutable holder for an account record: an account id, an app key, the isDefailt flag and a
 * password, all set once by the constructor and exposed only through getters.
 */
package com.fenvedex.saaspass.model.migration;

public class MigAccount {
	
	private Long accId;
	private String appKey;
	private boolean isDefailt;
	private String password;
	
	public MigAccount(Long accId, String appKey, boolean isDefailt, String password) {
		super();
		this.accId = accId;
		this.appKey = appKey;
		this.isDefailt = isDefailt;
		this.password = password;
	}

	public Long getAccId() {
		return accId;
	}

	public String getAppKey() {
		return appKey;
	}

	public boolean isDefailt() {
		return isDefailt;
	}

	public String getPassword() {
		return password;
	}
}
