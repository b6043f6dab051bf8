/*
 * Plays the desktop side of proximity login against the app's BLE GATT server. A shadowed
 * notifyCharacteristicChanged records every value the app sends, and write() feeds a desktop write
 * to the server callback, then joins the recorded chunks that come before the end mark. The test
 * runs the handshake in order: device info, Diffie-Hellman key exchange, an encrypted pairing
 * request approved by the user, and finally a web login answered over BLE. The record is static
 * and is cleared before each exchange, so only the replies to the latest write are read.
 */
package com.fenvedex.saaspass.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattServer;
import android.bluetooth.BluetoothGattServerCallback;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.fenvedex.saaspass.AppHarness;
import com.fenvedex.saaspass.MenuScreenActivity;
import com.fenvedex.saaspass.R;
import com.fenvedex.saaspass.controlers.Engine;
import com.fenvedex.saaspass.dialogs.toasts.ApproveDialog;
import com.fenvedex.saaspass.model.BLEResponse;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.rennora.fenvedex.client.eventbased.FenveDexService;
import com.rennora.fenvedex.client.jsonmodel.ILBarcode;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothGattServer;

import java.math.BigInteger;
import java.security.SecureRandom;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Job 39: the desktop peer of proximity login, played by the test over Robolectric's GATT server: it writes to
 * the app's characteristic what the desktop writes and reads back what the app notifies.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = BleProximityLoginTest.PeerGattServer.class)
public class BleProximityLoginTest {

	/** The modulus of the Diffie-Hellman exchange the desktop and the app agree on (generator 2). */
	private static final BigInteger MODULUS = new BigInteger("38834860666031532434020848272728532301116080723694930063222513402728729945113879341252734648228419363856912277795023");

	/** Robolectric's GATT server, which also lets the peer read what the app notifies. */
	@Implements(BluetoothGattServer.class)
	public static class PeerGattServer extends ShadowBluetoothGattServer {
		/**
		 * Static so that the static helpers last() and write() can reach it; it lives as long as
		 * the JVM, which is why it is cleared before every exchange.
		 */
		static final List<String> notified = new ArrayList<>();

		@Implementation
		protected boolean notifyCharacteristicChanged(BluetoothDevice device, BluetoothGattCharacteristic characteristic, boolean confirm) {
			// The characteristic's value at the moment of the call is copied into a String, so
			// each chunk is kept even after the app sets the next value.
			notified.add(new String(characteristic.getValue()));
			// Reports the notification as sent.
			return true;
		}
	}

	private AppHarness harness;

	@After
	public void tearDown() throws Exception {
		harness.close();
	}

