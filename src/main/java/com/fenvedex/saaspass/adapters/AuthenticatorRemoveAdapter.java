/*
 * Lists authenticators as rows, each with a remove icon, and turns a tap on that icon into a
 * confirmation dialog. getView binds a recycled row through a view holder. It then attaches a
 * click listener that stores the tapped position in the Engine singleton and collects the entry's
 * details for the dialog's click handlers. Entries with single sign-on get a three-button dialog
 * with a remove handler and a convert handler; other entries get a simpler confirmation with only
 * the remove handler. removeAuthenticator drops a row by index from the list it shares with the
 * base adapter, then resizes the list view and refreshes.
 */
package com.fenvedex.saaspass.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.fenvedex.saaspass.R;
import com.fenvedex.saaspass.controlers.DialogControler;
import com.fenvedex.saaspass.controlers.Engine;
import com.fenvedex.saaspass.dialogs.WarningDialog;
import com.fenvedex.saaspass.dialogs.WarningDialogWithThreeButtons;
import com.fenvedex.saaspass.dialogs.clicks.ConvertAuthenticatorByRemoving;
import com.fenvedex.saaspass.dialogs.clicks.RemoveAuthenticatorOnPositiveClick;
import com.fenvedex.saaspass.model.Authenticator;
import com.fenvedex.saaspass.util.Utility;

import java.util.List;

public class AuthenticatorRemoveAdapter extends ArrayAdapter<Authenticator> {

	private Context context;
	/**
	 * The same list object handed to the ArrayAdapter base, so removals here also change what the
	 * base adapter counts and returns.
	 */
	private List<Authenticator> authenticatorList;
	private Activity activity;
	/**
	 * Held only so removeAuthenticator can pass it to the height helper after a row is removed.
	 */
	private ListView listView;
	private LayoutInflater inflater;

	public AuthenticatorRemoveAdapter(Context context, Activity activity,
									  int resource, List<Authenticator> authenticatorArrayList, ListView listView) {
		super(context, resource, authenticatorArrayList);
		this.context = context;
		this.authenticatorList = authenticatorArrayList;
		this.activity = activity;
		this.listView = listView;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// The entry is read from the held list by position, so position must be below the list's
		// size.
		final Authenticator dataAuthenticator = authenticatorList.get(position);

		final AuthenticatorRemoveHolder holder;

		// A row is inflated only when the list view offers none to recycle; the holder stored as
		// the tag lets a recycled row skip the findViewById lookups.
		if (convertView == null) {
			convertView = inflater.inflate(
					R.layout.authenticator_remove_list_item, parent, false);
			holder = new AuthenticatorRemoveHolder();
			holder.txtUsername = (TextView) convertView
					.findViewById(R.id.text1);
			holder.txtAppName = (TextView) convertView
					.findViewById(R.id.text2);
			holder.imgRemove = (ImageView) convertView.findViewById(R.id.img2);
			holder.imgAuthIcon = (ImageView) convertView.findViewById(R.id.img1);

			convertView.setTag(holder);
		} else {
			holder = (AuthenticatorRemoveHolder) convertView.getTag();
		}

		// The display name wins only when it is non-null and non-empty; for example, display name
		// "" with username "bob" shows "bob".
		if (dataAuthenticator.getDisplayName() != null && !dataAuthenticator.getDisplayName().isEmpty()) {
			holder.txtUsername.setText(dataAuthenticator.getDisplayName());
		} else {
			holder.txtUsername.setText(dataAuthenticator.getUsername());
		}

		holder.txtAppName.setText(dataAuthenticator.getAppName());
		dataAuthenticator.setIconForAccount(activity, holder.imgAuthIcon, 48);

		// A new listener replaces the old one on every bind, so a recycled row always acts on the
		// entry it now shows; the final position and dataAuthenticator are captured for that
		// listener.
		holder.imgRemove.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The position is stored in the Engine singleton before either dialog is built, so
				// it is already in place when a dialog handler runs.
				Engine.getInstance().setDataPosition(position);
				String username = dataAuthenticator.getUsername();
				Long authID = dataAuthenticator.getAuthId();
				String appName = dataAuthenticator.getAppName();
				// The key is read through the application context rather than the context the
				// adapter was built with.
				String secretKey = dataAuthenticator.getKey(context.getApplicationContext());
				String accountType = dataAuthenticator.getAccountType();

				// For single sign-on entries the positive button removes and the switch button
				// converts; only this branch reads the service URL, password, display name and
				// note for the converter.
				if (dataAuthenticator.getSsoEnabled()) {
					WarningDialogWithThreeButtons warningDialog =
							WarningDialogWithThreeButtons.
									getInstance(context.getString(R.string.REMOVE_DATA_WARNING_TIT),
											context.getString(R.string.DELETE_AUTHENTICATOR_WITH_SSO_TEXT),
											context.getString(R.string.GENERIC_BTN_CANCEL),
											context.getString(R.string.REMOVE_2FA_BTN),
											context.getString(R.string.DELETE_ACCOUNT));
					warningDialog.setTitleColor(R.color.red_normal);
					warningDialog.setOnPositiveClick(new RemoveAuthenticatorOnPositiveClick(username, authID, appName, secretKey, accountType));
					ConvertAuthenticatorByRemoving convertAuthenticator = new ConvertAuthenticatorByRemoving(username, authID, appName, secretKey, accountType, dataAuthenticator.getServiceUrl(), dataAuthenticator.getPassword(), dataAuthenticator.getDisplayName(), dataAuthenticator.getNote());
					warningDialog.setOnSwitchClick(convertAuthenticator);
					DialogControler.showDialog(activity, warningDialog);
				} else {
					WarningDialog warningDialog = WarningDialog.getInstance(context.getString(R.string.REMOVE_DATA_WARNING_TIT),
							context.getString(R.string.CONFIRM_DELETE_AUTHENTICATOR_TEXT));
					warningDialog.setOnPositiveClick(new RemoveAuthenticatorOnPositiveClick(username, authID, appName, secretKey, accountType));
					DialogControler.showDialog(activity, warningDialog);
				}
			}
		});

		return convertView;
	}

	private class AuthenticatorRemoveHolder {

		TextView txtUsername;
		TextView txtAppName;
		ImageView imgAuthIcon;
		ImageView imgRemove;
	}

	/**
	 * Removes the entry from the list shared with the base adapter, then calls the height helper
	 * on the list view and notifies observers; an index outside the list throws from List.remove.
	 */
	public void removeAuthenticator(int position) {
		authenticatorList.remove(position);
		Utility.setListViewHeightBasedOnChildren(listView);
		notifyDataSetChanged();
	}

}
