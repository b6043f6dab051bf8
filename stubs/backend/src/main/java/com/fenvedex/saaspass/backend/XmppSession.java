/*
 * Stand-in for the app's backend (see Backend): one client's XMPP stream. It speaks the part of XMPP that
 * Smack 4.0 uses: stream, SASL EXTERNAL with no TLS, bind, session, roster, ping, disco and the pubsub calls
 * of the app's Subscriber; chat bodies go to the Services.
 */
package com.fenvedex.saaspass.backend;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.StringReader;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

class XmppSession implements Runnable {

	private final Backend backend;
	private final Socket socket;
	private final OutputStream out;
	private final int number;
	private boolean authenticated;
	private String fullJid;
	private String resource = "";

	XmppSession(Backend backend, Socket socket, int number) throws IOException {
		this.backend = backend;
		this.socket = socket;
		this.out = socket.getOutputStream();
		this.number = number;
	}

	String getFullJid() {
		return fullJid;
	}

	/** The resource the client bound: its client id once it has one. */
	String getResource() {
		return resource;
	}

	@Override
	public void run() {
		try (BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8))) {
			StringBuilder stanza = new StringBuilder();
			int depth = 0;
			int c;
			while ((c = in.read()) != -1) {
				if (c != '<') {
					if (depth > 0) {
						stanza.append((char) c);
					}
					continue;
				}
				String tag = readTag(in);
				if (tag.startsWith("<?")) {
					continue;
				} else if (tag.startsWith("<stream:stream")) {
					openStream();
				} else if (tag.startsWith("</stream:stream")) {
					break;
				} else {
					stanza.append(tag);
					if (tag.startsWith("</")) {
						depth--;
					} else if (!tag.endsWith("/>")) {
						depth++;
					}
					if (depth == 0) {
						handle(parse(stanza.toString()));
						stanza.setLength(0);
					}
				}
			}
			send("</stream:stream>");
		} catch (Exception e) {
			// the client went away
		} finally {
			backend.closed(this);
			try {
				socket.close();
			} catch (IOException ignored) {
			}
		}
	}

	private static String readTag(BufferedReader in) throws IOException {
		StringBuilder tag = new StringBuilder("<");
		char quote = 0;
		int c;
		while ((c = in.read()) != -1) {
			tag.append((char) c);
			if (quote != 0) {
				if (c == quote) {
					quote = 0;
				}
			} else if (c == '"' || c == '\'') {
				quote = (char) c;
			} else if (c == '>') {
				break;
			}
		}
		return tag.toString();
	}

	private static Element parse(String xml) throws Exception {
		return DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new InputSource(new StringReader(xml))).getDocumentElement();
	}

	private void openStream() throws IOException {
		send("<?xml version='1.0'?><stream:stream xmlns='jabber:client' xmlns:stream='http://etherx.jabber.org/streams'"
				+ " from='" + Backend.HOST + "' id='s" + number + "' version='1.0'>");
		if (authenticated) {
			send("<stream:features><bind xmlns='urn:ietf:params:xml:ns:xmpp-bind'/>"
					+ "<session xmlns='urn:ietf:params:xml:ns:xmpp-session'/></stream:features>");
		} else {
			send("<stream:features><mechanisms xmlns='urn:ietf:params:xml:ns:xmpp-sasl'>"
					+ "<mechanism>EXTERNAL</mechanism></mechanisms></stream:features>");
		}
	}

	private void handle(Element stanza) throws IOException {
		switch (stanza.getTagName()) {
		case "auth":
			authenticated = true;
			send("<success xmlns='urn:ietf:params:xml:ns:xmpp-sasl'/>");
			break;
		case "iq":
			handleIq(stanza);
			break;
		case "message":
			String body = text(child(stanza, "body"));
			if (body != null && Backend.CHAT_JID.equals(bare(stanza.getAttribute("to")))) {
				String answer = backend.getServices().answer(this, body);
				if (answer != null) {
					Element thread = child(stanza, "thread");
					send("<message from='" + Backend.CHAT_JID + "/backend' to='" + fullJid + "' type='chat'>"
							+ (thread == null ? "" : "<thread>" + escape(text(thread)) + "</thread>")
							+ "<body>" + escape(answer) + "</body></message>");
				}
			}
			break;
		default:
			// presence and anything else need no answer
		}
	}

	private void handleIq(Element iq) throws IOException {
		String type = iq.getAttribute("type");
		if (!"get".equals(type) && !"set".equals(type)) {
			return;
		}
		String id = iq.getAttribute("id");
		String to = iq.getAttribute("to");
		String head = "<iq type='result' id='" + id + "'" + (to.isEmpty() ? "" : " from='" + to + "'") + ">";
		Element query = firstElement(iq);
		String ns = query == null ? "" : query.getAttribute("xmlns");
		switch (ns) {
		case "urn:ietf:params:xml:ns:xmpp-bind":
			String wanted = text(child(query, "resource"));
			resource = wanted == null ? "" : wanted;
			fullJid = "client" + number + "@" + Backend.HOST + "/" + (resource.isEmpty() ? "r" + number : resource);
			if (Boolean.getBoolean("backend.debug")) System.err.println("BACKEND bound " + fullJid);
			send(head + "<bind xmlns='" + ns + "'><jid>" + escape(fullJid) + "</jid></bind></iq>");
			break;
		case "jabber:iq:roster":
			send(head + "<query xmlns='jabber:iq:roster'/></iq>");
			break;
		case "http://jabber.org/protocol/disco#info":
			String node = query.getAttribute("node");
			send(head + "<query xmlns='" + ns + "'" + (node.isEmpty() ? "/>" : " node='" + node + "'>"
					+ "<identity category='pubsub' type='leaf'/><feature var='http://jabber.org/protocol/pubsub'/></query>")
					+ "</iq>");
			break;
		case "http://jabber.org/protocol/disco#items":
			send(head + "<query xmlns='" + ns + "'/></iq>");
			break;
		case "http://jabber.org/protocol/pubsub":
			send(head + "<pubsub xmlns='" + ns + "'>" + pubsub(firstElement(query)) + "</pubsub></iq>");
			break;
		case "urn:ietf:params:xml:ns:xmpp-session":
		case "urn:xmpp:ping":
			send(head + "</iq>");
			break;
		default:
			send("<iq type='error' id='" + id + "'" + (to.isEmpty() ? "" : " from='" + to + "'") + ">"
					+ "<error type='cancel'><service-unavailable xmlns='urn:ietf:params:xml:ns:xmpp-stanzas'/></error></iq>");
		}
	}

	private String pubsub(Element request) {
		String node = request.getAttribute("node");
		PubSub pubSub = backend.getPubSub();
		switch (request.getTagName()) {
		case "subscriptions":
			return "<subscriptions node='" + node + "'>"
					+ (pubSub.isSubscribed(node, fullJid) ? subscription(node) : "") + "</subscriptions>";
		case "subscribe":
			pubSub.subscribe(node, fullJid);
			return subscription(node);
		case "items":
			String last = pubSub.lastItem(node);
			return "<items node='" + node + "'>" + (last == null ? "" : last) + "</items>";
		default:
			return "";
		}
	}

	private String subscription(String node) {
		return "<subscription node='" + node + "' jid='" + fullJid + "' subscription='subscribed'/>";
	}

	synchronized void send(String xml) throws IOException {
		out.write(xml.getBytes(StandardCharsets.UTF_8));
		out.flush();
	}

	private static Element firstElement(Element parent) {
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element) {
				return (Element) n;
			}
		}
		return null;
	}

	private static Element child(Element parent, String name) {
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element && name.equals(((Element) n).getTagName())) {
				return (Element) n;
			}
		}
		return null;
	}

	private static String text(Element element) {
		return element == null ? null : element.getTextContent();
	}

	private static String bare(String jid) {
		int slash = jid.indexOf('/');
		return slash < 0 ? jid : jid.substring(0, slash);
	}

	static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
