/*
 * Manages this client's pubsub subscriptions on the notification service. subscribe() creates the
 * PubSubManager and registers parsers for the two notification namespaces. Then, for four nodes
 * (the client node passed in, ANDROID, the authenticators node and the application list node), it
 * makes sure a live subscription exists, attaches the matching ChatCtrl listener where one is used
 * and processes the newest stored item. checkNodes() later re-reads the newest item of each node
 * without subscribing, and returns at once until subscribe() has set pubSubManager. The
 * application list node is limited to once a day through a time kept in shared preferences.
 */
package com.fenvedex.saaspass.xmpp;

import android.app.AlarmManager;
import android.content.Context;
import android.util.Log;

import com.rennora.fenvedex.client.eventbased.FenveDexService;
import com.fenvedex.saaspass.controlers.Engine;
import com.fenvedex.saaspass.controlers.SPController;

import java.util.Calendar;
import java.util.List;

import org.jivesoftware.smack.SmackException.NoResponseException;
import org.jivesoftware.smack.SmackException.NotConnectedException;
import org.jivesoftware.smack.XMPPException.XMPPErrorException;
import org.jivesoftware.smack.provider.ProviderManager;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smackx.pubsub.LeafNode;
import org.jivesoftware.smackx.pubsub.PayloadItem;
import org.jivesoftware.smackx.pubsub.PubSubManager;
import org.jivesoftware.smackx.pubsub.Subscription;

public class Subscriber {
	/**
	 * Preference key holding the millisecond time the application list node was last handled.
	 * checkNode4 and subscribeToNode4 both read or write it.
	 */
	private static final String SP_LAST_TIME_CHECKED_APPLICATIONS = "com.fenvedex.saaspass.xmpp.SP_LAST_TIME_CHECKED_APPLICATIONS";
	private static final String SP_LAST_TIME_CHECKED_PREMIUM_VARS = "com.fenvedex.saaspass.xmpp.SP_LAST_TIME_CHECKED_PREMIUM_VARS";
	public static final String TAG = "PUBSUB";
	public static final String CHANEL_APPLICATIONLIST = "APPLICATIONLIST";
	public static final String CHANEL_AUTHENTICATORS = "AUTHENTICATORS_V3_MOBILE";
	public static final String CHANEL_LOCATIONS = "LOCATIONS";
	private static final String XMPP_DOMAIN = "notify.example";
	private static final String PUBSUB_XMPP_SERVICE = "pubsub." + XMPP_DOMAIN;

	/**
	 * Set only by subscribe(), and checkNodes does nothing while it is null, so subscribe must run
	 * first on a connection.
	 */
	private PubSubManager pubSubManager;

	/**
	 * Removes the entries stored under the application list and authenticators channel names from
	 * the same preferences file the daily limit uses.
	 */
	public static final void clearPubsubNodeUpdateTimeLimitation(Context cont) {
		SPController controller = new SPController(cont, "myCustomSharedPrefs");
		controller.remove(CHANEL_APPLICATIONLIST);
		controller.remove(CHANEL_AUTHENTICATORS);
	}

	/**
	 * Checks the subscribed nodes for their last published item.
	 * 
	 * @param connection
	 * @throws Exception
	 */
	public void checkNodes(XMPPTCPConnection connection, String node2) throws Exception {
		String username = new String(FenveDexService.getInstance(ChatCtrl.getInstance().getApplicationContext()).getUsername());
		// Returns without work if the connection is down, the node name is null or empty, any
		// ChatCtrl listener or the subscriber is missing, or pubSubManager has not been created
		// yet.
		if (!connection.isConnected() || node2 == null || ChatCtrl.getClientEventListener() == null
				|| ChatCtrl.getAuthenticatorsListener() == null
				|| ChatCtrl.getUpdateListener() == null
				|| ChatCtrl.getSubscriber() == null || node2.length() == 0 || pubSubManager == null) {
			return;
		}
		// This JID is compared with each subscription entry's JID in isSubscribed.
		String myJid = connection.getUser();
		if (myJid == null || !connection.isConnected()) {
			return;
		}
		// Nodes are checked in a fixed order, and an exception from one stops the remaining
		// checks, unlike subscribe(), which catches each node separately.
		checkNode1(myJid, node2);
		
		String node3 = "ANDROID";
		checkNode2(myJid, node3);
		
		String node4 = CHANEL_AUTHENTICATORS;
		checkNode3(myJid, node4);
		
		String node5 = CHANEL_APPLICATIONLIST;
		checkNode4(myJid, node5, SP_LAST_TIME_CHECKED_APPLICATIONS);
		
	}

