/*
 * Instant registration request built on the web instant login request with a registration profile
 * id added, so its JSON holds uuid, appKey and registrationProfileId.
 */
package com.fenvedex.saaspass.model;

public class RestInstantRegistration extends RestInstantLogin.RequestWebInstantLogin {

	private Long registrationProfileId;

	public RestInstantRegistration(String session, String appKey, Long registrationProfileId) {
		super(session, appKey);

		setRegistrationProfileId(registrationProfileId);
	}

	public Long getRegistrationProfileId() {
		return registrationProfileId;
	}

	public void setRegistrationProfileId(Long registrationProfileId) {
		this.registrationProfileId = registrationProfileId;
	}

}
