/*
 * Describes where a profile comes from. Each source has its own status code, a type copied from a
 * ProfileType status code, a description, and a source string. FACEBOOK and TWITTER share type 2
 * from SOCIAL, so type groups sources while statusCode tells them apart.
 */
package com.fenvedex.saaspass.enums;

public enum ProfileSourceEnum {
	CUSTOM(1, ProfileType.CUSTOM.statusCode, "Custom", "USER"), FACEBOOK(2, ProfileType.SOCIAL.statusCode, "Social",
			"FACEBOOK"), TWITTER(3, ProfileType.SOCIAL.statusCode, "Social", "TWITTER"), ACTIVE_DIRECTORY(4,
					ProfileType.ACTIVE_DIRECTORY.statusCode, "Active Directory",
					"ACTIVE_DIRECTORY"), EMAIL(5, ProfileType.EMAIL.statusCode, "Email", "EMAIL"), NOT_EXISTING(-1,
							ProfileType.NOT_EXISTING.statusCode, "", "");

	private Integer statusCode;
	private Integer type;
	private String description;
	private String profileSourceString;

	ProfileSourceEnum(Integer statusCode, Integer type, String description, String profileSourceString) {
		this.statusCode = statusCode;
		this.type = type;
		this.description = description;
		this.profileSourceString = profileSourceString;
	}

	public Integer getStatusCode() {
		return statusCode;
	}

	public Integer getType() {
		return type;
	}

	public String getDescritpion() {
		return description;
	}

	public String getProfileSourceString() {
		return this.profileSourceString;
	}

	/**
	 * Changes only the shared constant's string. fromString compares against fixed literals, so it
	 * keeps mapping "USER" to CUSTOM whatever this is set to.
	 */
	public void setProfileSourceString(String les) {
		this.profileSourceString = les;
	}

	/**
	 * Case-sensitive: null and any unlisted string, such as "CUSTOM" or "facebook", give
	 * NOT_EXISTING.
	 */
	public static ProfileSourceEnum fromString(String profileSource) {
		if (profileSource == null)
			return NOT_EXISTING;

		if (profileSource.equals("USER"))
			return CUSTOM;
		if (profileSource.equals("FACEBOOK"))
			return FACEBOOK;
		if (profileSource.equals("TWITTER"))
			return TWITTER;
		if (profileSource.equals("ACTIVE_DIRECTORY"))
			return ACTIVE_DIRECTORY;
		if (profileSource.equals("EMAIL"))
			return EMAIL;

		return NOT_EXISTING;
	}
}