	/**
	 * Handles the newest item only when this JID already holds a subscribed entry, and never
	 * subscribes.
	 */
	private void checkNode1(String myJid, String node2) throws NoResponseException, XMPPErrorException,
			NotConnectedException, InterruptedException {
		LeafNode node = (LeafNode) pubSubManager.getNode(node2);
		if (isSubscribed(myJid, node)) {
			List<PayloadItem<NotificationExtension>> p = node.getItems(1);
			if (p.size() > 0) {// always only 1 if any
				SubsciberClientListener.handleItems(p.get(0));
			}
		}
	}

	private void checkNode2(String myJid, String node3) throws NoResponseException, XMPPErrorException,
			NotConnectedException, InterruptedException {
		LeafNode node = (LeafNode) pubSubManager.getNode(node3);
		if (isSubscribed(myJid, node)) {
			List<PayloadItem<NotificationExtension>> p = node.getItems(1);
			if (p.size() > 0) {// always only 1 if any
				GenericNotificationListener.handleItem((PayloadItem) p.get(0), node3);
			}
		}
	}

	private void checkNode3(String myJid, String node4) throws NoResponseException, XMPPErrorException,
			NotConnectedException, InterruptedException {
		LeafNode node = (LeafNode) pubSubManager.getNode(node4);
		if (isSubscribed(myJid, node)) {
			List<PayloadItem<NotificationExtension>> p = node.getItems(1);
			if (p.size() > 0 && ChatCtrl.getInstance() != null) {
				GenericNotificationListener.handleItem((PayloadItem) p.get(0), node4);
			}
		}
	}

	private void checkNode4(String myJid, String nodeName, String sharedPrefsKey) throws NoResponseException, XMPPErrorException,
			NotConnectedException, InterruptedException {
		LeafNode node = (LeafNode) pubSubManager.getNode(nodeName);
		if (isSubscribed(myJid, node)) {
			List<PayloadItem<NotificationExtension>> p = node.getItems(1);
			if (p.size() > 0 && ChatCtrl.getInstance() != null) {
				SPController controller = new SPController(ChatCtrl.getInstance().getApplicationContext(), "myCustomSharedPrefs");
	        	long lastTimeChecked = controller.getValue(sharedPrefsKey, -1l);
	        	// Example: with a time saved at T and a check at T plus one hour (3,600,000 ms),
	        	// the gap is below AlarmManager.INTERVAL_DAY (86,400,000 ms), so the item is
	        	// skipped. A value of -1 means no time was saved yet, and it always passes.
	        	if (lastTimeChecked == -1l || Calendar.getInstance().getTimeInMillis() - lastTimeChecked > AlarmManager.INTERVAL_DAY) {
	            	// The time is saved before the item is handled, so a failure during handling
	            	// still counts as that day's check.
	            	controller.save(sharedPrefsKey, Calendar.getInstance().getTimeInMillis());
	        		GenericNotificationListener.handleItem((PayloadItem) p.get(0), nodeName);
	        	}
			}
		}
	}
	
	// ////////////////////////////////////////////////////////////////