	@Test
	public void pairComputerAndAnswerLoginOverBle() throws Exception {
		Context app = org.robolectric.RuntimeEnvironment.getApplication();
		// The feature flag and an enabled adapter that supports advertising are set before the
		// harness starts, so MainActivity can start the proximity service.
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
		BluetoothAdapter adapter = ((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
		shadowOf(adapter).setEnabled(true);
		shadowOf(adapter).setIsMultipleAdvertisementSupported(true);

		harness = new AppHarness();
		harness.firstRun();
		MenuScreenActivity menu = harness.unlock();

		BLEController controller = BLEController.getInstance();
		assertNotNull("MainActivity starts the proximity service", controller);
		BluetoothGattServer server = controller.getBle().getGattServer();
		// The server callback the app registered is taken from the shadow; calling it is how the
		// desktop's writes reach the app in this test.
		BluetoothGattServerCallback callback = ((PeerGattServer) Shadow.extract(server)).getGattServerCallback();
		BluetoothGattCharacteristic characteristic = controller.getFirstServiceChar();
		BluetoothDevice desktop = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");

		// the desktop connects and asks who the phone is
		String info = write(callback, desktop, characteristic, "start", "ENDAL0");
		// Everything the app notified before the ENDAL0 mark, joined together, forms one JSON
		// object.
		JsonObject deviceInfo = JsonParser.parseString(info).getAsJsonObject();
		assertEquals("13700" + new String(FenveDexService.getInstance(app).getTokenID()), deviceInfo.get("bleDeviceID").getAsString());
		assertEquals("2.0", deviceInfo.get("pv").getAsString());

		// key exchange: the phone answers with its public value
		String endal1 = write(callback, desktop, characteristic, "ENDAL0{\"pv\":\"2.0\"}", "ENDAL1");
		// The phone's public value arrives as a decimal string under the key in.
		BigInteger phonePublic = new BigInteger(JsonParser.parseString(endal1).getAsJsonObject().get("in").getAsString());
		// The desktop picks a 130-bit secret, sends 2 to the power of the secret mod MODULUS, and
		// raises the phone's public value to the same secret. The app, raising the desktop's value
		// to its own secret, reaches the same shared number.
		BigInteger secret = new BigInteger(130, new SecureRandom());
		String desktopPublic = BigInteger.valueOf(2).modPow(secret, MODULUS).toString();
		String shared = phonePublic.modPow(secret, MODULUS).toString();

		// the unpaired desktop asks to pair: the phone shows the pairing code
		String computer = "{\"MACAddress\":4660,\"blecomputerName\":\"Office PC\",\"blePairingCode\":\"731942\"}";
		// The desktop's public value goes as plain text under in, and the computer details go
		// under en, encrypted with the shared value; the app needs the first to derive the shared
		// value before it can read the second.
		String identity = "{\"in\":\"" + desktopPublic + "\",\"en\":\"" + FenveDexService.encryptBluetoothParameters(computer, shared) + "\"}";
		// Neither the identity (ended by ENDAL1a) nor the request (ended by ENDAL1b) gets an
		// end-marked answer, so write() returns null for both.
		write(callback, desktop, characteristic, identity + "ENDAL1a", null);
		write(callback, desktop, characteristic, "{\"pa\":\"1\"}ENDAL1b", null);
		ApproveDialog dialog = (ApproveDialog) menu.getSupportFragmentManager().findFragmentByTag("dialog");
		assertNotNull("pairing dialog", dialog);
		String message = ((TextView) dialog.getView().findViewById(R.id.textViewRecoveryWarning)).getText().toString();
		// The pairing code taken from the encrypted details appears in the dialog, which shows
		// that the app decrypted them with the shared value.
		assertTrue(message, message.contains("731942"));
		// Cleared before the click so that last() sees only the reply to the user's answer.
		PeerGattServer.notified.clear();
		// The approval is given by pressing button_cancel, as the ENDALP check below confirms.
		dialog.getView().findViewById(R.id.button_cancel).performClick();
		idle();
		assertEquals("the user's yes goes back to the desktop", "ENDALP", last());

		// a web login the desktop asked for (its barcode decoded) is answered back over BLE, not over XMPP
		BLEResponse login = new Gson().fromJson("{\"ma\":\"login\"}", BLEResponse.class);
		// Registers a pending login requested by the desktop over BLE, with index 0 and an empty
		// barcode, so that the answer below goes back over BLE.
		controller.webLoginLogic(login, 0, new ILBarcode());
		// Cleared here so the count checked below covers only this login's answer.
		PeerGattServer.notified.clear();
		Engine.getInstance().continueInstantLogin(menu, "#V#s3ss10n", null, null);
		idle();
		assertEquals("0ENDAL2", last());
		assertTrue("the encrypted login answer precedes the end mark", PeerGattServer.notified.size() > 1);
	}

	/** Writes a value as the desktop does; returns what the phone notified up to the end mark, or null. */
	private String write(BluetoothGattServerCallback callback, BluetoothDevice desktop, BluetoothGattCharacteristic characteristic,
			String value, String endMark) {
		// Cleared first so the joined result holds only the replies to this write.
		PeerGattServer.notified.clear();
		// Request id 1, not a prepared write, response needed, offset 0: the arguments of a plain
		// single write.
		callback.onCharacteristicWriteRequest(desktop, 1, characteristic, false, true, 0, value.getBytes());
		idle();
		if (endMark == null) {
			return null;
		}
		// The last chunk must be the end mark itself; the chunks before it are joined into the
		// reply, for example "{\"a\":", "1}" and "ENDAL0" give {"a":1}.
		assertEquals(endMark, last());
		StringBuilder joined = new StringBuilder();
		for (String part : PeerGattServer.notified.subList(0, PeerGattServer.notified.size() - 1)) {
			joined.append(part);
		}
		return joined.toString();
	}

	private static String last() {
		// Returns null when nothing was notified, so an assertion fails with a message instead of
		// an index error.
		return PeerGattServer.notified.isEmpty() ? null : PeerGattServer.notified.get(PeerGattServer.notified.size() - 1);
	}

	private static void idle() {
		// Moves the main looper's clock forward two seconds so the app can handle a write and post
		// all of its chunks before they are read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
	}
}
