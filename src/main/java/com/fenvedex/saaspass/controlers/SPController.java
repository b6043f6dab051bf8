/*
 * Wraps one named Android SharedPreferences file, opened in private mode, behind typed save, read
 * and remove methods, and holds the key strings and file names that other classes pass to it. A
 * caller builds an instance for a file name, as WIFILoginController does with
 * KEY_CUSTOM_SHARED_PREFERENCES and WearCtrl with KEY_WATCH_DOCUMENT. It writes values with save
 * and reads them back with the getValue overload of the same type. Every write and removal uses
 * its own editor and commit, so each call is written out before it returns and no edits are left
 * pending between calls.
 */
package com.fenvedex.saaspass.controlers;

import android.content.Context;
import android.content.SharedPreferences;

public class SPController
{
	/**
	 * These values are the strings actually stored as keys, so renaming a constant changes
	 * nothing, but changing its value leaves data saved under the old string unreachable.
	 */
	public static final String KEY_VALUE_PIN_DIGITS			= "pinlenght";
	public static final String KEY_VALUE_COUNTER_WRONG_PIN	= "enterWorngPinNumber";
	public static final String KEY_VALUE_TIME_OF_WRITING_WRONG_PIN	= "waitingTimeWrongPin";
	public static final String KEY_VALUE_WAITING_RECOVERY	= "waitingRecoveryCode";
	public static final String KEY_VALUE_TIME_DIFFERENCE	= "timeDifference";
	public static final String KEY_VALUE_IS_TUTORIAL	    = "isTutorialSkip";
	public static final String KEY_VALUE_ENABLE_FINGERPRINT = "fingerprint";
	public static final String KEY_VALUE_SCRAMBLED_KEYBOARD = "scrambledKeyboard";
	public static final String KEY_VALUE_RECOVERY_TUREND_OFF = "recovery_turned_off";
	public static final String KEY_VALUE_ENVIRONMENT_FAIL	= "environment_fail";
	public static final String KEY_VALUE_RECOVERY_QUESTION 	= "recoveryQuestionSet";
	public static final String KEY_VALUE_RECOVERY_ANSWER 	= "recoveryAnswerSet";
	public static final String KEY_VALUE_SEND_SMS_TYPE 		= "sendSmsType";
	public static final String KEY_VALUE_RECOVERY_PHONE_NUMBER = "recoveryPhoneNum";
	public static final String KEY_VALUE_DIALOG_ROOTED_DEVICE = "dialogRootedDevice";
	public static final String KEY_VALUE_ASK_PIN_PUSH_LOGIN = "KEY_VALUE_ASK_PIN_PUSH_LOGIN";
	public static final String KEY_VALUE_ASK_FOR_PAIRED_DEVICES = "KEY_VALUE_ASK_FOR_PAIRED_DEVICES";
	public static final String KEY_VALUE_PATTERN_VISIBILITY = "KEY_VALUE_PATTERN_VISIBILITY";
	public static final String KEY_VALUE_BLUETOOTH_SWITCH = "KEY_VALUE_BLUETOOTH_SWITCH";
	public static final String KEY_VALUE_BLUETOOTH_ADVERTISE = "KEY_VALUE_BLUETOOTH_ADVERTISE";
	public static final String KEY_VALUE_KEEP_DEFAULT_PROFILE = "KEY_VALUE_KEEP_DEFAULT_PROFILE";
	public static final String KEY_VALUE_RECOVERY_REMINDER = "recovery_reminder";
	public static final String KEY_VALUE_LANGUAGE = "KEY_VALUE_LANGUAGE";
	public static final String KEY_VALUE_MAIN_MENU_ORDERING = "KEY_VALUE_MAIN_MENU_ORDERING";
	public static final String KEY_VALUE_NEW_LIST_PUBLIC_SERVICES = "KEY_VALUE_NEW_LIST_PUBLIC_SERVICES";
	public static final String KEY_VALUE_BLUETOOTH_CLIENT_ID = "KEY_VALUE_BLUETOOTH_CLIENT_ID";

