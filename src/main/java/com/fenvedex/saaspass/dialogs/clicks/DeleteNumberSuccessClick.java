/*
 * Runs after the toast that confirms a phone number was removed. It takes the removed entry's
 * layout off the screen, reloads every stored phone from the database, and hands the fresh list to
 * the phone-number fragment.
 */
package com.fenvedex.saaspass.dialogs.clicks;

import android.app.Activity;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.fenvedex.saaspass.R;
import com.fenvedex.saaspass.SettingsRemoveDataActivity;
import com.fenvedex.saaspass.db.DBController;
import com.fenvedex.saaspass.fragments.RemovePhoneNumbers;
import com.fenvedex.saaspass.interfaces.ToastInterface;
import com.fenvedex.saaspass.model.Phone;

import java.util.List;

public final class DeleteNumberSuccessClick implements ToastInterface {

	private final Activity activity;
	private List<Phone> phoneList;

	public DeleteNumberSuccessClick(Activity activity) {
		this.activity = activity;
	}

	@Override
	public void onToastShow() {
		// Remove the layout and refresh the phone list.
		final RemovePhoneNumbers removePhoneNumbers;
		// The activity must be a SettingsRemoveDataActivity and the entry's parent a LinearLayout,
		// or these casts throw ClassCastException.
		RelativeLayout authenticator = ((SettingsRemoveDataActivity) activity).getAuthanticatorLayout();
		LinearLayout views = (LinearLayout) authenticator.getParent();
		views.removeView(authenticator);

		removePhoneNumbers = (RemovePhoneNumbers) ((SettingsRemoveDataActivity) activity)
				.getSupportFragmentManager().findFragmentById(
						R.id.fragmentPhoneNumbersList);
		// The list is read again from the database rather than edited in place, so the fragment
		// shows exactly what remains stored.
		phoneList = DBController.getAllPhones(activity.getApplicationContext());
		removePhoneNumbers.updateView(phoneList);
		
	}
}
