/*
 * Builds a Smack XMPP TCP connection secured by a TLS context that carries a client key manager
 * and a custom trust manager, and keeps it connected and logged in. The constructor copies host,
 * chat user and certificate mode from Android resources into fields, two of them static, so it
 * must run before xmppConnection for those values to apply. xmppConnection configures TLS,
 * connects and logs in; if that throws, a background thread retries every ping interval until the
 * connection is up. The connection listener remembers the connection once connected, reconnects
 * after a close, and on authentication hands the connection to ChatCtrl, resends any pending
 * message and subscribes. xmppMessageListener picks the signing listener for a device with no
 * certificate or CSR, and the regular listener otherwise.
 */
package com.fenvedex.saaspass.xmpp;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.rennora.fenvedex.client.eventbased.FenveDexService;
import com.fenvedex.saaspass.R;
import com.fenvedex.saaspass.controlers.CertificateSigner;
import com.fenvedex.saaspass.enums.RequestType;
import com.fenvedex.saaspass.util.Constant;

import java.io.IOException;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;

import javax.net.ssl.KeyManager;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;

import org.apache.harmony.javax.security.auth.callback.CallbackHandler;
import org.jivesoftware.smack.Chat;
import org.jivesoftware.smack.ChatManager;
import org.jivesoftware.smack.ChatManagerListener;
import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.ConnectionListener;
import org.jivesoftware.smack.MessageListener;
import org.jivesoftware.smack.SASLAuthentication;
import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smackx.ping.PingManager;
import org.jivesoftware.smackx.pubsub.PubSubManager;

public class XmppConnectionConfiguration {
    /**
     * Converts pingInterval from seconds to milliseconds for Thread.sleep, so 10 * 1000 gives
     * 10000 ms between retries.
     */
    private final static int THOUSAND = 1000;
    /**
     * Static, so each constructor call overwrites it for every instance and for any code reading
     * saaspassChatUser.
     */
    private static String hostname = "xmpp.messaging.example";
    public static String saaspassChatUser = "chat@messaging.example";
    private final Integer port = 5222;
    /**
     * Passed to both the trust manager and the key manager, so both load the same certificate set.
     */
    private boolean isProductionCertificate = true;
    /**
     * Seconds; serves as the Smack default ping interval and as the pause between background
     * retries.
     */
    private final Integer pingInterval = 10;

    public XmppConnectionConfiguration(Context context) {
        hostname = context.getString(R.string.xmpp_host);
        saaspassChatUser = context.getString(R.string.xmpp_username);
        isProductionCertificate = context.getResources().getBoolean(R.bool.is_production_certificate);
    }

