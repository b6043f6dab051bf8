/*
 * Immutable pair of a profile id and a default flag, both set by the constructor with no setters
 * afterwards.
 */
package com.fenvedex.saaspass.model.migration;

public class MigProfile {
	
	private Long profileId;
	private boolean isDefault;
	
	public MigProfile(Long profileId, boolean isDefault) {
		super();
		this.profileId = profileId;
		this.isDefault = isDefault;
	}

	public Long getProfileId() {
		return profileId;
	}

	public boolean isDefault() {
		return isDefault;
	}
}
