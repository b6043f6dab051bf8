/*
 * Holds two request payloads for remotely locking a computer. One identifies the target by account
 * id, app key and computer name, the other by authenticator id only. Fields are fixed at
 * construction and have no getters.
 */
package com.fenvedex.saaspass.model;

import com.fenvedex.saaspass.model.xmpp.requests.Data;

public class RestComputerLock {

	public static class RestComputerAccountsRemoteLockRequest extends Data{

		private Long accountId;
		private String appKey;
		private String computerName;

		public RestComputerAccountsRemoteLockRequest(Long accountId, String appKey, String computerName) {
			this.accountId = accountId;
			this.appKey = appKey;
			this.computerName = computerName;
		}

	}

	public static class RestComputerAuthenticatorRemoteLockRequest extends Data{

		private Long authenticatorId;

		public RestComputerAuthenticatorRemoteLockRequest(Long authenticatorId) {
			this.authenticatorId = authenticatorId;
		}

	}
}
