/*
 * toJson writes synced and otp under those names with a new default Gson; synced is always
 * written, while a null otp is left out.
 */
package com.fenvedex.saaspass.model.wear;

import com.google.gson.Gson;

/**
 * Answer to the watch's OTP sync: whether the OTP may be shown and the OTP (empty when not).
 */
public class WearPinSync {

	private boolean synced;
	private String otp;

	public WearPinSync(boolean synced, String otp) {
		this.synced = synced;
		this.otp = otp;
	}

	public String toJson() {
		return new Gson().toJson(this);
	}
}
