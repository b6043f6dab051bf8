/*
 * Builds a GenericNotificationExtension by reading parser events until the closing notification
 * tag, keeping the text found inside a content element.
 */
package com.fenvedex.saaspass.xmpp;

import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.provider.PacketExtensionProvider;
import org.xmlpull.v1.XmlPullParser;

/**
 * Extension provider for extracting specific information from xmpp stanza.
 */
public class GenericNotificationPacketExtensionProvider implements PacketExtensionProvider {
    /**
     * {@inheritDoc}
     */
    @Override
    public PacketExtension parseExtension(XmlPullParser pullParser)
            throws Exception {
        String value = null;
        int eventType;
        do {
            eventType = pullParser.next();

            if (eventType == XmlPullParser.START_TAG
                    && "content".equals(pullParser.getName())) {

                // This steps to the event after the content start tag. For an empty content
                // element that event is the end tag, whose text is null.
                pullParser.next();
                value = pullParser.getText();
            }
        } while (eventType != XmlPullParser.END_TAG
                || !"notification".equals(pullParser.getName())
                );
        // value stays null if no content element appeared. If there are several content elements,
        // the last one wins.
        return new GenericNotificationExtension(value);
    }
}
