/*
 * Stand-in for the app's backend (see Backend): the pubsub service pubsub.notify.example, with the leaf nodes
 * the app subscribes to (its own saaspassId node, ANDROID, AUTHENTICATORS_V3_MOBILE, APPLICATIONLIST).
 */
package com.fenvedex.saaspass.backend;

import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

class PubSub {

	static final String SERVICE = "pubsub.notify.example";

	private final Map<String, Set<String>> subscribers = new HashMap<>();
	/**
	 * Only each node's last item is kept, and each publish replaces it; an XEP-0060 service may
	 * persist several items per node, up to the node's pubsub#max_items.
	 */
	private final Map<String, String> lastItems = new HashMap<>();
	private int itemCount;

	synchronized boolean isSubscribed(String node, String jid) {
		return subscribers.getOrDefault(node, new HashSet<>()).contains(jid);
	}

	synchronized void subscribe(String node, String jid) {
		subscribers.computeIfAbsent(node, n -> new HashSet<>()).add(jid);
	}

	synchronized String lastItem(String node) {
		return lastItems.get(node);
	}

	/** Keeps the payload as the node's last item and sends it to every subscribed session as an event. */
	void publish(Iterable<XmppSession> sessions, String node, String payload) {
		String item;
		Set<String> jids;
		synchronized (this) {
			item = "<item id='i" + (++itemCount) + "'>" + payload + "</item>";
			lastItems.put(node, item);
			jids = new HashSet<>(subscribers.getOrDefault(node, new HashSet<>()));
		}
		for (XmppSession session : sessions) {
			if (jids.contains(session.getFullJid())) {
				try {
					session.send("<message from='" + SERVICE + "' to='" + session.getFullJid() + "'>"
							+ "<event xmlns='http://jabber.org/protocol/pubsub#event'><items node='" + node + "'>"
							+ item + "</items></event></message>");
				} catch (IOException e) {
					// that session is closing
				}
			}
		}
	}
}
