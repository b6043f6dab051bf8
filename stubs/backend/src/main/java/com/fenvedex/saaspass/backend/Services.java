/*
 * Stand-in for the app's backend (see Backend): answers the JSON body of each chat message the app sends
 * (README, "Protocol") from the state it keeps per client, with a success result and the data the app's
 * handler for that service reads.
 */
package com.fenvedex.saaspass.backend;

import java.security.SecureRandom;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

class Services {

	/** What the backend knows of one client (one app install). */
	static class Client {
		String clientId;
		String saaspassId;
		String deviceId;
		long revision;
	}

	private interface Handler {
		JsonObject answer(Client client, JsonObject data) throws Exception;
	}

	private final Backend backend;
	private final SecureRandom random = new SecureRandom();
	private final Map<String, Client> clients = new HashMap<>();
	private final Map<String, Handler> handlers = new HashMap<>();
	private CertificateAuthority authority;
	private int clientCount;

	Services(Backend backend) {
		this.backend = backend;
		handlers.put("initializer", (client, data) -> {
			JsonObject answer = new JsonObject();
			answer.addProperty("clientId", client.clientId);
			return answer;
		});
		handlers.put("certificateSigner", (client, data) -> certificate(data.get("csr").getAsString()));
		handlers.put("certificateSignerUpdate", (client, data) -> certificate(data.get("csur").getAsString()));
		handlers.put("deviceActivator", (client, data) -> activate(client));
		handlers.put("appLauncher", (client, data) -> new JsonObject());
		handlers.put("synchronizer", (client, data) -> new JsonObject());
	}

	/** The answer to one request body, or null for a body that is not a request of the app. */
	synchronized String answer(XmppSession session, String body) {
		JsonObject request;
		try {
			request = JsonParser.parseString(body).getAsJsonObject();
		} catch (RuntimeException e) {
			return null;
		}
		String service = request.has("service") ? request.get("service").getAsString() : "";
		JsonObject data = request.has("data") && request.get("data").isJsonObject() ? request.getAsJsonObject("data") : new JsonObject();
		Client client = client(request, session);
		JsonObject result = new JsonObject();
		JsonObject answer = new JsonObject();
		answer.addProperty("service", service);
		if (request.has("requestId")) {
			answer.add("requestId", request.get("requestId"));
		}
		try {
			Handler handler = handlers.get(service);
			JsonObject answerData = handler == null ? new JsonObject() : handler.answer(client, data);
			answerData.add("revisions", new JsonArray());
			answerData.addProperty("revision", client.revision);
			answer.add("data", answerData);
			result.addProperty("success", true);
		} catch (Exception e) {
			result.addProperty("success", false);
			result.addProperty("message", String.valueOf(e.getMessage()));
		}
		answer.add("result", result);
		return answer.toString();
	}

	private Client client(JsonObject request, XmppSession session) {
		String clientId = null;
		if (request.has("auth") && request.getAsJsonObject("auth").has("clientId")) {
			clientId = request.getAsJsonObject("auth").get("clientId").getAsString();
		} else if (!session.getResource().isEmpty()) {
			clientId = session.getResource();
		}
		Client client = clientId == null ? null : clients.get(clientId);
		if (client == null) {
			client = new Client();
			client.clientId = clientId != null ? clientId : "client-" + (++clientCount);
			clients.put(client.clientId, client);
		}
		return client;
	}

	private JsonObject certificate(String csr) throws Exception {
		if (authority == null) {
			authority = new CertificateAuthority();
		}
		JsonObject answer = new JsonObject();
		answer.addProperty("cert", authority.sign(csr));
		answer.addProperty("password", randomBase64(12));
		return answer;
	}

	private JsonObject activate(Client client) {
		if (client.saaspassId == null) {
			client.saaspassId = String.valueOf(100000000 + random.nextInt(900000000));
		}
		client.deviceId = String.valueOf(random.nextInt(1000000));
		JsonObject answer = new JsonObject();
		answer.addProperty("deviceId", client.deviceId);
		answer.addProperty("random1s", randomBase64(16));
		answer.addProperty("random2s", randomBase64(16));
		answer.addProperty("saaspassId", client.saaspassId);
		return answer;
	}

	private String randomBase64(int length) {
		byte[] bytes = new byte[length];
		random.nextBytes(bytes);
		return Base64.getEncoder().encodeToString(bytes);
	}
}
