package com.fenvedex.saaspass.model;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.fenvedex.saaspass.model.xmpp.responses.Changeset;
import com.fenvedex.saaspass.model.xmpp.responses.MainResponse;
import com.fenvedex.saaspass.model.xmpp.responses.RevisionData;

import java.lang.reflect.Type;

/**
 * This class represents master object.
 * This is wrapper class for deviceId field.
 */
public class Master extends RevisionData {

	private String deviceId;

	public Master(String deviceId) {
		this.deviceId = deviceId;
	}

	public Master() {
	}

	/**
	 * Getting Type of JSON classes.
	 * 
	 * @return Type of JSON classes.
	 */
	public static Type getType() {
		// The anonymous TypeToken subclass keeps the generic type at runtime, so Gson can parse a
		// changeset of Master objects.
		Type type = new TypeToken<MainResponse<Changeset<Master>>>() {
		}.getType();
		return type;
	}

	public String getDeviceId() {
		return deviceId;
	}

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	/**
	 * Produces a JSON object holding the deviceId field.
	 */
	public String getJsonString() {
		Gson gson = new Gson();
		return gson.toJson(this);
	}
}
