package com.fenvedex.saaspass.interfaces;

import com.fenvedex.saaspass.model.xmpp.responses.MainResponse;

/**
 * from is the sender of the XMPP message; xmppMessage is its parsed form.
 */
public interface XmppResponseListener {
	
	/** It is called every time a new xmpp response message is received by the app.
	 *
	 */
	void onXmppMessageReceived(String from, MainResponse xmppMessage);
}
