/*
 * Fields are set once and have no getters, so the object exists only to be serialized, and null
 * fields are dropped under Gson's default settings.
 */
package com.fenvedex.saaspass.model.wear;

/**
 * Envelope of every message to the watch (Gson): l language, m the message, p the BLE protocol in
 * use, spId the SAASPASS id and otp the current one-time password. The watch side reads the same
 * keys.
 */
public class WearMain {

	private String l;
	private String m;
	private String p;
	private String spId;
	private String otp;

	public WearMain(String l, String m, String p, String spId, String otp) {
		this.l = l;
		this.m = m;
		this.p = p;
		this.spId = spId;
		this.otp = otp;
	}
}
