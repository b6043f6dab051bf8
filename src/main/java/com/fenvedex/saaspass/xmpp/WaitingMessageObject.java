/*
 * An immutable pair: both fields are final and set only in the constructor, so the message and its
 * request type always travel together.
 */
package com.fenvedex.saaspass.xmpp;

import com.fenvedex.saaspass.enums.RequestType;

import org.jivesoftware.smack.packet.Message;

/**
 * The last request message handed to ChatCtrl, with its request type. The type picks the
 * connection timeout; the message is sent again once the connection authenticates.
 */
public class WaitingMessageObject {

	private final Message message;
	private final RequestType requestType;

	/**
	 * Neither argument is checked; null is stored as given.
	 */
	public WaitingMessageObject(Message message, RequestType requestType) {
		this.message = message;
		this.requestType = requestType;
	}

	public Message getMessage() {
		return message;
	}

	public RequestType getRequestType() {
		return requestType;
	}
}
