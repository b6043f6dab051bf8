/*
 * Pairs each login kind with a display value and a number, and finds a constant by its value.
 */
package com.fenvedex.saaspass.enums;

public enum LoginType {
	OTP_LOGIN("OTP Login", 1),
	INSTANT_LOGIN("Instant Login", 2),
	BLUEPASS_LOGIN("", 3),
	AUTHENTICATOR("Authenticator", 0),
	COMPUTER_LOGIN("Computer Login", 1),
    LOGIN_ITEM("Login Item", 2),
    INSTANT_REGISTRATION("Instant Registration", 6),
	BLUEPASS_REGISTRATION("BluePass Registration", 7);

	private String value;
	/**
	 * Numbers repeat: OTP_LOGIN and COMPUTER_LOGIN are both 1, and INSTANT_LOGIN and LOGIN_ITEM
	 * are both 2, so a number alone does not identify a constant.
	 */
	private int number;

	private LoginType(String Value, int number) {
		this.value = Value;
		this.number = number;
	}

	public String getValue() {
		return this.value;
	}

	public int getNumber() {
		return this.number;
	}

	/**
	 * Scans the constants in declaration order with case-sensitive equals and returns the first
	 * match. An unmatched argument or null returns null.
	 */
	public static LoginType findStatusByValue(String btnImg) {
		LoginType[] credsTypesEnums = LoginType.values();
		for (LoginType credsTypesEnum : credsTypesEnums) {
			if (credsTypesEnum.getValue().equals(btnImg)) {
				return credsTypesEnum;
			}
		}
		return null;
	}
}
