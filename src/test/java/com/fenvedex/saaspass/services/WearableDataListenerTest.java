/*
 * Runs the phone side of a watch's remote lock request from end to end. A BLE-capable phone is set
 * up, and the fake backend holds an account with instant login. The test waits until that account
 * has been synced to the phone and records one computer logged in with it. It then feeds
 * WearableDataListener a MessageEvent built by watchMessage and waits until the backend receives a
 * lock carrying that account id and computer name.
 */
package com.fenvedex.saaspass.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.fenvedex.saaspass.AppHarness;
import com.fenvedex.saaspass.MenuScreenActivity;
import com.fenvedex.saaspass.db.DBController;
import com.fenvedex.saaspass.enums.WearRequestType;
import com.fenvedex.saaspass.model.Account;
import com.google.android.gms.wearable.MessageEvent;
import com.rennora.fenvedex.client.eventbased.FenveDexService;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.List;

/**
 * Job 42, phone side: a paired watch asks the unlocked phone to lock the user's computer; the phone sends the
 * remote lock to the backend. The watch's message is what the data layer would deliver to the listener service.
 */
@RunWith(RobolectricTestRunner.class)
public class WearableDataListenerTest {

	private AppHarness harness;

	@After
	public void tearDown() throws Exception {
		harness.close();
	}

	@Test
	public void watchLocksComputer() throws Exception {
		// a phone with Bluetooth LE, where the app runs its proximity service (the watch checks read its state)
		android.content.Context app = org.robolectric.RuntimeEnvironment.getApplication();
		// This setup must come before firstRun so that the proximity service can start with the
		// app.
		shadowOf(app.getPackageManager()).setSystemFeature(android.content.pm.PackageManager.FEATURE_BLUETOOTH_LE, true);
		android.bluetooth.BluetoothAdapter adapter = ((android.bluetooth.BluetoothManager) app.getSystemService(android.content.Context.BLUETOOTH_SERVICE)).getAdapter();
		shadowOf(adapter).setEnabled(true);
		shadowOf(adapter).setIsMultipleAdvertisementSupported(true);
		harness = new AppHarness();
		harness.firstRun();
		String saaspassId = new String(FenveDexService.getInstance(harness.app).getUsername());
		// The fake backend returns the new account's id, which both the watch message and the
		// expected lock request carry.
		long accId = harness.backend.addAccount(saaspassId, "{\"appType\":\"Radius\",\"appKey\":\"vpn-key\",\"appName\":\"VPN\","
				+ "\"companyName\":\"Example\",\"username\":\"alice\",\"status\":\"ACTIVE\",\"il\":true}");
		harness.unlock();
		// the user logs in to one computer with this account
		long end = System.currentTimeMillis() + 20000;
		List<Account> accounts;
		while ((accounts = DBController.getAllApplicationsByAppKey(harness.app, "vpn-key")).isEmpty()) {
			assertTrue("the account did not reach the phone", System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
			Thread.sleep(50);
		}
		Account account = accounts.get(0);
		// Records DESK-1 as a computer this account is logged in to; the lock request is expected
		// to name it.
		account.addActiveDirectoryComputer(harness.app, "DESK-1", true);

		// Built and created through Robolectric so the service has its context; onMessageReceived
		// is then called directly, as the data layer would call it.
		WearableDataListener listener = Robolectric.buildService(WearableDataListener.class).create().get();
		// The message's path is the request type's name, and its data is JSON naming the account
		// by id and appKey.
		listener.onMessageReceived(watchMessage(WearRequestType.REMOTE_ACC_LOCK, "{\"id\":" + accId + ",\"appKey\":\"vpn-key\"}"));

		// The lock is sent in the background, so the backend's record is polled in the same way,
		// for up to 20 seconds.
		end = System.currentTimeMillis() + 20000;
		List<String> locks;
		while ((locks = harness.backend.requests("computerAccountRemoteLock")).isEmpty()) {
			assertTrue("no remote lock reached the backend", System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
			Thread.sleep(50);
		}
		JSONObject lock = new JSONObject(locks.get(0));
		assertEquals(accId, lock.getLong("accountId"));
		assertEquals("DESK-1", lock.getString("computerName"));
	}

	private static MessageEvent watchMessage(final WearRequestType type, final String body) {
		// Implements only the four members that MessageEvent declares, returning a fixed request
		// id and source node id.
		return new MessageEvent() {
			@Override
			public int getRequestId() {
				return 1;
			}

			@Override
			public String getPath() {
				// The path carries the enum constant's name, REMOTE_ACC_LOCK in this test.
				return type.name();
			}

			@Override
			public byte[] getData() {
				// The body is encoded in the platform's default charset; the JSON here is plain
				// ASCII, so any such charset yields the same bytes.
				return body.getBytes();
			}

			@Override
			public String getSourceNodeId() {
				return "watch-node-1";
			}
		};
	}
}
