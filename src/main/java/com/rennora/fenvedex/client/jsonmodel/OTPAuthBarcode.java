/*
 * Carries the parts of a scanned otpauth URI as plain strings, filled through setters, with the
 * full URI kept alongside them in otpauthurl. Secret, digits, algorithm, user name and service can
 * be read back, while type, label and issuer are only set here.
 */
package com.rennora.fenvedex.client.jsonmodel;

/**
 * An otpauth:// URI: the secret and settings of a TOTP authenticator.
 */
public class OTPAuthBarcode extends Barcode {
	private String type;
	private String label;
	private String username;
	private String service;
	private String issuer;
	private String secret;
	/**
	 * Digits is held as a String, as it appears in the URI, so a caller converts it before using
	 * it as a number.
	 */
	private String digits;
	private String algorithm;
	private String otpauthurl;

	public void setType(String type) {
		this.type = type;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getService() {
		return service;
	}

	public void setService(String service) {
		this.service = service;
	}

	public void setIssuer(String issuer) {
		this.issuer = issuer;
	}

	public String getSecret() {
		return secret;
	}

	public void setSecret(String secret) {
		this.secret = secret;
	}

	public String getDigits() {
		return digits;
	}

	public void setDigits(String digits) {
		this.digits = digits;
	}

	public String getAlgorithm() {
		return algorithm;
	}

	public void setAlgorithm(String algorithm) {
		this.algorithm = algorithm;
	}

	public String getOtpauthurl() {
		return otpauthurl;
	}

	public void setOtpauthurl(String otpauthurl) {
		this.otpauthurl = otpauthurl;
	}
}
