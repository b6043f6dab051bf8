/*
 * Holds the values of a computer login barcode, each with a getter and setter: a session id, a
 * computer id, a flag set and an app key.
 */
package com.rennora.fenvedex.client.jsonmodel;

/**
 * A computer (Windows/Mac) login barcode.
 */
public class WLBarcode extends Barcode {
	private String sessionId;
	private long computerId;
	/**
	 * As a char, flags is an unsigned 16-bit value from 0 to 65535.
	 */
	private char flags;
	private String appKey;

	public String getSessionId() {
		return sessionId;
	}

	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}

	public long getComputerId() {
		return computerId;
	}

	public void setComputerId(long computerId) {
		this.computerId = computerId;
	}

	public char getFlags() {
		return flags;
	}

	public void setFlags(char flags) {
		this.flags = flags;
	}

	public String getAppKey() {
		return appKey;
	}

	public void setAppKey(String appKey) {
		this.appKey = appKey;
	}
}
