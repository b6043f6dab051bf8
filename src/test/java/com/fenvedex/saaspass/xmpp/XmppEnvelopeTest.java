/*
 * Tests the request envelope and the routing of answers without a network. ChatCtrl's connection
 * is swapped for LoggedInConnection, which drops what it sends, so a request made through
 * Connection stays readable as ChatCtrl's waiting message. Answers are handed straight to an
 * XMPPMessageListener, which has to route them by requestId to the activity that made the request.
 * The activity queues what it gets, so the test can wait for it across threads.
 */
package com.fenvedex.saaspass.xmpp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.fenvedex.saaspass.controlers.CertificateSigner;
import com.fenvedex.saaspass.controlers.Connection;
import com.fenvedex.saaspass.enums.RequestType;
import com.fenvedex.saaspass.interfaces.XmppResponseListener;
import com.fenvedex.saaspass.model.xmpp.requests.PasswordRetriever;
import com.fenvedex.saaspass.model.xmpp.responses.MainResponse;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * A request as Connection.callPost puts it on the chat, and the backend's answer coming back
 * through the chat listener to the handler of the request it names by requestId.
 */
@RunWith(RobolectricTestRunner.class)
public class XmppEnvelopeTest {

    private ListenerActivity activity;
    // the chat's own connection: its ChatManager holds it weakly, so it must not be collected; ChatCtrl
    // keeps its chat across the test methods, so the connection is the one the first set-up made
    private static XMPPConnection chatConnection;

    @Before
    public void setUp() {
        // Creating the service sets up ChatCtrl and its connection before the swap below.
        Robolectric.buildService(ChatCtrl.class).create();
        // On later set-ups ChatCtrl already holds a LoggedInConnection, so this check keeps the
        // connection saved by the first set-up from being overwritten.
        if (!(ChatCtrl.getXmppConnection() instanceof LoggedInConnection)) {
            chatConnection = ChatCtrl.getXmppConnection();
        }
        ChatCtrl.setXmppConnection(new LoggedInConnection());
        // A fixed client id, which the first test expects back as auth.clientId.
        CertificateSigner.getInstance().setClientID("client-42");
        activity = Robolectric.buildActivity(ListenerActivity.class).create().get();
    }

    @Test
    public void callPostSendsEnvelopeWithServiceAuthDataAndDevice() throws Exception {
        Message sent = sendPasswordRequest("acc-7");

        JSONObject json = new JSONObject(sent.getBody());
        assertEquals("serviceAccountPasswordRetriever", json.getString("service"));
        assertEquals("client-42", json.getJSONObject("auth").getString("clientId"));
        assertEquals("acc-7", json.getJSONObject("data").getString("serviceAccountId"));
        JSONObject device = json.getJSONObject("device");
        assertTrue(device.has("language") && device.has("spVersion") && device.has("dateTime"));
        // the request map id is both the envelope's requestId and the packet id
        assertEquals(sent.getPacketID(), String.valueOf(json.getLong("requestId")));
    }

    @Test
    public void answerReachesHandlerOfItsRequestAndUnknownIdIsDropped() throws Exception {
        // The request has to be sent first so that its id is known; the answer is then matched by
        // that id.
        long requestId = Long.parseLong(sendPasswordRequest("acc-7").getPacketID());

        XMPPMessageListener listener = new XMPPMessageListener();
        // An answer for an id 1000 past the real one has no handler and must produce nothing,
        // which the empty poll at the end checks.
        listener.processMessage(null, answer(requestId + 1000, "not-mine"));
        listener.processMessage(null, answer(requestId, "s3cret"));

        // poll waits up to 10 s because the answer may be delivered on another thread; null means
        // none arrived.
        MainResponse response = activity.responses.poll(10, TimeUnit.SECONDS);
        assertNotNull(response);
        assertTrue(response.getResult().isSuccess());
        assertEquals("s3cret", ((PasswordRetriever.Response) response.getData()).getPassword());
        // Anything arriving within half a second would mean the answer for the unknown id reached
        // the activity too.
        assertNull(activity.responses.poll(500, TimeUnit.MILLISECONDS));
    }

    private Message sendPasswordRequest(String accountId) {
        // doInBackground is called directly on this thread, so the message is already waiting in
        // ChatCtrl when it returns.
        Connection connection = new Connection(activity);
        connection.setAccountId(accountId);
        connection.doInBackground(RequestType.SERVICE_ACCOUNTPASSWORD_RETRIEVER.name());
        return ChatCtrl.getInstance().getWaitingMsg().getMessage();
    }

    /**
     * The body is built by concatenation, so the password must hold no quote or backslash for the
     * JSON to stay valid.
     */
    private static Message answer(long requestId, String password) {
        Message message = new Message();
        message.setBody("{\"service\":\"serviceAccountPasswordRetriever\",\"requestId\":" + requestId
                + ",\"result\":{\"success\":true},\"data\":{\"password\":\"" + password + "\"}}");
        return message;
    }

    public static class ListenerActivity extends Activity implements XmppResponseListener {
        /**
         * A blocking queue because answers may arrive off the test thread.
         */
        final BlockingQueue<MainResponse> responses = new LinkedBlockingQueue<>();

        @Override
        public void onXmppMessageReceived(String from, MainResponse xmppMessage) {
            responses.add(xmppMessage);
        }
    }

    /** A connection that is up and logged in, so ChatCtrl sends at once and no network is used. */
    static class LoggedInConnection extends XMPPConnection {
        LoggedInConnection() {
            // The address and port only satisfy the constructor; connectInternal does nothing, so
            // nothing is ever dialled.
            super(new ConnectionConfiguration("127.0.0.1", 5222));
        }

        /**
         * The user part matches the client id set in setUp.
         */
        @Override public String getUser() { return "client-42@127.0.0.1/client-42"; }
        @Override public String getConnectionID() { return "test"; }
        @Override public boolean isConnected() { return true; }
        @Override public boolean isAuthenticated() { return true; }
        @Override public boolean isAnonymous() { return false; }
        @Override public boolean isSecureConnection() { return false; }
        /**
         * Sent packets are dropped; the test reads them from ChatCtrl instead.
         */
        @Override protected void sendPacketInternal(Packet packet) { }
        @Override public boolean isUsingCompression() { return false; }
        @Override protected void connectInternal() { }
        @Override public void login(String username, String password, String resource) { }
        @Override public void loginAnonymously() { }
        @Override protected void shutdown() { }
    }
}
