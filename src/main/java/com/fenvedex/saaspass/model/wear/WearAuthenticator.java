/*
 * Adds an int time and an int type to the shared wear record; the constructor stores type without
 * checking it against the two TYPE_ constants.
 */
package com.fenvedex.saaspass.model.wear;

public class WearAuthenticator extends WearAccountsData {
	
	public static final int TYPE_PUBLIC_SERVICE = 1;
	public static final int TYPE_AUTHENTICATOR = 2;
	
	private int time;
	private int type;
	
	public WearAuthenticator(Long id, String appName, String otp, String userName, int time, int type) {
		super(id, appName, otp, userName);
		this.time = time;
		this.type = type;
	}

	public int getTime() {
		return time;
	}

	public int getType() {
		return type;
	}
}
