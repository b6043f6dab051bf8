/*
 * Base record shared by WearAccount and WearAuthenticator, holding an id, app name, otp and
 * username that are set once by the constructor and only read afterwards.
 */
package com.fenvedex.saaspass.model.wear;

public class WearAccountsData {
	
	private Long id;
	private String appName;
	private String otp;
	private String username;
	
	public WearAccountsData(Long id, String appName, String otp, String username) {
		super();
		this.id = id;
		this.appName = appName;
		this.otp = otp;
		this.username = username;
	}

	public Long getId() {
		return id;
	}

	public String getAppName() {
		return appName;
	}

	public String getOtp() {
		return otp;
	}

	public String getUsername() {
		return username;
	}
}
