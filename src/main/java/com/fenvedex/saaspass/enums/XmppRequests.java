/*
 * Maps request service names to constants. fromString recognises "initializer" and
 * "certificateSigner" and returns NO_SUCH_REQUEST otherwise, including for "nosuchrequest" itself,
 * which reaches it by falling through.
 */
package com.fenvedex.saaspass.enums;

public enum XmppRequests {

	INITIALIZER("initializer"),
	NO_SUCH_REQUEST("nosuchrequest"),
	CERTIFICATE_SIGNER("certificateSigner");


	private String service;

	private XmppRequests(String service){
		this.service = service;
	}

	public String getService() {
		return service;
	}

	public void setService(String service) {
		this.service = service;
	}

	/**
	 * Null text throws NullPointerException. Comparisons read the current service values, so
	 * setService changes which names are recognised.
	 */
	public static XmppRequests fromString(String text)
	{
		if(text.equals(INITIALIZER.getService()))
		{
			return INITIALIZER;
		}



		if(text.equals(CERTIFICATE_SIGNER.getService()))
		{
			return  CERTIFICATE_SIGNER;
		}

		return NO_SUCH_REQUEST;
	}

}
