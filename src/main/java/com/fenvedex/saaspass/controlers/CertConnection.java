/*
 * Sends one XMPP request off the main thread. doInBackground sets the context on ChatCtrl and
 * passes the MainRequest to the ChatCtrl singleton, returning null as its result. The class also
 * implements CallbackHandler, but its handle method is empty.
 */
package com.fenvedex.saaspass.controlers;

import android.content.Context;
import android.os.AsyncTask;

import com.fenvedex.saaspass.model.xmpp.requests.MainRequest;
import com.fenvedex.saaspass.xmpp.ChatCtrl;

import java.io.IOException;

import org.apache.harmony.javax.security.auth.callback.Callback;
import org.apache.harmony.javax.security.auth.callback.CallbackHandler;
import org.apache.harmony.javax.security.auth.callback.UnsupportedCallbackException;

public final class CertConnection extends
		AsyncTask<String, Void, String> implements CallbackHandler {
	private final MainRequest mainRequest;
	private final Context context;

	public CertConnection(Context context, MainRequest mainRequest) {
		this.mainRequest = mainRequest;
		this.context = context;
	}

	@Override
	public String doInBackground(final String... params) {
		// The context is set before the singleton is fetched and used to send.
		ChatCtrl.setContext(context);
		ChatCtrl.getInstance().sendMessage(mainRequest);
		return null;
	}

	/**
	 * Empty: any callbacks passed in are left unhandled and no exception is thrown.
	 */
	@Override
	public void handle(Callback[] callbacks) throws IOException,
			UnsupportedCallbackException {

	}
}
