/*
 * Request body that turns push login on or off for one device, identified by deviceId.
 */
package com.fenvedex.saaspass.model;

import com.fenvedex.saaspass.model.xmpp.requests.Data;

public class RestDeviceManagePushLogin {

	public static class Request extends Data {
		private String deviceId;
		private Boolean allowPushLogin;

		/**
		 * id fills deviceId and status fills allowPushLogin; a null status stays null because the
		 * field is a boxed Boolean.
		 */
		public Request(String id, Boolean status) {
			this.deviceId = id;
			this.allowPushLogin = status;
		}
		
		public Boolean getAllowPushLogin() {
			return allowPushLogin;
		}

		public void setAllowPushLogin(Boolean allowPushLogin) {
			this.allowPushLogin = allowPushLogin;
		}

		public String getDeviceId() {
			return deviceId;
		}

		public void setDeviceId(String deviceId) {
			this.deviceId = deviceId;
		}

	}

}
