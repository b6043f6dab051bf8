/*
 * Request naming one computer client to remove; the id is set once in the constructor and only
 * read afterwards.
 */
package com.fenvedex.saaspass.model;

import com.fenvedex.saaspass.model.xmpp.requests.Data;

public class RestDeviceRemover {

	public static final class Request extends Data {

		private Long computerClientId;

		public Request(Long computerClientId) {
			this.computerClientId = computerClientId;
		}

		public Long getComputerClientId() {
			return computerClientId;
		}
	}
}