	/**
	 * Subscribes once to the client node, the ANDROID node, the authenticators
	 * node and the application list node.
	 * 
	 * @param connection
	 * @throws Exception
	 */
	public void subscribe(XMPPTCPConnection connection, String node2) throws Exception {
		String username = new String(FenveDexService.getInstance(ChatCtrl.getInstance().getApplicationContext()).getUsername());
		if (!connection.isConnected() || node2 == null || ChatCtrl.getClientEventListener() == null
				|| ChatCtrl.getAuthenticatorsListener() == null
				|| ChatCtrl.getUpdateListener() == null
				|| ChatCtrl.getSubscriber() == null) {
			return;
		}
		if (node2.length() == 0) {
			return;
		}
		// Falls back to the application context so handlers that read ChatCtrl.getContext() have
		// one.
		if(ChatCtrl.getContext() == null){
			ChatCtrl.setContext(ChatCtrl.getInstance().getApplicationContext());
		}
		String myJid = connection.getUser();
		pubSubManager = new PubSubManager(connection, PUBSUB_XMPP_SERVICE);
		// The providers are registered before any item is fetched, so payloads in these two
		// namespaces parse into the notification types used below.
		ProviderManager.addExtensionProvider("notification", "http://www.saaspass.com/notifications",
				new NotificationPacketExtensionProvider());
		ProviderManager.addExtensionProvider("notification", "http://www.saaspass.com/generic-notifications",
				new GenericNotificationPacketExtensionProvider());
		// Subscribing needs an authenticated session. Before that, the manager and providers are
		// set up but no node is touched.
		if (myJid == null || !connection.isConnected()
				|| !connection.isAuthenticated()) {
			return;
		}
		// Each node has its own try block, so a failure on one node is swallowed and the next node
		// is still tried.
		try {
			subscribeToNode(myJid, node2);
		} catch (Exception e) {
		}

		String node3 = "ANDROID";
		try {
			subscribeToNode2(myJid, node3);
		} catch (Exception e) {
		}

		String node5 = CHANEL_AUTHENTICATORS;
		try {
			subscribeToNode3(myJid, node5);// AUTHENTICATORS
		} catch (Exception e) {
		}
		String node9 = CHANEL_APPLICATIONLIST;
		try {
			subscribeToNode4(myJid, node9, SP_LAST_TIME_CHECKED_APPLICATIONS);// APPLICATIONLIST
		} catch (Exception e) {
		}
	}

	/**
	 * Polls the node's subscriptions until an entry for myJid is in state subscribed. Other
	 * entries for myJid are unsubscribed along the way. While the list is non-empty, no such
	 * entry has been seen and an entry was unsubscribed in this pass, it fetches again. Otherwise
	 * it returns false.
	 */
	private boolean isSubscribed(String myJid, LeafNode nodeForTest) throws NoResponseException, XMPPErrorException,
			NotConnectedException, InterruptedException {
		List<Subscription> subscriptionsList = nodeForTest.getSubscriptions();
		boolean currentlySubscribed = false;

		while (subscriptionsList.size() > 0) {
			boolean removedAny = false;
			for (Subscription currentSubscription : subscriptionsList) {
				Log.i(TAG, String.format("Currently subscribed [%s]", currentSubscription.toString()));

				String subscribedJId = currentSubscription.getJid();

				if (myJid.equals(subscribedJId)) {
					if (currentSubscription.getState().equals(Subscription.State.subscribed)) {
						currentlySubscribed = true;
						// continue skips the 100 ms pause below, so only entries that are not live
						// subscriptions for this JID are followed by a sleep.
						continue;
					} else {
						nodeForTest.unsubscribe(subscribedJId, currentSubscription.getId());
						removedAny = true;
					}
				}
				Thread.sleep(100);
			}
			// Example: one pending entry for this JID is unsubscribed, so removedAny is true and
			// the list is fetched again. If the refetch holds no entry for this JID, nothing is
			// removed and the loop ends with false.
			if (currentlySubscribed || !removedAny) {
				break;
			}
			subscriptionsList = nodeForTest.getSubscriptions();
		}
		return currentlySubscribed;
	}

