/*
 * Payloads for public services: a request that manages a stored password for a public user
 * account, a request naming services, a response listing PublicServices, and a single-service
 * response. The two response types each expose a TypeToken-derived Type for parsing a MainResponse
 * around them. getListData turns a JSON array of names into a list using the shared Gson from
 * Connection.
 */
package com.fenvedex.saaspass.model;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.fenvedex.saaspass.controlers.Connection;
import com.fenvedex.saaspass.model.xmpp.nodes.PublicServices;
import com.fenvedex.saaspass.model.xmpp.nodes.Sso;
import com.fenvedex.saaspass.model.xmpp.responses.Data;
import com.fenvedex.saaspass.model.xmpp.responses.MainResponse;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class RestPublicServices {
	public static class PublicUserAccountManagePasswordRequest extends com.fenvedex.saaspass.model.xmpp.requests.Data {

		/**
		 * Primitive, so it always has a value (false unless set), while password and puaId may be
		 * null; the class has no accessors.
		 */
		private boolean storePasswordOnServer;
		private String password;
		private Long puaId;

		public PublicUserAccountManagePasswordRequest(
				boolean storePasswordOnServer, String password, Long puaId) {
			super();
			this.storePasswordOnServer = storePasswordOnServer;
			this.password = password;
			this.puaId = puaId;
		}

	}

	public static class PublicServiceRequest extends com.fenvedex.saaspass.model.xmpp.requests.Data {
		private List<String> serviceNames;

		public PublicServiceRequest(List<String> serviceNames) {
			super();
			this.serviceNames = serviceNames;
		}

		/**
		 * The accessor pair is named in the singular, but the stored field, and therefore its
		 * reflection-derived JSON key, is serviceNames.
		 */
		public List<String> getServiceName() {
			return serviceNames;
		}

		public void setServiceName(List<String> serviceName) {
			this.serviceNames = serviceName;
		}

		/**
		 * Parses a JSON array such as ["a","b"] into an ArrayList of two strings; the argument is
		 * JSON text, not a single service name.
		 */
		public static List<String> getListData(String name) {

			Type type = new TypeToken<ArrayList<String>>() {
			}.getType();
			return Connection.getGson().fromJson(name, type);
		}

	}

	public static class Response extends Data {
		private List<PublicServices> publicServices;

		public Response(List<PublicServices> publicServices) {
			super();
			this.publicServices = publicServices;
		}

		public List<PublicServices> getPublicServices() {
			return publicServices;
		}

		public void setPublicServices(List<PublicServices> publicServices) {
			this.publicServices = publicServices;
		}

		public String getJsonString() {
			return new Gson().toJson(this);
		}

		public static Type getType() {
			Type type = new TypeToken<MainResponse<Response>>() {
			}.getType();
			return type;
		}

	}

	public static class PublicServiceResponse extends PublicServices {

		public PublicServiceResponse(Long id, String name, String hostName,
				String title, Integer order, String imageUrl,
				String logoImageUrl, Sso sso, Boolean localized, Long psgId) {
			super(id, name, hostName, title, order, imageUrl, logoImageUrl, sso,
					localized, psgId);
		}

		/**
		 * Serializes the runtime object, so the fields inherited from PublicServices are written
		 * along with any declared in this subclass.
		 */
		@Override
		public String getJsonString() {
			return new Gson().toJson(this);
		}

		public static Type getType() {
			Type type = new TypeToken<MainResponse<PublicServiceResponse>>() {
			}.getType();
			return type;
		}

	}
}
