/*
 * Holds an operation's outcome, namely an error code, an error message and a success flag, built
 * either from a JSON object or from given values and changeable through setters.
 */
package com.fenvedex.saaspass.model;

import org.json.JSONException;
import org.json.JSONObject;

public class ActionStatus {

	public static final String REST_ACTION_STATUS = "actionStatus";
	/**
	 * Its spelling matches the key that the JSON constructor reads.
	 */
	public static final String REST_SUCCESFUL = "succesful";

	private int errorCode;

	private String errorMsg;

	private boolean succesful;

    /**
     * Needs the errorCode, errorMsg and succesful keys; the org.json getters throw JSONException
     * when any is missing or cannot be read as the needed type.
     */
    public ActionStatus(JSONObject json) throws JSONException {
        this.errorCode = json.getInt("errorCode");
        this.errorMsg = json.getString("errorMsg");
        this.succesful = json.getBoolean("succesful");
    }

    public ActionStatus(int errorCode, String errorMsg, boolean succesful) {
        this.errorCode = errorCode;
        this.errorMsg = errorMsg;
        this.succesful = succesful;
    }

    public int getErrorCode() {
		return errorCode;
	}

	public void setErrorCode(int errorCode) {
		this.errorCode = errorCode;
	}

	public String getErrorMsg() {
		return errorMsg;
	}

	public void setErrorMsg(String errorMsg) {
		this.errorMsg = errorMsg;
	}

	public boolean isSuccesful() {
		return succesful;
	}

	public void setSuccesful(boolean succesful) {
		this.succesful = succesful;
	}

}
