/*
 * Holds two process-wide maps, public services and application list items, both keyed by string,
 * in a lazily created singleton. The getters return the held map itself, which stays null until it
 * is first set.
 */
package com.fenvedex.saaspass.controlers;

import com.fenvedex.saaspass.model.xmpp.nodes.ApplicationsListItem;
import com.fenvedex.saaspass.model.xmpp.nodes.PublicServices;

import java.util.Map;

public class DataProvider {
	private static DataProvider me;

	private Map<String, PublicServices> publicServicesMap;

	private Map<String, ApplicationsListItem> applicationsListItemMap;

	public static DataProvider getInstance() {
		if (me == null) {
			me = new DataProvider();
		}
		return me;
	}

	public Map<String, ApplicationsListItem> getApplicationsListItemMap() {
		return this.applicationsListItemMap;
	}

	public void setApplicationsListItemMap(
			Map<String, ApplicationsListItem> applicationsListItemMap) {
		// A null argument is ignored, so an earlier map survives a null update.
		if (applicationsListItemMap != null)
			this.applicationsListItemMap = applicationsListItemMap;
	}

	public Map<String, PublicServices> getPublicServicesMap() {
		return this.publicServicesMap;
	}

	public void setPublicServicesMap(Map<String, PublicServices> publicServicesMap) {
		if (publicServicesMap != null)
			this.publicServicesMap = publicServicesMap;

	}

}
