/*
 * Groups the payloads for device activation calls as nested classes. Request carries device
 * details and the spRandom1c and spRandom2c values. RequestAlreadyExists and RequestDeviceRecovery
 * extend it with the codes and identifiers needed for an existing account or a device recovery,
 * while RequestDeviceRecoveryStart carries only a phone number. Response holds the server's device
 * id, two random values, saaspassId and security question. Its getType, like the one on
 * RequestAlreadyExists, gives Gson the generic wrapper type needed to parse a reply. Each
 * getJsonString serializes through a default Gson, so every non-transient field, inherited ones
 * included, appears under its field name unless it is renamed.
 */
package com.fenvedex.saaspass.model;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.fenvedex.saaspass.model.xmpp.requests.Data;
import com.fenvedex.saaspass.model.xmpp.responses.Changeset;
import com.fenvedex.saaspass.model.xmpp.responses.MainResponse;

import java.lang.reflect.Type;

public class RestActivation {
	/**
	 * Base payload with device brand, model, platform, tablet flag, OS string and the two random
	 * values. Subclasses reuse its constructor, so every activation variant built on it sends
	 * these fields.
	 */
	public static class Request extends Data {
		private String deviceBrand;
		private String deviceModel;
		private String platform;
		private String spRandom1c;
		private String spRandom2c;
		private boolean isTablet;
		private String spOs;

		public Request(String deviceBrand, String deviceModel, String platform, String spRandom1c, String spRandom2c, boolean isTablet, String spOs) {
			this.deviceBrand = deviceBrand;
			this.deviceModel = deviceModel;
			this.platform = platform;
			this.spRandom1c = spRandom1c;
			this.spRandom2c = spRandom2c;
			this.isTablet = isTablet;
			this.spOs = spOs;
		}

		public String getDeviceBrand() {
			return deviceBrand;
		}

		public void setDeviceBrand(String deviceBrand) {
			this.deviceBrand = deviceBrand;
		}

		public String getDeviceModel() {
			return deviceModel;
		}

		public void setDeviceModel(String deviceModel) {
			this.deviceModel = deviceModel;
		}

		public String getPlatform() {
			return platform;
		}

		public void setPlatform(String platform) {
			this.platform = platform;
		}

		public String getSpRandom1c() {
			return spRandom1c;
		}

		public void setSpRandom1c(String spRandom1c) {
			this.spRandom1c = spRandom1c;
		}

		public String getSpRandom2c() {
			return spRandom2c;
		}

		public void setSpRandom2c(String spRandom2c) {
			this.spRandom2c = spRandom2c;
		}

		/**
		 * A default Gson leaves out null fields, so any string that is not set here is missing
		 * from the JSON rather than written as null.
		 */
		public String getJsonString() {
			Gson gson = new Gson();
			return gson.toJson(this);
		}

		public boolean isTablet() {
			return isTablet;
		}

		public void setTablet(boolean tablet) {
			isTablet = tablet;
		}

		public String getSpOs() {
			return spOs;
		}

		public void setSpOs(String spOs) {
			this.spOs = spOs;
		}
	}

	public static class RequestAlreadyExists extends Request {
		/**
		 * Stored as cloneCode, so the JSON key is cloneCode, even though the constructor parameter
		 * and the accessors call it the verification code.
		 */
		private String cloneCode;
		private String saaspassId;

		public RequestAlreadyExists(String deviceBrand, String deviceModel,
				String platform, String spRandom1c, String spRandom2c,
				String verificationCode, String saaspassId, boolean isTablet, String spOs) {
			super(deviceBrand, deviceModel, platform, spRandom1c, spRandom2c, isTablet, spOs);
			this.cloneCode = verificationCode;
			this.saaspassId = saaspassId;
		}

		public String getVerificationCode() {
			return cloneCode;
		}

		public void setVerificationCode(String verificationCode) {
			this.cloneCode = verificationCode;
		}

		public String getSaaspassId() {
			return saaspassId;
		}

		public void setSaaspassId(String saaspassId) {
			this.saaspassId = saaspassId;
		}

		@Override
		public String getJsonString() {
			Gson gson = new Gson();
			return gson.toJson(this);
		}

