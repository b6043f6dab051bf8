/*
 * Value holder for one update notice with a version, a type, info text and a URL. It adds JSON
 * output through a new Gson and a Type for parsing a JSON array of these.
 */
package com.fenvedex.saaspass.model;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

// The RestUpdate class is used to get the Update type and Url from JSON

public class RestUpdate {
	private String newUpdateVersion;
	private String updateType;
	private String updateInfo;
	private String updateUrl;

	/**
	 * The info and updateURL parameters are stored in updateInfo and updateUrl, so the JSON keys
	 * are those field names and not the parameter names.
	 */
	public RestUpdate(String newUpdateVersion, String updateType, String info,
			String updateURL) {
		super();
		this.newUpdateVersion = newUpdateVersion;
		this.updateType = updateType;
		this.updateInfo = info;
		this.updateUrl = updateURL;

	}

	public String getNewUpdateVersion() {
		return newUpdateVersion;
	}

	public String getUpdateType() {
		return updateType;
	}

	public String getUpdateUrl() {
		return updateUrl;
	}

	public String getUpdateInfo() {
		return updateInfo;
	}

	public String toJson() {
		return new Gson().toJson(this);
	}

	public static Type getResponseListType() {
		Type type = new TypeToken<ArrayList<RestUpdate>>() {
		}.getType();
		return type;
	}

}