	public static final String KEY_VALUE_SP_CLIENT_ID						= "KEY_VALUE_SP_CLIENT_ID";
	/**
	 * A preferences file name rather than a key: WIFILoginController opens this file for all its
	 * Wi-Fi login settings.
	 */
	public static final String KEY_CUSTOM_SHARED_PREFERENCES				= "myCustomSharedPrefs";
	public static final String KEY_VALUE_KEEP_LOCKER_ON_SERVER 	= "KEY_VALUE_KEEP_LOCKER_ON_SERVER";
	public static final String KEY_VALUE_PASSWORD_TRANSFERED 	= "KEY_VALUE_PASSWORD_TRANSFERED";
	public static final String KEY_VALUE_KEEP_LOCKER_ON_SERVER_NOTES 	= "KEY_VALUE_KEEP_LOCKER_ON_SERVER_NOTES";
	public static final String KEY_VALUE_RECOVERY_QUESTION_FOR_RECOVERY_CHECK = "KEY_VALUE_RECOVERY_QUESTION_FOR_RECOVERY_CHECK";
	public static final String KEY_VALUE_RECOVERY_NUMBER_FOR_RECOVERY_CHECK = "KEY_VALUE_RECOVERY_NUMBER_FOR_RECOVERY_CHECK";
	public static final String KEY_VALUE_SP_CERTIFICATE_PASSWORD 	= "KEY_VALUE_SP_CERTIFICATE_PASSWORD";
	public static final String KEY_VALUE_SP_CERTIFICATE_SIGNER_PASSWORD 	= "KEY_VALUE_SP_CERTIFICATE_SIGNER_PASSWORD";
	public static final String KEY_VALUE_SP_CERTIFICATE_VERSION 	= "KEY_VALUE_SP_CERTIFICATE_VERSION";
	public static final String KEY_VALUE_DB_PASSWORD 	= "KEY_VALUE_DB_PASSWORD";
	public static final String KEY_VALUE_SP_CERTIFICATE 	= "KEY_VALUE_SP_CERTIFICATE";
	public static final String KEY_VALUE_MAIN_COMP_LOGIN_ITEM_ORDERING 	= "KEY_VALUE_MAIN_COMP_LOGIN_ITEM_ORDERING";
	public static final String KEY_VALUE_UPGRADE_DONE	= "KEY_VALUE_UPGRADE_DONE";
	public static final String KEY_VALUE_IS_COLLAPSE_PASS_MANAGER					= "KEY_VALUE_IS_COLLAPSE_PASS_MANAGER";
    public static final String KEY_VALUE_IS_COLLAPSE_AUTHENTICATORS 				= "KEY_VALUE_IS_COLLAPSE_AUTHENTICATORS";
    public static final String KEY_VALUE_IS_COLLAPSE_ACCOUNTS		 				= "KEY_VALUE_IS_COLLAPSE_ACCOUNTS";
    public static final String KEY_VALUE_IS_COLLAPSE_PROFILE		 				= "KEY_VALUE_IS_COLLAPSE_PROFILE";
	public static final String KEY_VALUE_IS_COLLAPSE_PHONE							= "KEY_VALUE_IS_COLLAPSE_PHONE";
	public static final String KEY_VALUE_IS_COLLAPSE_EMAIL                        	= "KEY_VALUE_IS_COLLAPSE_EMAIL";
	public static final String KEY_VALUE_IS_COLLAPSE_COMPUTER_LOGIN					= "KEY_VALUE_IS_COLLAPSE_COMPUTER_LOGIN";
	public static final String KEY_VALUE_IS_COLLAPSE_SHARED_ACC                    = "KEY_VALUE_IS_COLLAPSE_SHARED_ACC";
	public static final String KEY_VALUE_SECURITY_MENU_ORDERING                    	= "KEY_VALUE_SECURITY_MENU_ORDERING";
	public static final String KEY_VALUE_LOCK_TYPE 									= "KEY_VALUE_LOCK_TYPE";
	public static final String KEY_VALUE_TIME_WHEN_TIMEOUT ="KEY_VALUE_TIME_WHEN_TIMEOUT";
	public static final String KEY_VALUE_DEFAULT_SCREEN ="DEFAULT";
	public static final String KEY_IS_CERTIFICATE_STORED = "KEY_IS_CERTIFICATE_STORED";
	public static final String KEY_VALUE_SP_P_K 	= "KEY_VALUE_SP_P_K";
	public static final String KEY_VALUE_SP_PUB_K 	= "KEY_VALUE_SP_PUB_K";
	public static final String KEY_VALUE_SP_KEY_PAIR 	= "KEY_VALUE_SP_KEY_PAIR";
	public static final String KEY_SP_CLIENT_CERTIFICATION 	= "KEY_SP_CLIENT_CERTIFICATION";
	public static final String KEY_VALUE_UNPAIRED_DEVICES 	= "KEY_VALUE_UNPAIRED_DEVICES";
	/**
	 * Also a file name, not a key: removeWrongPinCounter opens the file with this name and deletes
	 * KEY_VALUE_COUNTER_WRONG_PIN from it.
	 */
	public static final String KEY_WAITING_TIME_WRONG_PIN               = "waitingTime";
	public static final String KEY_WAITING_RECOVERY_VERIFICATION        = "waitingRecovery";
	public final static String KEY_VALUE_LANGUAGE_CHANGED_MANUALLY      = "KEY_VALUE_LANGUAGE_CHANGED_MANUALLY";
	/**
	 * The one file that every instance method except removeWrongPinCounter reads and writes, fixed
	 * at construction.
	 */
	private final SharedPreferences pref;

