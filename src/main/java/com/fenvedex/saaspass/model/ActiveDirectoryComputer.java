/*
 * Represents one computer record tied to an account id and application key, with a default flag
 * and a database row id, and adds or removes itself through static DBController calls that take an
 * Android Context.
 */
package com.fenvedex.saaspass.model;

import android.content.Context;

import com.fenvedex.saaspass.db.DBController;

public class ActiveDirectoryComputer {

	
	private Integer rowID;
	private Long accId;
	private String appKey;
	private String computerName;
	private boolean isDefault;
	
	
	
	public ActiveDirectoryComputer(Integer rowID, Long accId, String appKey, String computerName, boolean isDefault) {
		super();
		this.rowID = rowID;
		this.accId = accId;
		this.appKey = appKey;
		this.computerName = computerName;
		this.isDefault = isDefault;
	}

	
	
	public Integer getRowID() {
		return rowID;
	}



	public void setRowID(Integer rowID) {
		this.rowID = rowID;
	}



	public String getAppKey() {
		return appKey;
	}

	/**
	 * Returns the same stored key as the no-argument overload; the context argument is not used.
	 */
	public String getAppKey(Context context) {
		return appKey;
	}



	public Long getAccId() {
		return accId;
	}



	public void setAccId(Long accId) {
		this.accId = accId;
	}



	public void setAppKey(String appKey) {
		this.appKey = appKey;
	}



	public String getComputerName() {
		return computerName;
	}



	public void setComputerName(String computerName) {
		this.computerName = computerName;
	}



	public boolean isDefault() {
		return isDefault;
	}



	public void setDefault(boolean isDefault) {
		this.isDefault = isDefault;
	}



	/**
	 * Hands this whole object to DBController for insertion, using the caller's context.
	 */
	public void writeToDB(Context context) {
		DBController.addActiveDirectoryComputer(context, this);
	}
	
	/**
	 * Hands this object to DBController for deletion; which fields identify the stored row is
	 * decided there.
	 */
	public void removeFromDB(Context context){
		DBController.removeActiveDirectoryComputer(context, this);
	}
	
}
