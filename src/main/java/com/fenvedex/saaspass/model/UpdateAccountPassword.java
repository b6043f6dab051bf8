/*
 * Per-account password entry of account id, app key and password, set only through the constructor
 * and without accessors.
 */
package com.fenvedex.saaspass.model;

public class UpdateAccountPassword {

	private Long accId;
	private String appKey;
	private String password;

	public UpdateAccountPassword(Long accId, String appKey, String password) {
		this.accId = accId;
		this.appKey = appKey;
		this.password = password;
	}

}
