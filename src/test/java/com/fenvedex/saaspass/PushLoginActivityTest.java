package com.fenvedex.saaspass;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.ImageView;
import android.widget.ListView;

import com.fenvedex.saaspass.controlers.CertificateSigner;
import com.fenvedex.saaspass.controlers.Engine;
import com.fenvedex.saaspass.model.UserDevice;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Push login settings (job 37): Settings › Push login lists the user's devices; tapping this device turns push
 * login off for it at the backend (DEVICE_MANAGE_PUSH_LOGIN) and the list shows the new state; the "ask PIN"
 * switch is kept on the phone.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class PushLoginActivityTest {

	private AppHarness harness;

	@After
	public void close() throws Exception {
		harness.close();
	}

	@Test
	public void turnPushLoginOffForThisDevice() throws Exception {
		harness = new AppHarness();
		harness.firstRun();
		String saaspassId = harness.backend.saaspassId(CertificateSigner.getInstance().getClientID(harness.app));
		harness.unlock();
		harness.click(R.id.imageView1);
		harness.await(SettingsActivity.class);
		harness.clickListRow(R.id.settings_list, harness.app.getString(R.string.SETTINGS_LIST_PUSH_LOGIN));
		PushLoginActivity screen = (PushLoginActivity) harness.await(PushLoginActivity.class);
		// the "ask PIN" switch shows the stored setting (on until first changed) from the start
		ImageView askPin = screen.findViewById(R.id.imgAskPinForPushLogin);
		assertEquals(R.drawable.switch_on, shadowOf(askPin.getDrawable()).getCreatedFromResId());

		ListView devices = awaitDevices(screen);
		assertEquals(1, devices.getAdapter().getCount());
		assertTrue(((UserDevice) devices.getAdapter().getItem(0)).getAllowPushNotification());
		devices.performItemClick(devices.getAdapter().getView(0, null, devices), 0, 0);
		long end = System.currentTimeMillis() + 30000;
		while (((UserDevice) devices.getAdapter().getItem(0)).getAllowPushNotification() && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		assertFalse(((UserDevice) devices.getAdapter().getItem(0)).getAllowPushNotification());
		assertTrue(harness.backend.fromOtherDevice(saaspassId, "deviceManagementGetAll", "{}").contains("\"allowPushNotification\":false"));
		ImageView aSwitch = devices.getAdapter().getView(0, null, devices).findViewById(R.id.imgLoginDeviceSwitch);
		assertEquals(R.drawable.switch_off, shadowOf(aSwitch.getDrawable()).getCreatedFromResId());

		harness.click(R.id.rlAskPinForPushLogin);
		assertFalse(Engine.getInstance().isAskPinForPushLogin(harness.app));
	}

	/** The devices are read from the app's database in the background when the screen opens. */
	private ListView awaitDevices(PushLoginActivity screen) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		ListView devices = screen.findViewById(R.id.lvDevices);
		while ((devices.getAdapter() == null || devices.getAdapter().getCount() == 0) && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		return devices;
	}
}