	public SPController(Context context, String sharedPreferenceName)
	{
		// Within a process, two instances built with the same name share the same underlying data,
		// so a value saved through one is visible through the other.
		this.pref = context.getSharedPreferences(sharedPreferenceName, Context.MODE_PRIVATE);
	}

	/**
	 * Each save overload calls commit, which writes synchronously and returns a success flag that
	 * is ignored here. The overload follows the static type of value: save(k, 5) stores an int and
	 * save(k, 5L) stores a long, and each must be read back with the matching getValue.
	 */
	public final void save(String key, String value) {
		final SharedPreferences.Editor editor = pref.edit();
		editor.putString(key, value);
		editor.commit();
	}

	public final void save(String key, int value){
		final SharedPreferences.Editor editor = pref.edit();
		editor.putInt(key, value);
		editor.commit();
	}

	public final void save(String key, boolean value){
		final SharedPreferences.Editor editor = pref.edit();
		editor.putBoolean(key, value);
		editor.commit();
	}

	public final void save(String key, float value) {
		final SharedPreferences.Editor editor = pref.edit();
		editor.putFloat(key, value);
		editor.commit();
	}

	public final void save(String key, long value) {
		final SharedPreferences.Editor editor = pref.edit();
		editor.putLong(key, value);
		editor.commit();
	}

	/**
	 * Returns defaultValue when the key is absent; SharedPreferences throws ClassCastException if
	 * the key holds another type.
	 */
	public final String getValue(String key, String defaultValue) {
		return pref.getString(key, defaultValue);
	}

	public final float getValue(String key, float defaultValue){
		return pref.getFloat(key, defaultValue);
	}

	public final int getValue(String key, int defaultValue){
		return pref.getInt(key, defaultValue);
	}

	public final boolean getValue(String key, boolean defaultValue){
		return pref.getBoolean(key, defaultValue);
	}

	/**
	 * No conversion between numeric types: getValue(k, 0L) on a value saved with save(k, 3) throws
	 * ClassCastException rather than returning 3.
	 */
	public final long getValue(String key, long defaultValue){
		return pref.getLong(key, defaultValue);
	}

	/**
	 * Ignores this instance's file: it opens the file named KEY_WAITING_TIME_WRONG_PIN through the
	 * given context and removes only the wrong-PIN counter key.
	 */
	public void removeWrongPinCounter(Context context)
	{
		context.getSharedPreferences(KEY_WAITING_TIME_WRONG_PIN, Context.MODE_PRIVATE).edit().remove(KEY_VALUE_COUNTER_WRONG_PIN).commit();
	}

	public void remove()
	{
		// Erases every key in this instance's file; other files, such as the wrong-PIN one, are
		// untouched.
		pref.edit().clear().commit();
	}

	public void remove(String key)
	{
		// Removing an absent key changes nothing, and a later getValue for it returns the caller's
		// default.
		pref.edit().remove(key).commit();
	}
}
