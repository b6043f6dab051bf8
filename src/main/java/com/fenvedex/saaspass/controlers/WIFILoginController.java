/*
 * Reads and writes Wi-Fi login settings in the KEY_CUSTOM_SHARED_PREFERENCES file, building a new
 * SPController on each call. Global settings use the bare key, while per-network settings append
 * an underscore and the SSID. Each network therefore keeps its own flag, and the global and
 * per-network notification settings never share a key.
 */
package com.fenvedex.saaspass.controlers;

import android.content.Context;

public class WIFILoginController
{
	public static final String KEY_VALUE_LOGIN_AUTOMATICALLY                = "KEY_VALUE_LOGIN_AUTOMATICALLY";
	public static final String KEY_VALUE_ASK_PIN_WIFI_LOGIN                 = "KEY_VALUE_ASK_PIN_WIFI_LOGIN";
	public static final String KEY_VALUE_WIFI_LOGIN_NOTIFICATIONS           = "KEY_VALUE_WIFI_LOGIN_NOTIFICATIONS";

	private Context context;

	public WIFILoginController(Context context) {
		super();
		this.context = context;
	}


	public boolean askPinForLogin() {
		SPController spController = new SPController(context, SPController.KEY_CUSTOM_SHARED_PREFERENCES);
		// Defaults to true, so a PIN is asked for until the setting is saved as false.
		return spController.getValue(KEY_VALUE_ASK_PIN_WIFI_LOGIN, true);
	}

	public boolean wifiLoginNotifications() {
		SPController spController = new SPController(context, SPController.KEY_CUSTOM_SHARED_PREFERENCES);
		return spController.getValue(KEY_VALUE_WIFI_LOGIN_NOTIFICATIONS, true);
	}

	public void setAskPinForLogin(boolean value) {
		SPController spController = new SPController(context, SPController.KEY_CUSTOM_SHARED_PREFERENCES);
		spController.save(KEY_VALUE_ASK_PIN_WIFI_LOGIN, value);
	}

	public void setWifiLoginNotifications(boolean value) {
		SPController spController = new SPController(context, SPController.KEY_CUSTOM_SHARED_PREFERENCES);
		spController.save(KEY_VALUE_WIFI_LOGIN_NOTIFICATIONS, value);
	}

	public boolean loginAutomatically(String ssid) {
		SPController spController = new SPController(context, SPController.KEY_CUSTOM_SHARED_PREFERENCES);
		// For SSID "Home" the key becomes KEY_VALUE_LOGIN_AUTOMATICALLY_Home. A network never set
		// returns false, so automatic login must be switched on for each network. A null ssid is
		// concatenated as the text "null".
		return spController.getValue(KEY_VALUE_LOGIN_AUTOMATICALLY + "_" + ssid, false);
	}

	public boolean wifiLoginNotifications(String ssid) {
		SPController spController = new SPController(context, SPController.KEY_CUSTOM_SHARED_PREFERENCES);
		// Unlike the global flag, this one is kept per SSID, and it defaults to true for a network
		// never set.
		return spController.getValue(KEY_VALUE_WIFI_LOGIN_NOTIFICATIONS + "_" + ssid, true);
	}

	public void setLoginAutomatically(String ssid, boolean value) {
		SPController spController = new SPController(context, SPController.KEY_CUSTOM_SHARED_PREFERENCES);
		spController.save(KEY_VALUE_LOGIN_AUTOMATICALLY + "_" + ssid, value);
	}

	public void setWifiLoginNotifications(String ssid, boolean value) {
		SPController spController = new SPController(context, SPController.KEY_CUSTOM_SHARED_PREFERENCES);
		spController.save(KEY_VALUE_WIFI_LOGIN_NOTIFICATIONS + "_" + ssid, value);
	}
}
