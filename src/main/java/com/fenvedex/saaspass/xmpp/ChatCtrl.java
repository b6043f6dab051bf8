/*
 * Keeps one process-wide XMPP connection, chat manager and chat in static fields inside an Android
 * Service, builds them in init when the service is created, and sends JSON requests over that
 * chat. The context-taking sendMessage records each request in the database request map, uses the
 * returned id as the packet id and arms a timeout whose length depends on the RequestType. A reply
 * or an expired timeout reaches SendHandleRequest, which looks up the request type by id and hands
 * a holder to the RevisionBlockingQueue on a new thread. Timeout scheduling needs the static
 * context to be an Activity, and dismiss tears the connection down.
 */
package com.fenvedex.saaspass.xmpp;

import android.app.Activity;
import android.app.Dialog;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import com.rennora.fenvedex.client.eventbased.FenveDexService;
import com.rennora.fenvedex.client.util.encoders.Base64;
import com.fenvedex.saaspass.certificate.PrivatePublicKeyPair;
import com.fenvedex.saaspass.controlers.CertificateSigner;
import com.fenvedex.saaspass.controlers.Connection;
import com.fenvedex.saaspass.controlers.Engine;
import com.fenvedex.saaspass.controlers.RevisionBlockingQueue;
import com.fenvedex.saaspass.controlers.RevisionBlockingQueue.RevisionBlocingQueueHolder;
import com.fenvedex.saaspass.controlers.SPController;
import com.fenvedex.saaspass.controlers.WearCtrl;
import com.fenvedex.saaspass.db.DBController;
import com.fenvedex.saaspass.enums.RequestType;
import com.fenvedex.saaspass.enums.WearRequestType;
import com.fenvedex.saaspass.enums.XmppRequests;
import com.fenvedex.saaspass.model.xmpp.requests.MainRequest;
import com.fenvedex.saaspass.util.Constant;

import java.io.IOException;
import java.net.ConnectException;

import org.apache.harmony.javax.security.auth.callback.Callback;
import org.apache.harmony.javax.security.auth.callback.CallbackHandler;
import org.apache.harmony.javax.security.auth.callback.UnsupportedCallbackException;
import org.jivesoftware.smack.Chat;
import org.jivesoftware.smack.ChatManager;
import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Presence;
import org.json.JSONException;
import org.json.JSONObject;

public class ChatCtrl extends Service{
	/**
	 * Shared-preferences key under which onTaskRemoved stores the Base64 form of the engine's
	 * Bkey.
	 */
	public static final String K_BK = "com.fenvedex.saaspass.xmpp.k.bk";
	public ChatCtrl(){
		
	}

	/**
	 * Set true in onCreate and never reset in this class, so it tells callers that onCreate has
	 * run at least once in this process.
	 */
	private static boolean isServiceCreated = false;
	/**
	 * Instance registered in onCreate; getInstance returns null until then.
	 */
	private static ChatCtrl me;
	private static Dialog dialog;
	private static XMPPConnection xmppConnection;
	private static ChatManager chatMngr;
	private static Chat chat;
	private static XmppConnectionConfiguration config;
	/**
	 * context is replaced by each context-taking sendMessage and is the one the timeout methods
	 * check for an Activity; creationApplicationContext is captured in onCreate and used to build
	 * the connection configuration.
	 */
	private static Context context,creationApplicationContext;
	/**
	 * Handler made on the service's creation thread; trackConnectionTimeout posts the shared run
	 * callback to it and removeConnectionTimeout removes it, so both must use this same handler.
	 */
	private static Handler hand;
	/**
	 * Latest request still awaiting a reply; SendHandleRequest clears it and the timeout callback
	 * reads its packet id.
	 */
	private WaitingMessageObject waitingMsg;
	private IncomingXmppMessageQueue messageQueue;
	private RevisionBlockingQueue revisionBlockingQueue;
	/**
	 * This class only ever clears this flag, in onDestroy.
	 */
	public static boolean hasSubscriptionListener = false;
	public String three = "WaDSW0cM1WFXnKA+l3cS/t+kRF0c7fjAk/756mdO2dal4QlcMu2qy5ZS0pnFVS+nkGTYWva2s/JosqLlVtdWFy50hwOPfi3dvu/B0U2gQoJVMu8JnjN4I7TuMiYVzJ2fFEY/03Nj/C+c+JsRpncjapyKK/g6nbfDlnjg348fR8YMzIS7xeox1v7kleiF4GW9dibWkDh0xre6YdJ1iEA0Pf7ZEzz3k/ozyjnrnUDd5iEDe5+XH+5/Pf8RqV+7jCk71nFTRwZje5DTqIMJqfJ67KVoAF0HsQrhvIzHej9molqxcJECWahjTAqzHfQPSChRFVhhs1pdH2tlr5jBZVWHtKGmN+htjOcS2MpV0a9vnXxlrpBD+rzT9JlTSHml6kPH/EkU063ueDpbK+EFUd5lO00nx7i7I6XPrstE2ukNVkUDKadmTlJ18Gy8iFZSBuSH5h1sy38iVVClalCltc0PZicdB7x7cnFGfi6yMHAS5iN1AJLncPLv7DmofaEx9rn06f+5eoes42P8ySSmQuO+S52JgbFoMxnxMNdDK6jhaPEnipx65ql8pRl8UO/fy";
	
