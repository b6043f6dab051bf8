package com.fenvedex.saaspass;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.fenvedex.saaspass.adapters.CountryChooserAdapter;
import com.fenvedex.saaspass.adapters.menuscreen.viewholders.MobileTitleViewHolder;
import com.fenvedex.saaspass.db.DBController;
import com.fenvedex.saaspass.enums.RecoveryConfirmationStatus;
import com.fenvedex.saaspass.model.Phone;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Mobile numbers (job 32): the menu's Mobile numbers header adds a number with its country chosen from the list
 * (PHONE_ADD); the number's screen takes the code of the SMS (PHONE_VERIFY): a wrong code shows the backend's
 * error and keeps the number pending, the right one makes it active. A pending delete is confirmed with its code.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class MobileNumberTest {

	private AppHarness harness;

	@After
	public void close() throws Exception {
		harness.close();
	}

	@Test
	public void addMobileNumberThenVerifyWithSmsCode() throws Exception {
		harness = new AppHarness();
		harness.firstRun();
		Activity menu = harness.unlock();
		// the walkthrough over the first menus is closed first
		DialogFragment walkthrough = (DialogFragment) menu.getFragmentManager().findFragmentByTag("explanation_dialog");
		walkthrough.getDialog().findViewById(R.id.button_explanation).performClick();

		harness.clickMenuRow(MobileTitleViewHolder.class, null);
		MobileNumberAddActivity add = (MobileNumberAddActivity) harness.await(MobileNumberAddActivity.class);
		harness.click(R.id.rlCountryChooser);
		harness.await(CountryChooserActivity.class);
		ListView countries = harness.top().findViewById(R.id.listViewCountries);
		CountryChooserAdapter adapter = (CountryChooserAdapter) countries.getAdapter();
		for (int position = 0; position < adapter.getCount(); position++) {
			if (adapter.getCountry(position) != null && "Germany".equals(adapter.getCountry(position).getName())) {
				countries.performItemClick(null, position, position);
			}
		}
		harness.await(MobileNumberAddActivity.class);
		assertEquals("+49", ((EditText) add.findViewById(R.id.editPrefix)).getText().toString());
		// the user taps the field and types (Robolectric keeps the activity's focus only when told)
		EditText number = add.findViewById(R.id.ed_add_mobile_number);
		assertTrue(number.requestFocus());
		shadowOf(add).setCurrentFocus(number);
		number.setText("15123456789");
		// the field now shows it formatted ("1512 3456789"); the user deletes the prefix's last digit and types it again
		harness.type(R.id.editPrefix, "+4");
		harness.type(R.id.editPrefix, "+49");
		harness.click(R.id.bt_add_mobile_number);
		harness.awaitToast(harness.app.getString(R.string.MOBILE_NUMBER_ADDED_TEXT));
		MobileNumberEditActivity edit = (MobileNumberEditActivity) harness.await(MobileNumberEditActivity.class);
		assertEquals("+4915123456789", ((TextView) edit.findViewById(R.id.txtMobileNumber)).getText().toString());

		// the backend's codes never start with 0
		((EditText) edit.findViewById(R.id.txtVerificationCode)).setText("012345");
		harness.click(R.id.btnVerify);
		harness.awaitToast("The verification code is not correct.");
		assertEquals(harness.app.getString(R.string.STATUS_PENDING), ((TextView) edit.findViewById(R.id.txtMobileStatus)).getText().toString());

		((EditText) edit.findViewById(R.id.txtVerificationCode)).setText(harness.backend.verificationCode("+4915123456789"));
		harness.click(R.id.btnVerify);
		harness.awaitToast(harness.app.getString(R.string.MOBILE_NUMBER_VERIFICATION_SUCCEED_TEXT));
		Activity verified = harness.awaitReturnTo(MobileNumberEditActivity.class);
		assertEquals(harness.app.getString(R.string.STATUS_ACTIVE), ((TextView) verified.findViewById(R.id.txtMobileStatus)).getText().toString());

		// a delete of the number waits for its SMS code (DELETE_NUMBER): the code typed on the number's screen is sent
		Phone pending = DBController.getAllPhones(harness.app).get(0);
		pending.setConfirmationStatus(RecoveryConfirmationStatus.DELETE_NUMBER);
		DBController.phoneAdd(pending, harness.app, 1);
		harness.start(new Intent(harness.app, MobileNumberEditActivity.class).putExtra(MobileNumberEditActivity.PHONE_OBJECT, pending));
		Activity delete = harness.await(MobileNumberEditActivity.class);
		assertEquals(View.VISIBLE, delete.findViewById(R.id.llVerifyDeleteMobile).getVisibility());
		harness.type(R.id.txtDeleteMobileCode, "654321");
		harness.click(R.id.btnVerifyDeleteMobile);
		long end = System.currentTimeMillis() + 20000;
		while (harness.backend.requests("setupRecoveryVerificator").isEmpty() && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		JSONObject request = new JSONObject(harness.backend.requests("setupRecoveryVerificator").get(0));
		assertEquals((long) pending.getId(), request.getLong("phoneId"));
		assertEquals("654321", request.getString("verificatonCode"));
	}
}
