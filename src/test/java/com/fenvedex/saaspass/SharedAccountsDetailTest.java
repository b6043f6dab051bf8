/*
 * Checks the shared-account detail screen. Two accounts are shared with the user on the fake
 * backend, and a pull-to-refresh brings them into the main menu. The admin account's screen must
 * show the TOTP code for its secret and fetch its password on demand. The test then waits for the
 * last half second of a 30-second window, makes the screen's countdown timer finish, and expects
 * the next window's code. Finally it opens the second account, whose password arrives with it;
 * sharedAccountRow is public and static so other tests can reuse it with their own harness.
 */
package com.fenvedex.saaspass;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.CountDownTimer;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.fenvedex.saaspass.adapters.menuscreen.viewholders.SharedAccountsItemViewHolder;
import com.fenvedex.saaspass.adapters.menuscreen.viewholders.SharedAccountsTitleViewHolder;
import com.rennora.fenvedex.client.eventbased.FenveDexService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.lang.reflect.Field;
import java.time.Duration;

/**
 * Job 29: a company shares a computer-administration account (with an OTP) with the user on the backend's admin
 * side; the user opens it from the main menu, sees its current code, and taps "show" to fetch its password from
 * the backend (serviceAccountPasswordRetriever). A code window that ends while the screen is open brings the next
 * window's code.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class SharedAccountsDetailTest {

	private AppHarness harness;

	@After
	public void close() throws Exception {
		harness.close();
	}

	@Test
	public void sharedAccountShowsItsCodeAndFetchesItsPassword() throws Exception {
		harness = new AppHarness();
		harness.firstRun();
		// The shared accounts are attached to the account ID, read here from the service's
		// username bytes.
		String saaspassId = new String(FenveDexService.getInstance(harness.app).getUsername());
		harness.backend.addSharedAccount(saaspassId, "{\"appName\":\"ComputerLocalAccountAdministration\",\"username\":\"admin\","
				+ "\"key\":\"otpauth://totp/Example:admin?secret=" + AddAuthenticatorScanTest.SECRET + "&issuer=Example\","
				+ "\"companyName\":\"Example Inc\",\"companyId\":5,\"isAuthenticator\":true,\"showOtp\":true,\"showPassword\":true}",
				"Adm1n-Secret");
		harness.backend.addSharedAccount(saaspassId, "{\"appName\":\"Example Mail\",\"username\":\"bob\",\"companyName\":\"Example Inc\","
				+ "\"companyId\":5,\"showPassword\":true}", "B0b-Secret");
		harness.unlock();
		// the user pulls the menu down: the sync brings the shared account
		((MenuScreenActivity) harness.top()).onRefresh();
		sharedAccountRow(harness, "admin").findViewById(R.id.rlAuthItem).performClick();
		harness.await(SharedAccountsDetailActivity.class);
		String code = code();
		// The counter is seconds since the epoch divided by 30, e.g. 1,700,000,000 s gives step
		// 56,666,666. A code read just after a boundary may still be the previous step's, so both
		// are accepted.
		long step = System.currentTimeMillis() / 1000 / 30;
		assertTrue(code, code.equals(Totp.at(AddAuthenticatorScanTest.SECRET, step)) || code.equals(Totp.at(AddAuthenticatorScanTest.SECRET, step - 1)));

		harness.click(R.id.imageButtonPasswordVisible);
		EditText password = harness.top().findViewById(R.id.txtPassword);
		// The password arrives from the backend asynchronously, so this polls for up to 30 s; the
		// assert after the loop reports the failure if it never comes.
		long end = System.currentTimeMillis() + 30000;
		while (!"Adm1n-Secret".equals(password.getText().toString()) && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		assertEquals("Adm1n-Secret", password.getText().toString());

		// the screen's timer ends in the last partial second of the code's window (the test's clock can't meet the
		// window's end, so the timer is told to finish then); the next window's code follows
		while (System.currentTimeMillis() % 30000 < 29000 || System.currentTimeMillis() % 30000 > 29500) {
			// Sleeps in 10 ms steps until the time within the 30 s window is between 29,000 and
			// 29,500 ms (e.g. 29,200), which leaves at least half a second before the window ends.
			Thread.sleep(10);
		}
		// The timer is a private field, so it is read by reflection from the top activity;
		// renaming that field breaks this line.
		Field timer = SharedAccountsDetailActivity.class.getDeclaredField("countDownTimer");
		timer.setAccessible(true);
		shadowOf((CountDownTimer) timer.get(harness.top())).invokeFinish();
		// the next timer waits: it does not finish again at once, over and over till the window's end
		assertTrue(System.currentTimeMillis() % 30000 >= 29000);
		// A real second carries the wall clock past the window's end; one second of looper time
		// then lets the new timer run.
		Thread.sleep(1000);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertTrue(harness.top() instanceof SharedAccountsDetailActivity);
		// The step is recomputed after the boundary, so it is one more than the step at the start
		// of the wait.
		assertEquals(Totp.at(AddAuthenticatorScanTest.SECRET, System.currentTimeMillis() / 1000 / 30), code());

		// another shared account brings its password with it
		harness.top().onBackPressed();
		harness.awaitReturnTo(MenuScreenActivity.class);
		sharedAccountRow(harness, "bob").findViewById(R.id.rlAuthItem).performClick();
		harness.await(SharedAccountsDetailActivity.class);
		// Nothing is tapped or awaited before this read, so the password must already be there
		// when the screen opens.
		assertEquals("B0b-Secret", ((EditText) harness.top().findViewById(R.id.txtPassword)).getText().toString());
	}

	private String code() {
		// The view may group digits with spaces; removing them gives a plain six-digit string
		// comparable with Totp.at.
		return ((TextView) harness.top().findViewById(R.id.one_time_password_code)).getText().toString().replace(" ", "");
	}

	/**
	 * The menu row of the shared account, once the sync has brought it (the section header then shows its arrow),
	 * after opening the section with the arrow: as with Login Items, its first tap may leave it collapsed.
	 */
	public static View sharedAccountRow(AppHarness harness, String username) throws Exception {
		String header = harness.app.getString(R.string.CAPSULE_SHARED_ACCOUNT_TIT);
		// Waits up to 30 s, without idling the looper, for the section's collapse arrow to become
		// visible, which is the sign the sync has delivered the account.
		long end = System.currentTimeMillis() + 30000;
		while (harness.menuRow(SharedAccountsTitleViewHolder.class, header).findViewById(R.id.collapse).getVisibility() != View.VISIBLE
				&& System.currentTimeMillis() < end) {
			Thread.sleep(100);
		}
		// Makes up to three lookups with a tap on the arrow after each of the first two
		// AssertionErrors from menuRow; the third failure, at taps == 2, is rethrown.
		for (int taps = 0; ; taps++) {
			try {
				return harness.menuRow(SharedAccountsItemViewHolder.class, username);
			} catch (AssertionError collapsed) {
				if (taps == 2) {
					throw collapsed;
				}
				harness.menuRow(SharedAccountsTitleViewHolder.class, header).findViewById(R.id.collapse).performClick();
			}
		}
	}
}
