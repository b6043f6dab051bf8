/*
 * Holds two nullable Boolean flags that ApplicationsListItem carries as appSpecific; the getters
 * return the boxed values, so a caller that unboxes them must allow for null.
 */
package com.fenvedex.saaspass.model.xmpp.nodes;

public class AppSpecific {
	
	private Boolean ilRequiresComputer;
	private Boolean netBiosName;
	
	public AppSpecific(Boolean ilRequiresComputer, Boolean netBiosName) {
		super();
		this.ilRequiresComputer = ilRequiresComputer;
		this.netBiosName = netBiosName;
	}

	public Boolean isIlRequiresComputer() {
		return ilRequiresComputer;
	}

	public Boolean isNetBiosName() {
		return netBiosName;
	}


}
