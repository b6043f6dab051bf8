/*
 * Buffers incoming XMPP messages and, on whichever thread runs run, passes each body in arrival
 * order to ChatCtrl.SendHandleRequest, with the context falling back to ChatCtrl's application
 * context.
 */
package com.fenvedex.saaspass.xmpp;

import android.content.Context;
import android.util.Log;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;

import org.jivesoftware.smack.packet.Message;

public class IncomingXmppMessageQueue implements Runnable {

	/**
	 * The queue holds at most 1024 messages. When it is full, put returns false and the message is
	 * dropped instead of blocking the caller.
	 */
	private final BlockingQueue<Message> queue = new ArrayBlockingQueue<Message>(
			1024);


	public final boolean put(final Message extractedStanza) {
		return queue.offer(extractedStanza);
	}

	@Override
	public final void run() {
		// The loop never exits. An interrupt while waiting is only logged, and the thread goes
		// back to waiting.
		while (true) {
			try {
				Message message = queue.take();

                Context appContext = ChatCtrl.getContext();
                if (appContext == null) {
                    appContext = ChatCtrl.getInstance().getApplicationContext();
                }
                ChatCtrl.getInstance().SendHandleRequest(appContext, null, message.getBody());

			} catch (final InterruptedException e) {
				Log.e(IncomingXmppMessageQueue.class.getSimpleName(),
						"Cannot retrieve message from incoming queue", e);
			}
		}
	}
}
