/*
 * Carries one choice to the watch and back; Gson maps the four fields by their names, and id is
 * boxed so it can be absent.
 */
package com.fenvedex.saaspass.model.wear;

/**
 * An account (dataType 1) or authenticator (dataType 2) offered on the watch for a login, and sent
 * back from it (Gson).
 */
public class WearData {

	private Long id;
	private String appKey;
	private String name;
	/**
	 * A primitive, so it reads as 0 when the watch's JSON leaves it out, matching neither of the
	 * two kinds.
	 */
	private int dataType;

	public WearData(Long id, String appKey, String name, int dataType) {
		this.id = id;
		this.appKey = appKey;
		this.name = name;
		this.dataType = dataType;
	}

	public Long getId() {
		return id;
	}

	public String getAppKey() {
		return appKey;
	}

	public String getName() {
		return name;
	}

	public int getDataType() {
		return dataType;
	}
}
