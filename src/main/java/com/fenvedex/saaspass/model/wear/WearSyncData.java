/*
 * Bundles a list of WearAuthenticator entries with a list of WearAccount entries; unlike the other
 * wear types, both lists can be replaced through setters, and the getters return the stored list
 * objects rather than copies.
 */
package com.fenvedex.saaspass.model.wear;

import java.util.List;

public class WearSyncData {
	
	private List<WearAuthenticator> listAuth;
	private List<WearAccount> listAcc;
	
	public WearSyncData(List<WearAuthenticator> listAuth, List<WearAccount> listAcc) {
		super();
		this.listAuth = listAuth;
		this.listAcc = listAcc;
	}

	public List<WearAuthenticator> getListAuth() {
		return listAuth;
	}

	public void setListAuth(List<WearAuthenticator> listAuth) {
		this.listAuth = listAuth;
	}

	public List<WearAccount> getListAcc() {
		return listAcc;
	}

	public void setListAcc(List<WearAccount> listAcc) {
		this.listAcc = listAcc;
	}
}
