/*
 * Two recovery actions with integer codes: 0 for none, 2 for settings recovery.
 */
package com.fenvedex.saaspass.enums;

public enum RecoveryActionType {

	NO_ACTION(0), SETTINGS_RECOVERY(2);

	Integer confirmationCode;

	private RecoveryActionType(Integer confirmationCode) {
		this.confirmationCode = confirmationCode;
	}

	public Integer getTypeInteger() {
		return confirmationCode;
	}

	/**
	 * The switch unboxes the argument, so null throws NullPointerException. 2 gives
	 * SETTINGS_RECOVERY, and any other value, including 0 or 1, gives NO_ACTION.
	 */
	public static RecoveryActionType getType(Integer actionType) {
		switch (actionType) {
		case 2:
			return SETTINGS_RECOVERY;
		default:
			return NO_ACTION;
		}
	}
}
