/*
 * Request body answering a push login prompt with a tracker id, an approve flag and a password,
 * turned into JSON by a new Gson on each call; the password has no accessor but is still
 * serialized.
 */
package com.fenvedex.saaspass.model;

import com.google.gson.Gson;
import com.fenvedex.saaspass.model.xmpp.requests.Data;

public class RestPushLogin {

	public static class Request extends Data {

		private String trackerId;
		private Boolean approveLogin;
		private String password;

		public Request(String trackerId, Boolean approveLogin, String password) {
			super();
			this.trackerId = trackerId;
			this.approveLogin = approveLogin;
			this.password = password;
		}

		public String getTrackerId() {
			return trackerId;
		}

		public void setTrackerId(String trackerId) {
			this.trackerId = trackerId;
		}

		/**
		 * Unboxes the field, so it throws NullPointerException when approveLogin was constructed
		 * as null.
		 */
		public boolean isApproveLogin() {
			return approveLogin;
		}

		public void setApproveLogin(boolean approveLogin) {
			this.approveLogin = approveLogin;
		}

		public String getJsonString() {
			return new Gson().toJson(this);
		}
	}
}
