/*
 * Stand-in for the app's backend, which can't be had here: a plaintext XMPP server on 127.0.0.1:5222 (the
 * app's port is fixed) that answers the app's requests from its own in-memory state (Services), signs its
 * certificate requests (CertificateAuthority) and serves the pubsub nodes it listens to (PubSub).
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
		return this;
	}

	public synchronized void stop() throws IOException {
		serverSocket.close();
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

	/** Adds a news item to every user's news feed. */
	public void addNews(String title, String message) {
		services.addNews(title, message);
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
