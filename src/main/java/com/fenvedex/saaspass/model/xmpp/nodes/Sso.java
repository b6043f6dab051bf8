/*
 * Holds a public service's Sso settings: internal and external browser flags, a service URL and a
 * URL-required flag, set from explicit values or from the same database row that PublicServices
 * reads. Each constant equals a field name and the column name the cursor constructor reads.
 */
package com.fenvedex.saaspass.model.xmpp.nodes;

import android.database.Cursor;

public class Sso {
	
	public static final String SSO_INTERNAL = "internalBrwSupported" ;
	public static final String SSO_EXTERNAL = "externalBrwSupported" ;
	public static final String SSO_URL = "serviceURL" ;
	public static final String SSO_URL_REQUIRED = "urlRequired" ;

	private Boolean internalBrwSupported;
	private Boolean externalBrwSupported;
	private String serviceURL;
	private Boolean urlRequired;
	
	/**
	 * Stores the four values exactly as given, so null Booleans stay null and later unboxing of
	 * them by callers will fail.
	 */
	public Sso(Boolean intBrwSupported, Boolean extBrwSupported, String serviceURL, Boolean urlRequred){
		try {
			this.internalBrwSupported = intBrwSupported;
			this.externalBrwSupported = extBrwSupported;
			this.serviceURL = serviceURL;
			this.urlRequired = urlRequred;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public Sso(Cursor cursor){
		// Each flag becomes true only when its integer column holds exactly 1; serviceURL is read
		// as a plain string, and the cursor must already be on a row.
		this.internalBrwSupported = cursor.getInt(cursor.getColumnIndex(
				"internalBrwSupported")) == 1;
		this.externalBrwSupported = cursor.getInt(cursor.getColumnIndex(
				"externalBrwSupported")) == 1;
		this.urlRequired = cursor.getInt(cursor.getColumnIndex(
				"urlRequired")) == 1;
		this.serviceURL = cursor.getString(cursor.getColumnIndex(
				"serviceURL"));
		
	}
	
	public Boolean getInternalBrwSupported() {
		return internalBrwSupported;
	}
	public Boolean getExternalBrwSupported() {
		return externalBrwSupported;
	}
	public String getServiceURL() {
		return serviceURL;
	}
	
	public Boolean getUrlRequired() {
		return urlRequired;
	}
}
