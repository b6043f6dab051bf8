/*
 * Carries one notification payload (a client ID, a revision number and a timestamp) and writes it
 * out as a namespaced notification element for Smack. NotificationPacketExtensionProvider parses
 * that same element back into this type, so the element name, namespace and child tag names here
 * must stay in step with that parser.
 */
package com.fenvedex.saaspass.xmpp;

import org.jivesoftware.smack.packet.PacketExtension;

public class NotificationExtension implements PacketExtension {
	private final String xmppClientId;
    private final long revision;
    private final long timestamp;
    
    /**
     * Stamps the notification with the current wall-clock time in milliseconds.
     */
    public NotificationExtension(String xmppClientId, long revision){
    	this.xmppClientId = xmppClientId;
    	this.revision = revision;
    	this.timestamp = System.currentTimeMillis();
    }
    /**
     * Used by the parser so the timestamp read from the XML is kept instead of the current time.
     */
    public NotificationExtension(String xmppClientId, long revision, long timestamp){
    	this.xmppClientId = xmppClientId;
    	this.revision = revision;
    	this.timestamp = timestamp;
    }
	
	@Override
	public final CharSequence toXML(){
		return "<" + getElementName() + " xmlns=\"" + getNamespace() + "\">" +
            "<clientId>" + xmppClientId + "</clientId>" +
            "<revision>" + revision + "</revision>" +
            "<timestamp>" + timestamp + "</timestamp>" +
            "</" + getElementName() + ">";
	}
	
	@Override
	public final String toString(){
		return this.getClass().getName()+"payload ["+toXML()+"]";
	}

	public final String getXmppClientId() {
		return xmppClientId;
	}

	public final long getRevision() {
		return revision;
	}

	public final long getTimestamp() {
		return timestamp;
	}

	@Override
	public final String getElementName() {
		return "notification";
	}

	@Override
	public final String getNamespace() {
		return "http://www.saaspass.com/notifications";
	}

}