		/**
		 * Replies to this request are parsed as a Changeset wrapping Response, unlike
		 * Response.getType, which uses MainResponse.
		 */
		public static Type getType() {
			return new TypeToken<Changeset<Response>>(){}.getType();
		}
	}

	/**
	 * Extends the request Data directly, so unlike the other requests it sends no device fields,
	 * only the phone number.
	 */
	public static class RequestDeviceRecoveryStart extends Data {
		private String phoneNumber;

		public RequestDeviceRecoveryStart(String phoneNumber) {
			this.phoneNumber = phoneNumber;
		}

		public String getPhoneNumber() {
			return phoneNumber;
		}

		public void setPhoneNumber(String phoneNumber) {
			this.phoneNumber = phoneNumber;
		}
	}

	public static class RequestDeviceRecovery extends Request {
		private String phoneNumber;
		private String verificationCode;
		private String answer;

		/**
		 * Leaves answer null, so the default Gson in getJsonString omits the answer key. The
		 * ten-argument form below includes it.
		 */
		public RequestDeviceRecovery(String deviceBrand, String deviceModel,
									 String platform, String spRandom1c, String spRandom2c,
									 boolean isTablet, String spOs,
									 String phoneNumber, String verificationCode) {
			super(deviceBrand, deviceModel, platform, spRandom1c, spRandom2c, isTablet, spOs);
			this.phoneNumber = phoneNumber;
			this.verificationCode = verificationCode;
		}

		public RequestDeviceRecovery(String deviceBrand, String deviceModel,
									 String platform, String spRandom1c, String spRandom2c,
									 boolean isTablet, String spOs,
									 String phoneNumber, String verificationCode, String answer) {
			super(deviceBrand, deviceModel, platform, spRandom1c, spRandom2c, isTablet, spOs);
			this.phoneNumber = phoneNumber;
			this.verificationCode = verificationCode;
			this.answer = answer;
		}

		public String getPhoneNumber() {
			return phoneNumber;
		}

		public void setPhoneNumber(String phoneNumber) {
			this.phoneNumber = phoneNumber;
		}

		public String getVerificationCode() {
			return verificationCode;
		}

		public void setVerificationCode(String verificationCode) {
			this.verificationCode = verificationCode;
		}

		public String getAnswer() {
			return answer;
		}

		public void setAnswer(String answer) {
			this.answer = answer;
		}

		@Override
		public String getJsonString() {
			Gson gson = new Gson();
			return gson.toJson(this);
		}
	}

	/**
	 * Extends the responses Data, written out in full so it does not clash with the imported
	 * requests Data.
	 */
	public static class Response extends com.fenvedex.saaspass.model.xmpp.responses.Data {
		private String deviceId;
		/**
		 * The server's random1s and random2s keys fill random1c and random2c, and getJsonString
		 * writes them back under the names ending in s.
		 */
		@SerializedName("random1s")
		private String random1c;
		@SerializedName("random2s")
		private String random2c;
		private String saaspassId;
        private String securityQuestion;

		public Response(String deviceId, String random1c, String random2c, String saaspassId, String securityQuestion) {
			this.deviceId = deviceId;
			this.random1c = random1c;
			this.random2c = random2c;
			this.saaspassId = saaspassId;
            this.securityQuestion = securityQuestion;
		}

		public String getDeviceId() {
			return deviceId;
		}

		public void setDeviceId(String deviceId) {
			this.deviceId = deviceId;
		}

		public String getRandom1c() {
			return random1c;
		}

		public void setRandom1c(String random1c) {
			this.random1c = random1c;
		}

		public String getRandom2c() {
			return random2c;
		}

		public void setRandom2c(String random2c) {
			this.random2c = random2c;
		}

		public String getSaaspassId() {
			return saaspassId;
		}

		public void setSaaspassId(String saaspassId) {
			this.saaspassId = saaspassId;
		}

        public String getSecurityQuestion() {
			return securityQuestion;
		}

		public void setSecurityQuestion(String securityQuestion) {
			this.securityQuestion = securityQuestion;
		}

		public String getJsonString(){
			Gson gson = new Gson();
			return gson.toJson(this);
		}

		public static Type getType() {
			return new TypeToken<MainResponse<Response>>(){}.getType();
		}
	}
}
