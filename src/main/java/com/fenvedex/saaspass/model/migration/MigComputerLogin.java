/*
 * Immutable pair of an auth id and a password, fixed at construction and readable only through
 * getters.
 */
package com.fenvedex.saaspass.model.migration;

public class MigComputerLogin {
	
	private Long authId;
	private String password;
	
	public MigComputerLogin(Long authId, String password) {
		super();
		this.authId = authId;
		this.password = password;
	}
	
	public Long getAuthId() {
		return authId;
	}
	
	public String getPassword() {
		return password;
	}
}