    public XMPPConnection xmppConnection(final Context context, CallbackHandler callbackHandler) {
        if (Constant.DEBUG)
            Log.w("XMPP", String.format("Creating XMPP connection to [%s:%d]", hostname, port));

        // The setter is static, so it sets the default for every connection, not only the one
        // built here.
        PingManager.setDefaultPingInterval(pingInterval);

        // Enables SASL EXTERNAL so the server can identify the client by its TLS certificate,
        // which is why the login calls below pass empty username and password.
        SASLAuthentication.supportSASLMechanism("EXTERNAL");
        ConnectionConfiguration connectionConfiguration = new ConnectionConfiguration(hostname, port);
        connectionConfiguration.setCallbackHandler(callbackHandler);
        connectionConfiguration.setReconnectionAllowed(true);
        if (Constant.DEBUG)
            connectionConfiguration.setDebuggerEnabled(true);
        // Each array stays null if its constructor throws; SSLContext.init then searches the
        // installed providers for a default manager of that kind.
        KeyManager[] keyManager = null;
        TrustManager[] trustManager = null;
        try {
            trustManager = new TrustManager[]{new SaasPassX509TrustManager(context, isProductionCertificate)};
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            keyManager = new KeyManager[]{new SaaSPassX509KeyManager(context, isProductionCertificate)};
        } catch (Exception e) {
            e.printStackTrace();
        }

        // On either failure the error is logged only in debug builds, and the configuration is
        // left without the custom SSL context.
        try {
            SSLContext sc = SSLContext.getInstance("TLS");
            sc.init(keyManager, trustManager, null);
            connectionConfiguration.setCustomSSLContext(sc);
        } catch (NoSuchAlgorithmException e) {
            if (Constant.DEBUG)
                Log.e("XMPP", "Cannot create SSLContext instance", e);
        } catch (KeyManagementException e) {
            if (Constant.DEBUG)
                Log.e("XMPP", "Cannot initialize SSLContext instance", e);
        }

        final XMPPConnection xmppConnection = new XMPPTCPConnection(connectionConfiguration);

        // Added before connect so the listener's connected callback captures the connection that
        // its reconnect handlers later use.
        xmppConnection.addConnectionListener(xmppConnectionListener());

        try {
            try {
                xmppConnection.connect();
            } catch (IllegalThreadStateException i) {
                // connection attempt already in progress
            }
            // The client ID, when known, becomes the login resource; with no client ID, login uses
            // an empty resource only if no certificate is stored, and if a certificate is stored
            // no login happens here.
            if (CertificateSigner.getInstance().getClientID() != null) {
                xmppConnection.login("", "", CertificateSigner.getInstance().getClientID());
            } else {
                if (!CertificateSigner.getInstance().isCertificateStored(context)) {
                    xmppConnection.login("", "", "");
                }

            }

        } catch (XMPPException | SmackException | IOException e) {
            if (Constant.DEBUG)
                Log.e("XMPP", "Cannot connect to XMPP server", e);
            e.printStackTrace();
            // keep retrying in the background until the connection is up
            Thread xmppConnThread = new Thread(new Runnable() {
                public void run() {
                    // Loops while the connection is down, or while it is unauthenticated and one
                    // of the two login branches would apply; e.g. with no client ID and a stored
                    // certificate only the connected state is checked, so it exits once connected.
                    while (true) {
                        if (!xmppConnection.isConnected() || (!xmppConnection.isAuthenticated()
                                && (CertificateSigner.getInstance().getClientID() != null
                                || !CertificateSigner.getInstance().isCertificateStored(context)))) {
                            try {
                                // Sleeps before each attempt, so the first retry starts about 10
                                // seconds after the failure.
                                Thread.sleep(pingInterval * THOUSAND);
                                try {
                                    if (!xmppConnection.isConnected())
                                        xmppConnection.connect();
                                } catch (IllegalThreadStateException i) {
                                    // connection attempt already in progress
                                }
                                // Same resource choice as the first attempt, repeated because the
                                // client ID may be set while retrying.
                                if (CertificateSigner.getInstance().getClientID() != null) {
                                    xmppConnection.login("", "", CertificateSigner.getInstance().getClientID());
                                } else {
                                    if (!CertificateSigner.getInstance().isCertificateStored(context)) {
                                        xmppConnection.login("", "", "");
                                    }

                                }
                            } catch (XMPPException | SmackException | IOException | InterruptedException e) {
                                Log.w("XMPP", "Cannot create SSLContext instance");
                                e.printStackTrace();
                            }
                        } else {
                            break;
                        }
                    }
                }
            });
            xmppConnThread.start();
        }

        // Returned at once even while the retry thread is still working, so callers may receive a
        // connection that is not yet connected or authenticated.
        return xmppConnection;

    }

    /**
     * ChatManager.getInstanceFor returns one manager per connection, so calling this twice on a
     * connection adds a second listener to the same manager.
     */
    public ChatManager xmppChatManager(XMPPConnection xmppConnection) {
        Log.w("XMPP", "Creating XMPP chat manager");
        ChatManager chatManager = ChatManager.getInstanceFor(xmppConnection);
        chatManager.addChatListener(xmppChatManagerListener());
        return chatManager;
    }

    public ChatManagerListener xmppChatManagerListener() {
        Log.w("XMPP", "Creating XMPP chat manager listener");
        return new ChatManagerListener() {
            @Override
            public void chatCreated(Chat chat, boolean createdLocally) {

            }
        };
    }

    /**
     * Returns null while FenveDexService has no instance. The signer listener is chosen only when
     * getCsr(context) and getCsr() are both null and no certificate is stored, meaning the device
     * has not been signed yet.
     */
    public MessageListener xmppMessageListener(Context context) {
        Log.w("XMPP", "Creating XMPP message listener");
        String certificate = CertificateSigner.getInstance().getCsr(context);
        String csr = CertificateSigner.getInstance().getCsr();
        if (FenveDexService.getInstance(context) == null) {
            return null;
        }

        if (certificate == null && csr == null) {
            if (!CertificateSigner.getInstance().isCertificateStored(context)) {
                return new XmppSignerMessageListener();
            }
            return new XMPPMessageListener();
        } else {
            return new XMPPMessageListener();
        }

    }

