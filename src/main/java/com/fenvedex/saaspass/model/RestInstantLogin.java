/*
 * Models the instant login exchange: two request shapes extend the common request Data base, and a
 * Response carries the action status, device id, two random strings, SAASPASS id and an update
 * field. The web request sends its session under the JSON key uuid, while the account request
 * sends accountId, appKey and sessionId. A Response can be filled from an org.json JSONObject,
 * where only actionStatus is required, or from explicit values, and Gson turns it back into JSON.
 */
package com.fenvedex.saaspass.model;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.fenvedex.saaspass.model.xmpp.requests.Data;

import org.json.JSONException;
import org.json.JSONObject;

public class RestInstantLogin {

		public static class RequestWebInstantLogin extends Data {



		/**
		 * Gson writes and reads this field under the key uuid, not session.
		 */
		@SerializedName(value = "uuid")
		private String session;

		private String appKey;

		public RequestWebInstantLogin(String session, String appKey) {
			super();

			this.session = session;
			this.appKey = appKey;
		}

		public String getSession() {
			return session;
		}

		public void setSession(String session) {
			this.session = session;
		}

		public String getAppKey() {
			return appKey;
		}

		public void setAppKey(String appKey) {
			this.appKey = appKey;
		}

	}

	public static class Request extends Data {

		private Long accountId;

		private String appKey;

		private String sessionId;

		public Request(Long accountId, String appKey, String sessionId) {
			super();

			this.accountId = accountId;
			this.appKey = appKey;
			this.sessionId = sessionId;
		}

		public Long getAccountId() {
			return accountId;
		}

		public void setAccountId(Long accountId) {
			this.accountId = accountId;
		}

		public String getAppKey() {
			return appKey;
		}

		public void setAppKey(String appKey) {
			this.appKey = appKey;
		}

		public String getSessionId() {
			return sessionId;
		}

		public void setSessionId(String sessionId) {
			this.sessionId = sessionId;
		}

		public String getJsonString() {

			return new Gson().toJson(this);
		}

	}

	public static class Response {

		private ActionStatus actionStatus;

		private String deviceID;

		private String spRandom1s;

		private String spRandom2s;

		private String spSaaspassId;

		private String update;

		/**
		 * No-argument constructor that leaves every field null; Gson uses such a constructor when
		 * one exists.
		 */
		public Response() {
		}

		/**
		 * actionStatus must be present or getString throws JSONException, and its text must then
		 * parse as a JSON object. The other keys are optional: isNull is true for a missing key or
		 * a JSON null, so input holding only actionStatus and a null deviceID leaves deviceID and
		 * the other strings null.
		 */
		public Response(JSONObject jsonObject) throws JSONException {

			actionStatus = new ActionStatus(new JSONObject(jsonObject.getString("actionStatus")));
			if (!jsonObject.isNull("deviceID")) {
				deviceID = jsonObject.getString("deviceID");
			}
			if (!jsonObject.isNull("spRandom1s")) {
				spRandom1s = jsonObject.getString("spRandom1s");
			}
			if (!jsonObject.isNull("spRandom2s")) {
				spRandom2s = jsonObject.getString("spRandom2s");
			}
			if (!jsonObject.isNull("spSaaspassId")) {
				spSaaspassId = jsonObject.getString("spSaaspassId");
			}
			if (!jsonObject.isNull("update")) {
				update = jsonObject.getString("update");
			}
		}

		public Response(ActionStatus actionStatus, String deviceID, String spRandom1s, String spRandom2s, String spSaaspassId, String update) {
			super();
			this.actionStatus = actionStatus;
			this.deviceID = deviceID;
			this.spRandom1s = spRandom1s;
			this.spRandom2s = spRandom2s;
			this.spSaaspassId = spSaaspassId;
			this.update = update;
		}
		
		

		public ActionStatus getActionStatus() {
			return actionStatus;
		}

		public void setActionStatus(ActionStatus actionStatus) {
			this.actionStatus = actionStatus;
		}

		public String getDeviceID() {
			return deviceID;
		}

		public void setDeviceID(String deviceID) {
			this.deviceID = deviceID;
		}

		public String getSpRandom1s() {
			return spRandom1s;
		}

		public void setSpRandom1s(String spRandom1s) {
			this.spRandom1s = spRandom1s;
		}

		public String getSpRandom2s() {
			return spRandom2s;
		}

		public void setSpRandom2s(String spRandom2s) {
			this.spRandom2s = spRandom2s;
		}

		public String getSpSaaspassId() {
			return spSaaspassId;
		}

		public void setSpSaaspassId(String spSaaspassId) {
			this.spSaaspassId = spSaaspassId;
		}

		public String getUpdate() {
			return update;
		}

		public void setUpdate(String update) {
			this.update = update;
		}

		/**
		 * With Gson's default settings, null fields are left out of the output.
		 */
		public String getJsonString() {

			return new Gson().toJson(this);
		}

	}

}
