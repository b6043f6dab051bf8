package com.fenvedex.saaspass.helpers;

/**
 * Subclasses release whatever receiver they registered in unregisterReceiver.
 */
public abstract class MainAutoAdd {
	/**
	 * Unregisters the receiver.
	 */
	public abstract void unregisterReceiver();
}