	public static SubsciberClientListener getClientEventListener() {
		return clientEventListener;
	}

	public static Subscriber getSubscriber() {
		return subscriber;
	}

	public static GenericNotificationListener getAuthenticatorsListener() {
		return authenticatorsListener;
	}
	
	public static GenericNotificationListener getUpdateListener() {
		return updateListener;
	}

	private static Subscriber subscriber;
	private static SubsciberClientListener clientEventListener;
	private static GenericNotificationListener authenticatorsListener;
	private static GenericNotificationListener updateListener;
	
	public static Context getCreationApplicationContext()
	{
		return creationApplicationContext;
	}
	
	public final static boolean isServiceCreated() {
		return isServiceCreated;
	}

	/**
	 * Returns at once on a null context. Any open chat is closed first so that a fresh one is
	 * created below. The configuration is built from creationApplicationContext, not from the
	 * argument, so it depends on onCreate having run.
	 */
	public final static void init(Context context) throws  ConnectException {
		if (context == null)
			return;
		
		if(chat!=null) {
			chat.close();
			chat = null;
		}
		
		config = new XmppConnectionConfiguration(
				getCreationApplicationContext());

		// CSRs are looked up with and without the context. When both are null, and the account is
		// activated or no service instance exists, and a certificate is already stored, init
		// returns without opening a connection. When either CSR exists, fresh subscriber and
		// listener objects replace the static ones.
		String cert = CertificateSigner.getInstance().getCsr(context);
		String cert2 = CertificateSigner.getInstance().getCsr();
		if (cert == null && cert2 == null) {
			if (FenveDexService.getInstance(context) == null
					|| FenveDexService.getInstance(context).isActivated()) {
				if (CertificateSigner.getInstance()
						.isCertificateStored(context))
					return;
			}

		} else {
			subscriber = new Subscriber();
			clientEventListener = new SubsciberClientListener();
			authenticatorsListener = new GenericNotificationListener();
			updateListener = new GenericNotificationListener();
		}

		// A connection is opened when the service exists but is not activated, when no certificate
		// is stored, or when a local key pair is present. For example, an unactivated install with
		// no stored certificate passes both of the first two tests.
		if ((FenveDexService.getInstance(context) != null
				&& !FenveDexService.getInstance(context).isActivated())
				|| !CertificateSigner.getInstance().isCertificateStored(context)
				|| new PrivatePublicKeyPair<>().getLoclKeypair(context) != null) {

			// The chat was set to null at the top of init, so on a single thread this check passes
			// whenever the outer condition holds.
			if (chat == null) {

				xmppConnection = config.xmppConnection(context,
						new CallbackHandler() {

							@Override
							public void handle(Callback[] callbacks)
									throws IOException,
									UnsupportedCallbackException {
								// no callbacks need to be answered

							}
						});
				chatMngr = config.xmppChatManager(xmppConnection);
				// Incoming messages for this chat arrive through the configuration's message
				// listener.
				chat = chatMngr.createChat(XmppConnectionConfiguration.saaspassChatUser,
						config.xmppMessageListener(context));
			}
		}
	}

