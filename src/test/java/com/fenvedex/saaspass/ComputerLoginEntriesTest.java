package com.fenvedex.saaspass;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.fenvedex.saaspass.adapters.menuscreen.viewholders.ComputerLoginItemViewHolder;
import com.fenvedex.saaspass.db.DBController;
import com.fenvedex.saaspass.model.ActiveDirectoryComputer;
import com.rennora.fenvedex.client.eventbased.FenveDexService;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;
import java.util.List;

/**
 * Jobs 27 and 28: the user's own computer login (made by the backend when the computer paired,
 * Backend.addComputerLogin) shows in the main menu. Its detail screen keeps the computer's password
 * (PUBLIC_USER_ACCOUNT_MANAGE_PASSWORD) and turns auto-login on (COMPUTER_MANAGE_AUTO_LOGIN); the row's buttons then
 * unlock and lock the computer remotely (COMPUTER_AUTHENTICATOR_REMOTE_LOGIN / _LOCK). A company computer's row
 * unlocks it by name (COMPUTER_ACCOUNT_REMOTE_LOGIN); a domain computer added from the lock's list is locked
 * (COMPUTER_ACCOUNT_REMOTE_LOCK).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class ComputerLoginEntriesTest {

	private AppHarness harness;

	@After
	public void close() throws Exception {
		harness.close();
	}

	@Test
	public void computerLoginKeepsItsPasswordAndUnlocksAndLocksTheComputer() throws Exception {
		harness = new AppHarness();
		harness.firstRun();
		String saaspassId = new String(FenveDexService.getInstance(harness.app).getUsername());
		long id = harness.backend.addComputerLogin(saaspassId, "{\"accountType\":\"COMPUTER_LOGIN\",\"username\":\"alice\","
				+ "\"appName\":\"Computer Login\",\"computerName\":\"HOME-PC\",\"comType\":\"WINDOWS\",\"computerClientId\":88,"
				+ "\"key\":\"otpauth://totp/HOME-PC:alice?secret=JBSWY3DPEHPK3PXP\",\"allowAutoLogin\":false,\"storePasswordOnServer\":false}");
		harness.unlock();
		harness.closeWalkthrough();
		// the user pulls the menu down: the sync brings the new computer login
		((MenuScreenActivity) harness.top()).onRefresh();

		harness.awaitMenuRow(ComputerLoginItemViewHolder.class, "alice").findViewById(R.id.rlComputerLoginItem).performClick();
		harness.await(ComputerLoginDetailActivity.class);
		harness.click(R.id.imgConnectorAutoLogin);
		harness.awaitToast(harness.app.getString(R.string.OPERATION_SUCCEED_TEXT_1));
		List<String> autoLogin = harness.backend.requests("computerManageAutoLogin");
		assertEquals(1, autoLogin.size());
		assertTrue(new JSONObject(autoLogin.get(0)).getBoolean("allowAutoLogin"));

		harness.type(R.id.txtPassword, "pc-pw");
		harness.click(R.id.btnSave);
		harness.awaitToast(harness.app.getString(R.string.COMPUTER_LOGIN_PASSWORD_SAVED));
		List<String> password = harness.backend.requests("publicUserAccountManagePassword");
		assertEquals(1, password.size());
		JSONObject request = new JSONObject(password.get(0));
		assertEquals(id, request.getLong("puaId"));
		// not kept on the server: the password stays on the phone
		assertFalse(request.getBoolean("storePasswordOnServer"));
		assertEquals("", request.getString("password"));

		// the screen closes; with a password kept, the row's button unlocks the computer
		harness.awaitReturnTo(MenuScreenActivity.class);
		harness.awaitMenuRow(ComputerLoginItemViewHolder.class, harness.app.getString(R.string.REMOTE_LOGIN_BTN_TitleCase))
				.findViewById(R.id.btnLogin).performClick();
		harness.awaitToast(harness.app.getString(R.string.PERSONAL_COMPUTERLOGIN_SUCCEED_TEXT, "alice"));
		List<String> unlock = harness.backend.requests("computerAuthenticatorRemoteLogger");
		assertEquals(1, unlock.size());
		assertEquals(id, new JSONObject(unlock.get(0)).getLong("authenticatorId"));
		assertEquals("pc-pw", new JSONObject(unlock.get(0)).getString("password"));

		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		harness.menuRow(ComputerLoginItemViewHolder.class, "alice").findViewById(R.id.btnLock).performClick();
		harness.awaitToast(harness.app.getString(R.string.PERSONAL_COMPUTERLOCK_SUCCEED_TEXT, "alice"));
		assertEquals(1, harness.backend.requests("computerAuthenticatorRemoteLock").size());

		// a company computer the admin gave the user; once its password is kept, its row's button unlocks it by name
		harness.backend.addAccount(saaspassId, "{\"appType\":\"Computer Protection without AD\",\"appKey\":\"office\","
				+ "\"appName\":\"Office\",\"companyName\":\"Example\",\"username\":\"m.kovac\",\"computerName\":\"OFFICE-PC\","
				+ "\"status\":\"ACTIVE\",\"appId\":6,\"computerLoginKey\":\"otpauth://totp/OFFICE-PC:m.kovac?secret=JBSWY3DPEHPK3PXP\","
				+ "\"allowAutoLogin\":false,\"storePasswordOnServer\":false,\"requiresfp\":false}");
		((MenuScreenActivity) harness.top()).onRefresh();
		harness.awaitMenuRow(ComputerLoginItemViewHolder.class, "m.kovac").findViewById(R.id.rlComputerLoginItem).performClick();
		harness.await(ComputerDomainActivity.class);
		harness.type(R.id.txtPassword, "office-pw");
		harness.click(R.id.btnSave);
		harness.awaitToast(harness.app.getString(R.string.COMPUTER_LOGIN_PASSWORD_SAVED));
		harness.awaitReturnTo(MenuScreenActivity.class);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		harness.menuRow(ComputerLoginItemViewHolder.class, "m.kovac").findViewById(R.id.btnLogin).performClick();
		harness.awaitToast(harness.app.getString(R.string.AD_COMPUTERLOGIN_SUCCEED_TEXT, "m.kovac", "OFFICE-PC"));

		// another device of the user deletes the computer login; this phone, not told yet, asks to unlock it and is refused
		harness.backend.fromOtherDevice(saaspassId, "authenticatorRemover", "{\"accId\":" + id + "}");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		harness.menuRow(ComputerLoginItemViewHolder.class, "alice").findViewById(R.id.btnLogin).performClick();
		harness.awaitToast("There is no such computer login.");

		// a domain computer login with a computer kept, not the default: its row's lock lists the computers; the user
		// adds another under Other, and that computer is locked
		long domainId = harness.backend.addAccount(saaspassId, "{\"appType\":\"Computer Login\",\"appKey\":\"domain\","
				+ "\"appName\":\"Domain\",\"companyName\":\"Example\",\"username\":\"j.novak\",\"status\":\"ACTIVE\",\"appId\":9,"
				+ "\"computerLoginKey\":\"otpauth://totp/DOMAIN:j.novak?secret=JBSWY3DPEHPK3PXP\",\"allowAutoLogin\":false,"
				+ "\"storePasswordOnServer\":false,\"requiresfp\":false}");
		DBController.addActiveDirectoryComputer(harness.app, new ActiveDirectoryComputer(null, domainId, "domain", "LAB-PC", false));
		((MenuScreenActivity) harness.top()).onRefresh();
		harness.awaitMenuRow(ComputerLoginItemViewHolder.class, "j.novak");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		harness.menuRow(ComputerLoginItemViewHolder.class, "j.novak").findViewById(R.id.btnLock).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		ViewGroup computers = dialogView().findViewById(R.id.login_dialog);
		for (int i = 0; i < computers.getChildCount(); i++) {
			if (harness.app.getString(R.string.PG_CHOOSE_COMPUTER_TO_LOGIN_BUTTON_OTHER).equals(((TextView) computers.getChildAt(i)).getText().toString())) {
				computers.getChildAt(i).performClick();
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
		((TextView) dialogView().findViewById(R.id.editCompterName)).setText("LAB-PC2");
		harness.clickDialogButton(R.id.button_yes);
		harness.awaitToast(harness.app.getString(R.string.AD_COMPUTERLOCK_SUCCEED_TEXT, "j.novak", "LAB-PC2"));
		assertEquals("LAB-PC2", new JSONObject(harness.backend.requests("computerAccountRemoteLock").get(0)).getString("computerName"));
	}

	private View dialogView() {
		return ((FragmentActivity) harness.top()).getSupportFragmentManager().findFragmentByTag("dialog").getView();
	}
}
