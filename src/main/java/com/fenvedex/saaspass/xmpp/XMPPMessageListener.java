/*
 * For each incoming chat message, cancels ChatCtrl's pending connection timeout, queues the
 * message, and starts a new thread that runs the queue.
 */
package com.fenvedex.saaspass.xmpp;

import org.jivesoftware.smack.Chat;
import org.jivesoftware.smack.MessageListener;
import org.jivesoftware.smack.packet.Message;

public class XMPPMessageListener implements MessageListener {
	
	@Override
	public void processMessage(Chat chat, Message message) {
		ChatCtrl.getInstance().removeConnectionTimeout();
		ChatCtrl.getInstance().getMessageQueue().put(message);
		new Thread(ChatCtrl.getInstance().getMessageQueue()).start();
	}
	
}