	public final static ChatCtrl getInstance() {
		return me;
	}

	public static Context getContext() {
		return context;
	}

	public static void setContext(Context context) {
		ChatCtrl.context = context;
	}

	public static Dialog getDialog() {
		return dialog;
	}

	public static void setDialog(Dialog dialog) {
		ChatCtrl.dialog = dialog;
	}

	public static Chat getChat() {
		return chat;
	}

	public static XMPPConnection getXmppConnection() {
		return xmppConnection;
	}

	public static void setXmppConnection(XMPPConnection xmppConnection) {
		ChatCtrl.xmppConnection = xmppConnection;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	@Override
	public void onDestroy() {
		hasSubscriptionListener = false;
		super.onDestroy();
	}
	
	public IncomingXmppMessageQueue getMessageQueue() {
		// Created lazily here, though onCreate already assigns one.
		if (messageQueue == null) {
			messageQueue = new IncomingXmppMessageQueue();
		}
		return messageQueue;
	}

	public void setMessageQueue(IncomingXmppMessageQueue messageQueue) {
		this.messageQueue = messageQueue;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		// Captured before init so the configuration built there has a context; init is called with
		// this same context.
		creationApplicationContext =getApplicationContext();
		isServiceCreated = true;
		hand = new Handler();
		me = this;
		messageQueue = new IncomingXmppMessageQueue();
		revisionBlockingQueue = new RevisionBlockingQueue();
		// Connection errors during init are only logged in debug builds, so the service still
		// starts without a connection.
		try {
			init(creationApplicationContext);
		} catch (ConnectException e1) {
			if (Constant.DEBUG)
				Log.e("ChatCtrl", "onCreate init", e1);
		}

	}
	
	@Override
	public int onStartCommand(final Intent intent, int flags, int startId) {
		// START_NOT_STICKY means the system does not recreate the service after killing it unless
		// something starts it again.
		return START_NOT_STICKY;
	}

	// trackConnectionTimeout method is used for tracking if connection broken
	// after some time. The time depends on type of request.
	
	public void trackConnectionTimeout() {
		// Does nothing unless the context last passed to sendMessage is an Activity. On the UI
		// thread it posts the shared run callback after a delay chosen from waitingMsg's type:
		// PinSyncConnectionTimeout for PULL_DOWN_SYNCHRONIZATION; ActivationConnectionTimeout for
		// activation, recovery, full-data and get-all-user-data requests; ConnectionTimeout
		// otherwise; and zero when no message is waiting.
		if (!(context instanceof Activity)) {

			return;
		}
		((Activity) context).runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if (waitingMsg != null) {
					if (waitingMsg.getRequestType().equals(
							RequestType.PULL_DOWN_SYNCHRONIZATION)) {
						hand.postDelayed(run, Constant.PinSyncConnectionTimeout);
					} else if (waitingMsg.getRequestType().equals(
							RequestType.ACTIVATION)
							|| waitingMsg.getRequestType().equals(
									RequestType.RECOVERY_WITH_VERIFICATION_CODE)
							|| waitingMsg.getRequestType().equals(
									RequestType.RECOVERY_WITH_ANSWER)
							|| waitingMsg.getRequestType().equals(
									RequestType.ACTIVATION_EXISTING_USER)
							|| waitingMsg.getRequestType().equals(
									RequestType.GET_ALL_USER_DATA_HANDLER)
							|| waitingMsg.getRequestType().equals(
									RequestType.FULL_DATA_SYNCHRONIZATION)) {
						hand.postDelayed(run, Constant.ActivationConnectionTimeout);
					} else {
						hand.postDelayed(run, Constant.ConnectionTimeout);
					}
				} else {
					hand.postDelayed(run, 0);
				}
			}
		});
	}

	/**
	 * Fires when a tracked timeout elapses. It cancels any pending copy of itself, then asks
	 * setConnectionTimeout to run the timeout handling at once. Example: a
	 * PULL_DOWN_SYNCHRONIZATION request with no reply leads, after PinSyncConnectionTimeout, to
	 * SendHandleRequest with that request's packet id.
	 */
	Runnable run = new Runnable() {

		@Override
		public void run() {
			removeConnectionTimeout();
			setConnectionTimeout(0);
		}
	};

	// removeConnectionTimeout method is used for removing CallBack that was
	// set for
	// tracking if connection broken after some time.

	public void removeConnectionTimeout() {

		// Has the same Activity requirement as trackConnectionTimeout. Removal runs on the UI
		// thread, so it is ordered with the posts made there.
		if (!(context instanceof Activity)) {

			return;
		}
		((Activity) context).runOnUiThread(new Runnable() {

			@Override
			public void run() {
				hand.removeCallbacks(run);
			}
		});
	}

	// waitingMsg-is used for tracking type of latest message that was send to
	// server.it will be used for defining time of connection timeout.

	public WaitingMessageObject getWaitingMsg() {
		return waitingMsg;
	}

	public void setWaitingMsg(WaitingMessageObject waitingMsg) {
		this.waitingMsg = waitingMsg;
	}

	@Override
	public void onTaskRemoved(Intent rootIntent) {
		// Saves the engine key as Base64 in the custom shared preferences under K_BK, then tells
		// the wear device that a PIN must be entered; a failure of that call is printed and not
		// rethrown.
		if(Engine.getInstance().getBkey()!=null)
			new SPController(getApplicationContext(), "myCustomSharedPrefs").save(K_BK, new String(Base64.encode(Engine.getInstance().getBkey())));
		
		try {

			WearCtrl.getInstance().sentMessage(this, WearRequestType.ENTER_PIN_REQUIERED,"");
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		super.onTaskRemoved(rootIntent);
	}

	// sendMessage method is used for send XMPP message to server. The request
	// is stored in the request map and its id is used as packet id.
	public void sendMessage(Context context, MainRequest messages,
			RequestType requestType) {
		// Overwrites the static context, which later decides whether timeouts can be scheduled.
		this.context = context;
		
		Message message = new Message();

		// Store the request in the request map; the returned id identifies the request
                long requestId = DBController.writeRequestToMap(context, messages.getService(), messages.getService(), requestType);
                // The database id becomes both the request's id and the packet id, which is how a
                // reply or a timeout is matched back to its RequestType.
                messages.setRequestId(requestId);
                message.setPacketID(String.valueOf(requestId));
		message.setBody(messages.getJson());

		// Mirrors the delay choice in trackConnectionTimeout, but is only used when sending fails
		// with NotConnectedException.
		int timeOutDelay = Constant.ConnectionTimeout;// delay value in millisecond
														// before the timeout
														// is handled
		if (requestType.equals(RequestType.PULL_DOWN_SYNCHRONIZATION)) {

			timeOutDelay = Constant.PinSyncConnectionTimeout;
		} else if (requestType.equals(RequestType.ACTIVATION)
				|| requestType
						.equals(RequestType.RECOVERY_WITH_VERIFICATION_CODE)
				|| requestType.equals(RequestType.RECOVERY_WITH_ANSWER)
				|| requestType.equals(RequestType.ACTIVATION_EXISTING_USER)
				|| requestType.equals(RequestType.GET_ALL_USER_DATA_HANDLER)
				|| requestType.equals(RequestType.FULL_DATA_SYNCHRONIZATION)) {
			timeOutDelay = Constant.ActivationConnectionTimeout;
		}

		try {
			waitingMsg = new WaitingMessageObject(message, requestType);
			// Timeout tracking is armed before the connection checks, so even when xmppConnection
			// is null and the method returns, the timeout still fires for this request if context
			// is an Activity.
			trackConnectionTimeout();
			int counter = 0;
			if(xmppConnection==null)
				return;
			// Makes up to five rounds of connecting and logging in, one second apart. Login uses
			// the signer's client ID when one exists; otherwise it uses empty credentials, and
			// only if no certificate is stored. Available presence is then sent. An
			// IllegalThreadStateException from connect is ignored.
			while (!xmppConnection.isConnected()
					|| !xmppConnection.isAuthenticated()) {
				if (counter >= 5) {
					
					break;
				}
				getInstance().setWaitingMsg(waitingMsg);
					try {
						
						
						if(!xmppConnection.isConnected())
							try
							{
								xmppConnection.connect();
							}
							catch(IllegalThreadStateException e)
							{
								
							}
						if (xmppConnection.isConnected() && !xmppConnection.isAuthenticated()){
							if(CertificateSigner.getInstance().getClientID()!=null)
								xmppConnection.login("", "",
										CertificateSigner.getInstance().getClientID());
							else  if(!CertificateSigner.getInstance().isCertificateStored(context))
								xmppConnection.login("", "","");
						  Presence permence=new Presence(Presence.Type.available);
						  xmppConnection.sendPacket(permence);
						}
					} catch (SmackException | IOException | XMPPException e) {

						e.printStackTrace();
					}
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						
						e.printStackTrace();
					}

				counter++;
			}
			// The message is sent only when the connection was already connected and authenticated
			// on entry, so the loop never ran; otherwise it is not sent here and the armed timeout
			// handles the request.
			if (counter == 0 && chat != null) {
				chat.sendMessage(message);
			}

		} catch (SmackException.NotConnectedException  e) {
			waitingMsg = new WaitingMessageObject(message, requestType);
			// A failed send of a PIN_SYNCHRONIZATION request is handled at once with no message
			// body; other types wait timeOutDelay before being handled.
			if (requestType.equals(RequestType.PIN_SYNCHRONIZATION)) {
				SendHandleRequest(context, requestId, null);
			} else {
				setConnectionTimeout(timeOutDelay);
			}
		}

	}
	
	
	/**
	 * Requests other than certificate signing and initialization are not sent over an anonymous
	 * connection: it is disconnected and the method returns. Otherwise the same five-round
	 * reconnect runs, with 100 ms pauses and no presence, and the JSON is sent through getChat
	 * whether or not the loop reached an authenticated state.
	 */
	public void sendMessage(MainRequest messages) {
		if(!messages.getService().equals(XmppRequests.CERTIFICATE_SIGNER.getService()) && !messages.getService().equals(XmppRequests.INITIALIZER.getService()))
		{
			if(xmppConnection != null && xmppConnection.isAnonymous() && xmppConnection.isConnected()){
				try {
					xmppConnection.disconnect(new Presence(Presence.Type.unavailable));
					
				} catch (SmackException.NotConnectedException e) {					
					e.printStackTrace();
				}
				return;
			}
		}
		try {
			int counter = 0;
			if(xmppConnection==null)
				return;
			while (!xmppConnection.isConnected()
					|| !xmppConnection.isAuthenticated()) {
				if (counter >= 5) {
					
					break;
				}
				try {
					
					
					if(!xmppConnection.isConnected())
						try
						{
							xmppConnection.connect();
						}
						catch(IllegalThreadStateException e)
						{
							
						}
					if (xmppConnection.isConnected() && !xmppConnection.isAuthenticated()){
						if(CertificateSigner.getInstance().getClientID()!=null)
							xmppConnection.login("", "",
									CertificateSigner.getInstance().getClientID());
						else  if(!CertificateSigner.getInstance().isCertificateStored(context))
							xmppConnection.login("", "","");
					}
				} catch (SmackException | IOException | XMPPException e) {

					e.printStackTrace();
				}
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					
					e.printStackTrace();
				}

				counter++;
			}
			getChat().sendMessage(messages.getJson());
			

		} catch (SmackException.NotConnectedException  e) {
			e.printStackTrace();
		} catch (XMPPException e) {
			e.printStackTrace();
		}

		
	}

	// method SendHandleRequest passes the response to the revision queue thread;
	// if requestID is absent it reads the request id from the message.
	protected void SendHandleRequest(Context context, Long requestId,
			String receivedMessage) {
		// An explicit requestId wins; otherwise the id is parsed from the received JSON. Unknown
		// ids or types are dropped, but waitingMsg is cleared in every case, so a later timeout
		// finds no waiting message.
		Long messageID = requestId;
		if (messageID == null) {
			messageID = getMessageID(receivedMessage);
		}
		if (messageID != null) {
			RequestType requestType = getRequestTypeByRequestMessageID(messageID);
			if (requestType != null) {
				// Data synchronization replies are bound to the service's application context
				// rather than the caller's. Each call starts a new thread running the shared
				// queue.
				if (requestType.equals(RequestType.DATA_SYNCHRONIZATION)) {
					RevisionBlocingQueueHolder holder = new RevisionBlocingQueueHolder(
							getInstance().getApplicationContext(),
							receivedMessage, requestType);
					revisionBlockingQueue.put(holder);
					new Thread(revisionBlockingQueue).start();
				} else {
					RevisionBlocingQueueHolder holder = new RevisionBlocingQueueHolder(
							context, receivedMessage, requestType);
					revisionBlockingQueue.put(holder);
					new Thread(revisionBlockingQueue).start();
				}
			}
		}
		waitingMsg = null;
	}

	/**
	 * Returns the requestId long from the JSON, or null when the text cannot be parsed as a JSON
	 * object or lacks a numeric requestId.
	 */
	protected Long getMessageID(String json) {
		try {

			JSONObject jsonObj = new JSONObject(json);
			return jsonObj.getLong("requestId");

		} catch (JSONException e) {

			e.printStackTrace();
		}
		return null;
	}

	protected RequestType getRequestTypeByRequestMessageID(Long messageID) {
		return DBController.getRequestTypeFromRequestMap(getApplicationContext(),
				messageID);
	}
	
	public void dismiss() {
		// The loop body nulls xmppConnection, so it runs at most once. Listeners are removed
		// before disconnecting with unavailable presence, and the chat is closed even when there
		// was no live connection.
		while (xmppConnection != null
				&& xmppConnection
						.isConnected()) {
			try {
				if (chat != null && config != null)
					chat.removeMessageListener(config
							.xmppMessageListener(context));
				if (config != null)
					xmppConnection.removeConnectionListener(config
							.xmppConnectionListener());
				xmppConnection.disconnect(new Presence(Presence.Type.unavailable));
			
			} catch (SmackException.NotConnectedException e) {
				
				e.printStackTrace();
			}
			config = null;
			xmppConnection = null;
		}
		if (chat != null)
			chat.close();
		chat = null;
		chatMngr = null;

	}

	public Connection getConn() {
		return conn;
	}

	public void setConn(Connection conn) {
		this.conn = conn;
	}

	private Connection conn;

	// method hideDialog hides the dialog.
	public void hideDialog() {
		if (dialog != null)
			dialog.dismiss();
	}

	// setConnectionTimeout method is used for tracking if new Handle request is
	// send to
	// revisionBlockingQueue  thread after some time (int timeToWait).

	public void setConnectionTimeout(final int timeToWait) {

		// Needs an Activity context, as the other timeout methods do. After timeToWait
		// milliseconds, a waiting message is handled by its packet id; with none waiting, a holder
		// with a null message and type is queued instead, still on a new thread.
		if (!(context instanceof Activity)) {

			return;
		}
		((Activity) context).runOnUiThread(new Runnable() {

			@Override
			public void run() {
				Handler hand = new Handler();
				hand.postDelayed(new Runnable() {

					@Override
					public void run() {
						if (waitingMsg != null) {
							// Packet ids hold the decimal request ids set in sendMessage, so
							// parsing them back as a Long recovers the request-map key.
							Long requestId = Long.valueOf(waitingMsg.getMessage().getPacketID());
							SendHandleRequest(context, requestId,
									null);
						} else {
							RevisionBlocingQueueHolder holder = new RevisionBlocingQueueHolder(
									context, null, null);
							revisionBlockingQueue.put(holder);
							new Thread(revisionBlockingQueue).start();
						}
					}
				}, timeToWait);
			}
		});
	}
}
