/*
 * Lists stored login accounts, each row showing a display name (falling back to the username), the
 * app name, an account icon and a remove button. Tapping remove stores the row position in the
 * engine's password-manager slot and gathers the account's username, ID, app name, key and type.
 * It then shows a warning dialog whose confirm action receives those values. removeAuthenticator
 * deletes the entry at a position from the list shared with the superclass, resizes the list view
 * and refreshes the rows.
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
import com.fenvedex.saaspass.dialogs.clicks.RemoveAuthenticatorOnPositiveClick;
import com.fenvedex.saaspass.model.Authenticator;
import com.fenvedex.saaspass.util.Utility;

import java.util.List;

public class PasswordManagerRemoveAdapter extends ArrayAdapter<Authenticator> {

	private Context context;

	private List<Authenticator> authenticatorList;

	private Activity activity;

	private ListView listView;

	private LayoutInflater inflater;

	public PasswordManagerRemoveAdapter(Context context, Activity authActivity, int textViewResourceId,
			List<Authenticator> objects, ListView lv) {
		super(context, textViewResourceId, objects);
		this.context = context;
		authenticatorList = objects;
		this.activity = authActivity;
		this.listView = lv;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View view = convertView;
		final Authenticator dataAuthenticator = authenticatorList.get(position);
		final AuthenticatorRemoveHolder holder;
		// Child views are looked up once per inflated row and kept in the tag; recycled rows reuse
		// the holder.
		if (view == null) {
			view = inflater.inflate(R.layout.authenticator_remove_list_item, parent, false);
			holder = new AuthenticatorRemoveHolder();
			holder.txtUsername = (TextView) view.findViewById(R.id.text1);
			holder.txtAppName = (TextView) view.findViewById(R.id.text2);
			holder.imgRemove = (ImageView) view.findViewById(R.id.img2);
			holder.imgAuthIcon = (ImageView) view.findViewById(R.id.img1);
			view.setTag(holder);
		} else {
			holder = (AuthenticatorRemoveHolder) view.getTag();
		}

		// A null or empty display name falls back to the username; for example, display name ""
		// with username "user1" shows "user1".
		if (dataAuthenticator.getDisplayName() != null && dataAuthenticator.getDisplayName().length() > 0) {
			holder.txtUsername.setText(dataAuthenticator.getDisplayName());
		} else {
			holder.txtUsername.setText(dataAuthenticator.getUsername());
		}
		holder.txtAppName.setText(dataAuthenticator.getAppName());

		// The icon is set again on every bind, so a recycled image view does not keep the previous
		// account's icon; 48 is passed as the icon size.
		dataAuthenticator.setIconForAccount(activity, holder.imgAuthIcon, 48);

		// A new listener per bind captures this row's position and account, replacing any listener
		// on a recycled row.
		holder.imgRemove.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The stored value is the index at bind time; it points to the tapped account only
				// while the list is unchanged until confirmation.
				Engine.getInstance().setDataPositionPassManager(position);
				String username = dataAuthenticator.getUsername();
				Long accId = dataAuthenticator.getAuthId();
				String appName = dataAuthenticator.getAppName();
				// The key and the other values are read when the button is tapped, not at bind
				// time.
				String key = dataAuthenticator.getKey(context.getApplicationContext());
				String accountType = dataAuthenticator.getAccountType();
				WarningDialog dialog = WarningDialog.getInstance(context.getString(R.string.REMOVE_DATA_WARNING_TIT), context.getString(R.string.CONFIRM_DELETE_LOGIN_ITEM_TEXT));
				dialog.setOnPositiveClick(new RemoveAuthenticatorOnPositiveClick(username, accId, appName, key, accountType));
				DialogControler.showDialog(activity, dialog);
			}
		});
		return view;
	}

	/**
	 * Removing from the list shared with the superclass lowers getCount by one, and an
	 * out-of-range position throws IndexOutOfBoundsException. The list view height is recomputed
	 * before the rows are refreshed.
	 */
	public void removeAuthenticator(int position) {
		authenticatorList.remove(position);
		Utility.setListViewHeightBasedOnChildren(listView);
		notifyDataSetChanged();
	}

	private class AuthenticatorRemoveHolder {

		TextView txtUsername;
		TextView txtAppName;
		ImageView imgAuthIcon;
		ImageView imgRemove;
	}
}