    /**
     * Each returned listener holds its own connection reference, so reconnectingIn and
     * connectionClosed rely on connected having fired on that same listener first.
     */
    public ConnectionListener xmppConnectionListener() {
        Log.w("XMPP", "Creating XMPP connection listener");
        return new ConnectionListener() {
            XMPPConnection xmppConnection;

            @Override
            public void reconnectingIn(int seconds) {
                try {
                    final ConnectivityManager cm = (ConnectivityManager) ChatCtrl.getContext().getSystemService(
                            Context.CONNECTIVITY_SERVICE);
                    final NetworkInfo network = cm.getActiveNetworkInfo();
                    // Forces a reconnect only with an active or connecting network and more than 4
                    // seconds left on Smack's countdown; e.g. reconnectingIn(10) on Wi-Fi connects
                    // now, while reconnectingIn(3) leaves it to Smack.
                    boolean connected = network != null && network.isConnectedOrConnecting();
                    if (connected) {
                        if (seconds > 4) {
                            try {
                                xmppConnection.connect();
                            } catch (SmackException | IOException | XMPPException | IllegalThreadStateException e) {
                                if (Constant.DEBUG)
                                    Log.e("XMPP", "Connection failed", e);
                            }
                        }
                    }
                } catch (Exception e) {
                    if (Constant.DEBUG)
                        Log.e("XMPP", "Recoonection in", e);
                }
            }

            @Override
            public void reconnectionSuccessful() {

            }

            @Override
            public void reconnectionFailed(Exception e) {

            }

            @Override
            public void connectionClosedOnError(Exception e) {
                if (Constant.DEBUG)
                    Log.e("connectionClosedOnError", "connectionClosedOnError", e);
            }

            @Override
            public void connectionClosed() {
                Log.e("XMPP", "connectionClosed");
                try {
                    // connectionClosed fires on a normal disconnect too, so even a deliberate
                    // close is followed by a reconnect attempt.
                    xmppConnection.connect();
                } catch (SmackException | IOException | XMPPException | IllegalThreadStateException e) {
                    if (Constant.DEBUG)
                        Log.e("XMPP", "Cannot reconnect", e);
                }
            }

            @Override
            public void connected(XMPPConnection xmppConnection) {
                this.xmppConnection = xmppConnection;
            }

            @Override
            public void authenticated(XMPPConnection xmppConnection) {
                // Stored first so the rest of the app reaches the authenticated connection before
                // the pending message is resent.
                ChatCtrl.setXmppConnection(xmppConnection);
                WaitingMessageObject waitingMsg = ChatCtrl.getInstance().getWaitingMsg();
                if (waitingMsg != null) {
                    ChatCtrl.getInstance().setWaitingMsg(waitingMsg);
                    try {
                        if (ChatCtrl.getChat() != null) {
                            ChatCtrl.getChat().sendMessage(waitingMsg.getMessage());
                            // Cleared only after a successful send; if there is no chat yet the
                            // message stays pending for the next authentication.
                            ChatCtrl.getInstance().setWaitingMsg(null);
                        }

                    } catch (SmackException.NotConnectedException e) {
                        // When sending fails because the link dropped, a PIN synchronization
                        // request is passed to SendHandleRequest under its packet ID, and any
                        // other request is queued again with a connection timeout.
                        if (waitingMsg.getRequestType().equals(RequestType.PIN_SYNCHRONIZATION)) {
                            // Parses the packet ID as a long, so this path expects a numeric
                            // packet ID; Long.valueOf throws NumberFormatException otherwise, and
                            // it is not caught here.
                            Long requestId_long = Long.valueOf(waitingMsg.getMessage().getPacketID());
                            ChatCtrl.getInstance().SendHandleRequest(ChatCtrl.getContext(), requestId_long, null);
                        } else {
                            ChatCtrl.getInstance().setWaitingMsg(new WaitingMessageObject(waitingMsg.getMessage(),
                                    waitingMsg.getRequestType()));
                            ChatCtrl.getInstance().setConnectionTimeout(Constant.ConnectionTimeout);
                        }
                    }

                }
                try {
                    // Subscribes with the FenveDexService username. Any failure is only printed
                    // and does not affect authentication.
                    ChatCtrl.getSubscriber().subscribe(
                            (XMPPTCPConnection) ChatCtrl.getXmppConnection(),
                            new String(FenveDexService.getInstance(
                                    ChatCtrl.getInstance().getApplicationContext()).getUsername()));
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        };
    }

    public PubSubManager subscribeToNode(XMPPConnection conn, String node) throws SmackException.NoResponseException,
            XMPPException.XMPPErrorException, SmackException.NotConnectedException {
        return null;

    }

}
