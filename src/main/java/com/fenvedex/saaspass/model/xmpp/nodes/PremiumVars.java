/*
 * Holds three int counters, freePasswordManagers, freeCloneDevices and freeProtections, plus an
 * optional rowId, filled from explicit values, from a database row or from a JSON object. Setters
 * let each value be changed after construction, and PREMIUM_VARS provides a shared name string.
 */
package com.fenvedex.saaspass.model.xmpp.nodes;

import android.content.Context;
import android.database.Cursor;

import org.json.JSONException;
import org.json.JSONObject;

public class PremiumVars{
	
	public static final String PREMIUM_VARS = "premium_vars";

	private Integer rowId;

	private int freePasswordManagers;
	private int freeCloneDevices;
	private int freeProtections;
	
	/**
	 * Leaves all three counters at 0 and rowId null.
	 */
	public PremiumVars() {
		super();
	}

	public PremiumVars(Integer rowId, int freePasswordManagers, int freeCloneDevices, int freeProtections) {
		super();
		this.rowId = rowId;
		this.freePasswordManagers = freePasswordManagers;
		this.freeCloneDevices = freeCloneDevices;
		this.freeProtections = freeProtections;
	}


	public void addToDatabase(Context context) {
	}

	/**
	 * Every column carries the premium_vars_ prefix, and the protections column is named in the
	 * singular, premium_vars_free_protection; the cursor must already be on a row.
	 */
	public PremiumVars(Cursor cursor) {
		this.rowId = cursor.getInt(cursor.getColumnIndex(
				"premium_vars_row_id"));
		this.freePasswordManagers = cursor.getInt(cursor.getColumnIndex(
				"premium_vars_free_password_managers"));
		this.freeCloneDevices = cursor.getInt(cursor.getColumnIndex(
				"premium_vars_free_clone_devices"));
		this.freeProtections = cursor.getInt(cursor.getColumnIndex(
				"premium_vars_free_protection"));
	}

	/**
	 * JSONObject.getInt throws JSONException when a key is missing or cannot be read as an int, so
	 * a partial object fails construction instead of defaulting to 0; rowId is not read here and
	 * stays null.
	 */
	public PremiumVars(JSONObject object) throws JSONException {
		this.freePasswordManagers = object.getInt("freePasswordManagers");
		this.freeCloneDevices = object.getInt("freeCloneDevices");
		this.freeProtections = object.getInt("freeProtections");

	}

	public int getFreePasswordManagers() {
		return freePasswordManagers;
	}

	public void setFreePasswordManagers(int freePasswordManagers) {
		this.freePasswordManagers = freePasswordManagers;
	}

	public int getFreeCloneDevices() {
		return freeCloneDevices;
	}

	public void setFreeCloneDevices(int freeCloneDevices) {
		this.freeCloneDevices = freeCloneDevices;
	}

	public int getFreeProtections() {
		return freeProtections;
	}

	public void setFreeProtections(int freeProtections) {
		this.freeProtections = freeProtections;
	}

	public Integer getRowId() {
		return rowId;
	}

	public void setRowId(Integer rowId) {
		this.rowId = rowId;
	}
}
