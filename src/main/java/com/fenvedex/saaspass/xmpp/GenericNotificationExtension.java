package com.fenvedex.saaspass.xmpp;

import org.jivesoftware.smack.packet.PacketExtension;

/**
 * Class that will be used to extract information from pubsubs.
 */
public class GenericNotificationExtension implements PacketExtension {

    /**
     * Null when the provider found no content element, in which case toXML prints the text "null".
     */
    private final String content;

    /**
     * Generic notification extension constructor.
     *
     * @param content Content that extension extracts from pubsub.
     */
    public GenericNotificationExtension(String content) {
        this.content = content;
    }

    /**
     * {@inheritDoc}
     */
    public final CharSequence toXML() {
        // Content is inserted without escaping, so it must already be valid XML text. The closing
        // tag is written literally and must match getElementName.
        return "<" + getElementName() + " xmlns=\"" + getNamespace() + "\">" + "<content>" + this.content + "</content></notification>";
    }

    @Override
    public final String toString() {
        return getClass().getName() + "payload [" + toXML() + "]";
    }

    /**
     * Returns the content extracted from the pubsub item.
     */
    public final String getContent() {
        return this.content;
    }

    /**
     * {@inheritDoc}
     */
    public final String getElementName() {
        return "notification";
    }

    /**
     * {@inheritDoc}
     */
    public final String getNamespace() {
        return "http://www.saaspass.com/generic-notifications";
    }
}
