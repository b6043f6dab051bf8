/*
 * Lists request kinds identified by name strings, and getByName resolves a string to its constant.
 * Null or unmatched names become NOT_RECOGNIZED instead of throwing the exception that valueOf
 * would. Callers can therefore switch on the result without a try block.
 */
package com.fenvedex.saaspass.enums;

public enum WearRequestType {
	INSTANT_LOGIN,
	WINDOWS_LOGIN,
	ACTION_APPROVAL,
	APP_DISMISSED,
	SYNC_REQUEST,
	SYNC_RESPONSE_ACCOUNTS,
	SYNC_RESPONSE_AUTHENTICATORS,
	SYNC_RESPONSE_ACCOUNTS_ASSETS,
	SYNC_RESPONSE_AUTHENTICATORS_ASSETS,
	SYNC_ACCOUNTS,
	SYNC_OTP,
	SYNC_AUTHENTICATORS,
	REMOTE_UNLOCK,
	REMOTE_LOCK,
	REMOTE_ACC_UNLOCK,
	REMOTE_ACC_LOCK,
	ENTER_PIN_REQUIERED,
	OPEN_MOBILE_APP,
	NOT_RECOGNIZED,
	/**
	 * Java allows the trailing comma before the semicolon; it adds no constant.
	 */
	SHOW_MESSAGE,;

	/**
	 * Tests every constant except NOT_RECOGNIZED by exact, case-sensitive name, so valid names
	 * give the same result as valueOf. The test order differs from the declaration order but has
	 * no effect, because the names are unique. For example, "SYNC_OTP" gives SYNC_OTP, while
	 * "sync_otp" and "NOT_RECOGNIZED" both fall through to NOT_RECOGNIZED.
	 */
	public static WearRequestType getByName(String name) {

		// Checked first so that none of the equals calls below runs on null.
		if ( name == null) {
			return NOT_RECOGNIZED;
		}

		if ( name.equals(INSTANT_LOGIN.name())) {
			return INSTANT_LOGIN;
		}else if ( name.equals(WINDOWS_LOGIN.name()))  {
			return WINDOWS_LOGIN;
		}else if ( name.equals(ACTION_APPROVAL.name()))  {
			return  ACTION_APPROVAL;
		}else if ( name.equals(APP_DISMISSED.name()))  {
			return  APP_DISMISSED;
		}else if ( name.equals(SYNC_REQUEST.name()))  {
			return  SYNC_REQUEST;
		}else if ( name.equals(SYNC_RESPONSE_ACCOUNTS.name()))  {
			return  SYNC_RESPONSE_ACCOUNTS;
		}else if ( name.equals(SYNC_RESPONSE_AUTHENTICATORS.name()))  {
			return  SYNC_RESPONSE_AUTHENTICATORS;
		}else if ( name.equals(SYNC_RESPONSE_ACCOUNTS_ASSETS.name()))  {
			return  SYNC_RESPONSE_ACCOUNTS_ASSETS;
		}else if ( name.equals(SYNC_RESPONSE_AUTHENTICATORS_ASSETS.name()))  {
			return  SYNC_RESPONSE_AUTHENTICATORS_ASSETS;
		}else if ( name.equals(SYNC_ACCOUNTS.name()))  {
			return  SYNC_ACCOUNTS;
		}else if ( name.equals(SYNC_AUTHENTICATORS.name()))  {
			return  SYNC_AUTHENTICATORS;
		}else if ( name.equals(SYNC_OTP.name()))  {
			return  SYNC_OTP;
		}else if ( name.equals(REMOTE_UNLOCK.name()))  {
			return  REMOTE_UNLOCK;
		}  else if ( name.equals(ENTER_PIN_REQUIERED.name()))  {
			return  ENTER_PIN_REQUIERED;
		}else if ( name.equals(OPEN_MOBILE_APP.name()))  {
			return  OPEN_MOBILE_APP;
		}else if ( name.equals(SHOW_MESSAGE.name()))  {
			return  SHOW_MESSAGE;
		}else if ( name.equals(REMOTE_ACC_LOCK.name()))  {
			return  REMOTE_ACC_LOCK;
		}else if ( name.equals(REMOTE_ACC_UNLOCK.name()))  {
			return  REMOTE_ACC_UNLOCK;
		}else if ( name.equals(REMOTE_LOCK.name()))  {
			return  REMOTE_LOCK;
		}

		return NOT_RECOGNIZED;
	}

}
