/*
 * Lazily created singleton that sends messages to a watch on background threads and decides
 * whether a watch request is accepted. While Engine reports no timeout, the requesting node ID is
 * encrypted and saved as the single allowed watch in the KEY_WATCH_DOCUMENT file. After a timeout,
 * a request passes only if its node ID matches the saved one.
 */
package com.fenvedex.saaspass.controlers;

import android.content.Context;

import com.fenvedex.saaspass.enums.WearRequestType;
import com.fenvedex.saaspass.helpers.wear.SendToDataLayerThread;

public class WearCtrl
{

	private static WearCtrl instance;
	public static final String KEY_WATCH_DOCUMENT = "KEY_WATCH_DOCUMENT";
	public final static String KEY_VALUE_WATCH_ADDED_TO_WHITELIST = "KEY_VALUE_WATCH_ADDED_TO_WHITELIST";

	public static WearCtrl getInstance()
	{
		if (instance == null)
		{
			instance = new WearCtrl();
		}
		return instance;
	}

	public void sentMessage(Context context, WearRequestType wearRequestType, String message, String nodeID) {
		SendToDataLayerThread sendToDataLayerThread = new SendToDataLayerThread(context, wearRequestType, message, nodeID);
		sendToDataLayerThread.start();
	}
	public void sentMessage(Context context, WearRequestType wearRequestType, String message) {
		// Sends only when Engine.isAppRunning reports this package running. Exceptions while
		// creating or starting the thread are printed and swallowed, so the caller is not told
		// that a send was skipped or failed.
		if (Engine.isAppRunning(context, "com.fenvedex.saaspass")) {
			try
			{
				SendToDataLayerThread sendToDataLayerThread = new SendToDataLayerThread(context, wearRequestType, message, null, true);
				sendToDataLayerThread.start();
			} catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}

	private void addWatchToWhiteList(Context context, String nodeID)
	{
		String nodeID_encrypted = Engine.getInstance().EncryptString(context, nodeID);
		if (nodeID_encrypted != null && nodeID_encrypted.length() > 0)
		{
			SPController spController = new SPController(context, KEY_WATCH_DOCUMENT);
			// Saving under one fixed key replaces any earlier watch, so only the latest node ID is
			// kept; nothing is saved if encryption gives null or an empty string.
			spController.save(KEY_VALUE_WATCH_ADDED_TO_WHITELIST, nodeID_encrypted);
		}
	}

	private boolean isWatchInWhiteList(Context context, String nodeID)
	{
		SPController spController = new SPController(context, KEY_WATCH_DOCUMENT);
		// The null default can only match the String overload of getValue, and here it means no
		// watch has been saved, which makes the check return false.
		String nodeID_encrypted = spController.getValue(KEY_VALUE_WATCH_ADDED_TO_WHITELIST, null);
		String nodeID_decityped = null;
		if (nodeID_encrypted != null)
		{
			nodeID_decityped = Engine.getInstance().DecryptString(context, nodeID_encrypted);
		}
		if (nodeID_decityped != null && nodeID != null && nodeID_decityped.equals(nodeID))
		{
			return true;
		}
		return false;
	}

	public boolean isValidRequest(Context context, String nodeID)
	{
		if(Engine.getInstance().isTimeouted(context)) {
			return getInstance().isWatchInWhiteList(context, nodeID);
		}else {
			getInstance().addWatchToWhiteList(context,nodeID);
			return true;
		}
	}
}
