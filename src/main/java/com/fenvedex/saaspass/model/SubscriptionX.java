/*
 * Mutable holder for a subscription record: dates, device info and store account as strings,
 * active and renewal flags, paid amount, id, status, feature and type. It has no explicit
 * constructor, so a new instance starts with null strings, false flags and zero numbers until
 * setters fill it.
 */
package com.fenvedex.saaspass.model;

public class SubscriptionX {
	/**
	 * Dates are kept as raw strings with no parsing here; warningDate below is handled the same
	 * way.
	 */
	private String date;
	private String deviceInfo;
	/**
	 * The fields isActive and isRenewalCanceled get the accessors isActive/setActive and
	 * isRenewalCanceled/setRenewalCanceled, so the is prefix is dropped only in the setters.
	 */
	private boolean isActive;
	private boolean isRenewalCanceled;
	/**
	 * A whole-number long with no unit conversion; it is stored and returned as given.
	 */
	private long paidAmount;
	private long saasPassID;
	private boolean status;
	private String storeAccount;
	private String subscribedFeature;
	private boolean subscriptionType;
		private String warningDate;
		
		public String getDate() {
			return date;
		}
		public void setDate(String date) {
			this.date = date;
		}
		
		
		
		public boolean isActive() {
			return isActive;
		}
		public void setActive(boolean isActive) {
			this.isActive = isActive;
		}
		public long getSaasPassID() {
			return saasPassID;
		}
		public void setSaasPassID(long saasPassID) {
			this.saasPassID = saasPassID;
		}
		public String getSubscribedFeature() {
			return subscribedFeature;
		}
		public void setSubscribedFeature(String subscribedFeature) {
			this.subscribedFeature = subscribedFeature;
		}
		public boolean isStatus() {
			return status;
		}
		public void setStatus(boolean status) {
			this.status = status;
		}
		public boolean isSubscriptionType() {
			return subscriptionType;
		}
		public void setSubscriptionType(boolean subscriptionType) {
			this.subscriptionType = subscriptionType;
		}
		public boolean isRenewalCanceled() {
			return isRenewalCanceled;
		}
		public void setRenewalCanceled(boolean isRenewalCanceled) {
			this.isRenewalCanceled = isRenewalCanceled;
		}
		public long getPaidAmount() {
			return paidAmount;
		}
		public void setPaidAmount(long paidAmount) {
			this.paidAmount = paidAmount;
		}
		public String getDeviceInfo() {
			return deviceInfo;
		}
		public void setDeviceInfo(String deviceInfo) {
			this.deviceInfo = deviceInfo;
		}
		public String getStoreAccount() {
			return storeAccount;
		}
		public void setStoreAccount(String storeAccount) {
			this.storeAccount = storeAccount;
		}
		public String getWarningDate() {
			return warningDate;
		}
		public void setWarningDate(String warningDate) {
			this.warningDate = warningDate;
		}
	
	
}
