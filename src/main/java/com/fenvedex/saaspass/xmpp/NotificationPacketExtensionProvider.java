/*
 * Turns an incoming notification element back into a NotificationExtension. It pulls parser events
 * until the closing notification tag and reads the text that follows each clientId, revision and
 * timestamp start tag.
 */
package com.fenvedex.saaspass.xmpp;

import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.provider.PacketExtensionProvider;
import org.xmlpull.v1.XmlPullParser;

public class NotificationPacketExtensionProvider implements PacketExtensionProvider {
	public NotificationPacketExtensionProvider() {
	}

	@Override
	public PacketExtension parseExtension(XmlPullParser parser) throws Exception {

		boolean done = false;
		String xmppClientId = null;
		long revision = 0;
		long timestamp = 0;

		while (!done) {
			int eventType = parser.next();
			if (eventType == XmlPullParser.START_TAG && "clientId".equals(parser.getName())) {
				// After next() the event is the text node, so the later tag checks in this pass do
				// not match and the loop goes on to the following event.
				eventType = parser.next();
				xmppClientId = parser.getText();
			}
			if (eventType == XmlPullParser.START_TAG && "revision".equals(parser.getName())) {
				eventType = parser.next();
				// Example: text "42" gives 42. Non-numeric text throws NumberFormatException out
				// of this method, and a missing element leaves 0, or null for clientId.
				revision = Long.valueOf(parser.getText());
			}
			if (eventType == XmlPullParser.START_TAG && "timestamp".equals(parser.getName())) {
				eventType = parser.next();
				timestamp = Long.valueOf(parser.getText());
			}
			if (eventType == XmlPullParser.END_TAG && "notification".equals(parser.getName())) {
				done = true;
			}
		}
		return new NotificationExtension(xmppClientId, revision, timestamp);
	}
}
