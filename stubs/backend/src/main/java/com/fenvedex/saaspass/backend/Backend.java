/*
 * Stand-in for the app's backend, which can't be had here: a plaintext XMPP server on 127.0.0.1:5222 (the
 * app's port is fixed) that answers the app's requests from its own in-memory state (Services), signs its
 * certificate requests (CertificateAuthority) and serves the pubsub nodes it listens to (PubSub). Its service catalog
 * (resource service-catalog.json) it serves over HTTP on 127.0.0.1, at the address AUTHENTICATORS_V3_MOBILE carries.
 * Start it with `main`, or from a test with `start()`. With -Dbackend.debug=true it prints each request and answer.
 */
package com.fenvedex.saaspass.backend;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class Backend {

	static final String HOST = "127.0.0.1";
	static final String CHAT_JID = "chat@" + HOST;
	public static final int PORT = 5222;

	private final List<XmppSession> sessions = new CopyOnWriteArrayList<>();
	private final PubSub pubSub = new PubSub();
	private final Services services = new Services(this);
	private ServerSocket serverSocket;
	private com.sun.net.httpserver.HttpServer catalogServer;
	private int sessionCount;

	public static void main(String[] args) throws IOException, InterruptedException {
		new Backend().start();
		System.out.println("Backend stand-in listening on " + HOST + ":" + PORT);
		// the acceptor is a daemon thread (so tests end); by hand the stand-in runs until it is stopped
		Thread.currentThread().join();
	}

	public synchronized Backend start() throws IOException {
		serverSocket = new ServerSocket();
		serverSocket.setReuseAddress(true);
		serverSocket.bind(new InetSocketAddress(HOST, PORT), 50);
		Thread acceptor = new Thread(() -> {
			while (!serverSocket.isClosed()) {
				try {
					Socket socket = serverSocket.accept();
					XmppSession session = new XmppSession(this, socket, ++sessionCount);
					sessions.add(session);
					new Thread(session, "backend-session-" + sessionCount).start();
				} catch (IOException e) {
					// closed by stop()
				}
			}
		}, "backend-acceptor");
		acceptor.setDaemon(true);
		acceptor.start();
		// the service catalog, on a free port; an app that subscribes to the node gets its address as the node's last item
		byte[] catalog = Backend.class.getResourceAsStream("/service-catalog.json").readAllBytes();
		catalogServer = com.sun.net.httpserver.HttpServer.create(new InetSocketAddress(HOST, 0), 0);
		catalogServer.createContext("/", exchange -> {
			exchange.sendResponseHeaders(200, catalog.length);
			exchange.getResponseBody().write(catalog);
			exchange.close();
		});
		catalogServer.start();
		publish("AUTHENTICATORS_V3_MOBILE", "<notification xmlns='http://www.saaspass.com/generic-notifications'><content>{\"url\":\"http://"
				+ HOST + ":" + catalogServer.getAddress().getPort() + "/services.json\"}</content></notification>");
		return this;
	}

	public synchronized void stop() throws IOException {
		serverSocket.close();
		catalogServer.stop(0);
	}

	/** Publishes a payload (an XML element) to a pubsub node, as the backend does for revisions and updates. */
	public void publish(String node, String payload) {
		pubSub.publish(sessions, node, payload);
	}

	/** Publishes to every session but the one whose request caused it. */
	void publish(String node, String payload, XmppSession except) {
		List<XmppSession> others = new java.util.ArrayList<>(sessions);
		others.remove(except);
		pubSub.publish(others, node, payload);
	}

	/** The last SMS verification code the stand-in "sent" to a phone number (phone, recovery setup, device recovery). */
	public String verificationCode(String phoneNumber) {
		return services.verificationCode(phoneNumber);
	}

	/** The SAASPASS id the stand-in gave the user of a client id, or null before activation. */
	public String saaspassId(String clientId) {
		return services.saaspassId(clientId);
	}

	/** From now on every request of that client is answered with 101502 (device not valid). */
	public void invalidateDevice(String clientId) {
		services.invalidate(clientId);
	}

	/** From now on every answer carries this update in data.versions (OPTIONAL or MANDATORY); null stops it. */
	public void announceUpdate(String updateType, String version) {
		services.setUpdate(updateType, version);
	}

	/** The user's answer to the push login with this tracker id: true approved, false rejected, null none. */
	public Boolean pushLoginAnswer(String saaspassId, String trackerId) {
		return services.pushLoginAnswer(saaspassId, trackerId);
	}

	/** The data (JSON) of each request of this service (e.g. "webInstantLogger") the stand-in received so far. */
	public java.util.List<String> requests(String service) {
		return services.requests(service);
	}

	/**
	 * Gives a user a company application or computer login, as the backend's admin side does: accountJson is the
	 * account as the app's revisions carry it (model.Account: appType, appKey, appName, username, ...). The user's
	 * devices learn of it by a revision. Returns its accId.
	 */
	public long addAccount(String saaspassId, String accountJson) {
		return services.addEntity(saaspassId, "account", accountJson);
	}

	/**
	 * Gives a user a computer login of his own (an authenticator of accountType COMPUTER_LOGIN), as the backend does
	 * when the user's computer pairs with it: authenticatorJson as the app's revisions carry it. Returns its id.
	 */
	public long addComputerLogin(String saaspassId, String authenticatorJson) {
		return services.addEntity(saaspassId, "authenticator", authenticatorJson);
	}

	/**
	 * Sets a public service's details as the catalog's admin side does; publicServicesGetter answers them for its
	 * authName: detailsJson as the app reads them (model PublicServices: authName, serviceId, authenticatorId,
	 * iconSet, iconSetVersion, serviceDetailsRegex, ssoAndroidInstructions, support2fa, updateTime, sso{...}).
	 */
	public void addPublicService(String detailsJson) {
		services.addPublicService(com.google.gson.JsonParser.parseString(detailsJson).getAsJsonObject());
	}

	/**
	 * Shares a company's account with a user, as the backend's admin side does: sharedAccountJson as the app's
	 * revisions carry it (category corporateService, model.SharedAccounts: appName, username, key, companyName,
	 * showOtp, showPassword, ...); password is the one the backend keeps for it and hands out on request
	 * (serviceAccountPasswordRetriever). The user's devices learn of it by a revision, which carries the password, but
	 * for a computer's local administrator (ComputerLocalAccountAdministration), whose password the app asks for. Returns its id.
	 */
	public long addSharedAccount(String saaspassId, String sharedAccountJson, String password) {
		com.google.gson.JsonObject account = com.google.gson.JsonParser.parseString(sharedAccountJson).getAsJsonObject();
		if (!"ComputerLocalAccountAdministration".equals(account.get("appName").getAsString())) {
			account.addProperty("password", password);
		}
		long id = services.addEntity(saaspassId, "corporateService", account.toString());
		services.setServiceAccountPassword(saaspassId, id, password);
		return id;
	}

	/**
	 * Pairs a computer with the device of a client id, as the desktop app does through the backend once the user
	 * accepted its pairing code over Bluetooth; the device learns of it by a revision (category pairing).
	 */
	public void pairComputer(String clientId, long computerClientId, String computerName) {
		services.pairComputer(clientId, computerClientId, computerName);
	}

	/** Adds a news item to every user's news feed; gives the detail id of the last one. */
	public long addNews(String title, String message) {
		return services.addNews(title, message);
	}

	/** The push token the app registered for a client id (pushNotificationRegistration), or null. */
	public String pushToken(String clientId) {
		return services.pushToken(clientId);
	}

	/**
	 * A request (service and JSON data) of another device of the user, answered from and applied to the user's
	 * state; the app learns of it only when it synchronizes or a revision is published to its node.
	 */
	public String fromOtherDevice(String saaspassId, String service, String data) {
		return services.fromOtherDevice(saaspassId, service, data);
	}

	/** The user opens the link of the verification mail sent to this address: the address becomes verified. */
	public void verifyEmail(String saaspassId, String emailAddress) {
		services.verifyEmail(saaspassId, emailAddress);
	}

	Services getServices() {
		return services;
	}

	PubSub getPubSub() {
		return pubSub;
	}

	void closed(XmppSession session) {
		sessions.remove(session);
	}
}
