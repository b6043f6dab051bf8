/*
 * Fields are filled from the barcode's JSON by key name. type has no setter, so it keeps whatever
 * the parser wrote, while the other six fields can be changed afterwards. The two subclasses add
 * nothing, so their class is the only thing that tells the kinds apart.
 */
package com.rennora.fenvedex.client.jsonmodel;

/**
 * The JSON of an encrypted login barcode (instant login, instant login with registration, instant registration).
 */
public class ILRBaseBarcode extends Barcode {
	/**
	 * Holds the JSON value, which BarcodeType.getName produces for each constant; nothing here
	 * checks that it matches the subclass.
	 */
	private String type;
	private String appKey;
	private String appName;
	private String appType;
	private String domain;
	private String ip;
	private String sessionId;

	public String getType() {
		return type;
	}

	public String getAppKey() {
		return appKey;
	}

	public void setAppKey(String appKey) {
		this.appKey = appKey;
	}

	public String getAppName() {
		return appName;
	}

	public void setAppName(String appName) {
		this.appName = appName;
	}

	public String getAppType() {
		return appType;
	}

	public void setAppType(String appType) {
		this.appType = appType;
	}

	public String getDomain() {
		return domain;
	}

	public void setDomain(String domain) {
		this.domain = domain;
	}

	public String getIp() {
		return ip;
	}

	public void setIp(String ip) {
		this.ip = ip;
	}

	public String getSessionId() {
		return sessionId;
	}

	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}
}
