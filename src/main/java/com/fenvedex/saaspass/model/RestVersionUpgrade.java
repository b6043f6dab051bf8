/*
 * Request object holding a saaspassId and a device token, set once in the constructor and exposed
 * through no accessors.
 */
package com.fenvedex.saaspass.model;

import com.fenvedex.saaspass.model.xmpp.requests.Data;

public class RestVersionUpgrade extends Data{

	private String saaspassId;
	private String deviceToken;
	
	
	public RestVersionUpgrade(String saaspassId, String deviceToken) {
		super();
		this.saaspassId = saaspassId;
		this.deviceToken = deviceToken;
	}
	
	
	
}