	private LeafNode subscribeToNode(String myJid, String node) throws NoResponseException, XMPPErrorException,
			NotConnectedException, InterruptedException {

		Log.i(TAG, "SUBSCRIPTION HAS STARTED");

		LeafNode subNode = (LeafNode) pubSubManager.getNode(node);

		// simple check if you have already subscribed to this node on the
		// XMPPserver via smackx
		if (!isSubscribed(myJid, subNode)) {// if you have have not already
											// subbed then just do so
			Log.i(TAG, "Not subscribed, going to subscribe");

			// going to subscribe...
			subNode.subscribe(myJid);
		} else {
			Log.i(TAG, "Already subscribed, no need to subscribe again");
		}

		// Removing before adding keeps repeated subscribe() calls from registering the same
		// listener twice on this node.
		subNode.removeItemEventListener(ChatCtrl.getClientEventListener());
		subNode.addItemEventListener(ChatCtrl.getClientEventListener());

		// Receiving the last published item - notifications --------------
		List<PayloadItem<NotificationExtension>> p = subNode.getItems(1);
		// ----------------------------------------------------------------

		if (p.size() > 0 && !Engine.getInstance().isMandatoryUpdate(ChatCtrl.getContext())) {
			SubsciberClientListener.handleItems(p.get(0));
		}
		return subNode;

	}

	private LeafNode subscribeToNode2(String myJid, String node) throws NoResponseException, XMPPErrorException,
			NotConnectedException, InterruptedException {
		LeafNode subNode = (LeafNode) pubSubManager.getNode(node);

		if (!isSubscribed(myJid, subNode)) {
			Log.i(TAG, "Not subscribed, going to subscribe");
			subNode.subscribe(myJid);
		} else {
			Log.i(TAG, "Already subscribed, no need to subscribe again");
		}

		// The ANDROID node feeds the update listener, while the client node feeds the client event
		// listener.
		subNode.removeItemEventListener(ChatCtrl.getUpdateListener());
		subNode.addItemEventListener(ChatCtrl.getUpdateListener());

		// Receiving the last published item - notifications --------------
		List<PayloadItem<NotificationExtension>> p = subNode.getItems(1);

		if (p.size() > 0) {// always only 1 if any
			GenericNotificationListener.handleItem((PayloadItem) p.get(0), node);
		}

		return subNode;
	}

	private LeafNode subscribeToNode3(String myJid, String node) throws NoResponseException, XMPPErrorException,
			NotConnectedException, InterruptedException {
		LeafNode subNode = (LeafNode) pubSubManager.getNode(node);

		if (!isSubscribed(myJid, subNode)) {//if you have have not already subbed then just do so
			Log.i(TAG, "Not subscribed, going to subscribe");
			subNode.subscribe(myJid);// going to subscribe...
		} else {
			Log.i(TAG, "Already subscribed, no need to subscribe again");
		}

		subNode.removeItemEventListener(ChatCtrl.getAuthenticatorsListener());
		subNode.addItemEventListener(ChatCtrl.getAuthenticatorsListener());// Waiting for item updates

		// Receiving the last published item - notifications --------------
		List<PayloadItem<NotificationExtension>> p = subNode.getItems(1);

		if (p.size() > 0 && ChatCtrl.getInstance() != null) {
			GenericNotificationListener.handleItem((PayloadItem) p.get(0), node);
		}
		return subNode;
	}
	
	private LeafNode subscribeToNode4(String myJid, String node, String sharedPrefsKey) throws NoResponseException, XMPPErrorException,
			NotConnectedException, InterruptedException {
		LeafNode subNode = (LeafNode) pubSubManager.getNode(node);

		if (!isSubscribed(myJid, subNode)) {// if you have have not already subbed then just do so
			Log.i(TAG, "Not subscribed, going to subscribe");
			subNode.subscribe(myJid);// going to subscribe...
		} else {
			Log.i(TAG, "Already subscribed, no need to subscribe again");
		}
		// Unlike the other three subscribe helpers, this one attaches no item listener to the
		// node.
		List<PayloadItem<NotificationExtension>> p = subNode.getItems(1);
		if (p.size() > 0 && ChatCtrl.getInstance() != null) {
			SPController controller = new SPController(ChatCtrl.getInstance().getApplicationContext(), "myCustomSharedPrefs");
        	controller.getValue(sharedPrefsKey, -1l);
        	// The daily limit is not consulted at subscribe time: the time is always saved and the
        	// item handled. As a result, a checkNodes call within the next 86,400,000 ms skips
        	// this node.
        	controller.save(sharedPrefsKey, Calendar.getInstance().getTimeInMillis());
        	GenericNotificationListener.handleItem((PayloadItem) p.get(0), node);
		}
		return subNode;
	}

}
