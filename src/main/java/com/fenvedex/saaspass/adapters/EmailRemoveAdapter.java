/*
 * Lists email addresses with a remove icon that is shown only for addresses allowed to be deleted.
 * Tapping the icon stores the row position in the engine singleton and shows a warning dialog
 * whose confirm action receives a copy of the address. removeEmail deletes the entry at a given
 * position from the list shared with the superclass. It then resizes the list view to its children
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
import com.fenvedex.saaspass.dialogs.clicks.RemoveEmailOnPositiveClick;
import com.fenvedex.saaspass.model.EmailAddress;
import com.fenvedex.saaspass.util.Utility;

import java.util.List;

public class EmailRemoveAdapter extends ArrayAdapter<EmailAddress> {
	
	private final Context context;
	
	private final List<EmailAddress> emailAddressesList;
	
	private Activity activity;
	
	private final ListView listView;
	
    private final LayoutInflater inflater;
	
	public EmailRemoveAdapter(Context context, Activity authActivity, int textViewResourceId, List<EmailAddress> objects, ListView lv) {
		super(context, textViewResourceId, objects);
		this.context = context;
		this.emailAddressesList = objects;
		this.listView = lv;
		this.activity = authActivity;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View view = convertView;
		final EmailAddress dataEmailAddress = emailAddressesList.get(position);
		final RemoveEmailHolder holder;
		
		// Child views are looked up once per inflated row and cached in the tag; recycled rows
		// reuse the holder.
		if(view == null) {
			view = inflater.inflate(R.layout.simple_remove_list_item, parent, false);
			holder = new RemoveEmailHolder();
			holder.txtEmailAddress = (TextView) view.findViewById(R.id.text1);
			holder.imgRemove = (ImageView) view.findViewById(R.id.img1);
			view.setTag(holder);
		} else {
			holder = (RemoveEmailHolder) view.getTag();
		}
		
		// Both branches set visibility explicitly, because a recycled row may keep the previous
		// item's icon state.
		if (!dataEmailAddress.isAllowDelete()) {
			holder.imgRemove.setVisibility(View.GONE);
		} else {
			holder.imgRemove.setVisibility(View.VISIBLE);
		}
		
		holder.txtEmailAddress.setText(dataEmailAddress.getEmailAddress());
		
		// A new listener is attached on each bind so it captures the current position and address,
		// replacing any listener left on a recycled row.
		holder.imgRemove.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The copy is built from the four fields of the row's address, so the dialog
				// action holds its own object rather than the list entry.
				EmailAddress address = new EmailAddress(dataEmailAddress.getEmailAddress(),dataEmailAddress.getEmailId(), dataEmailAddress.isVerified(), dataEmailAddress.isAllowDelete());
				// This is the index at bind time; it matches the tapped address only while the
				// list is not changed before the dialog is confirmed.
				Engine.getInstance().setDataPosition(position);
				WarningDialog dialog = WarningDialog.getInstance(context.getString(R.string.REMOVE_DATA_WARNING_TIT), context.getString(R.string.CONFIRM_DELETE_EMAIL_TEXT));
				dialog.setOnPositiveClick(new RemoveEmailOnPositiveClick(address));
				DialogControler.showDialog(activity, dialog);
			}
		});
		return view;
	}

	/**
	 * The list is the one passed to the superclass, so removing from it lowers getCount by one. An
	 * out-of-range position throws IndexOutOfBoundsException. The list view height is recomputed
	 * before notifyDataSetChanged redraws the rows.
	 */
	public void removeEmail(int position) {
		this.emailAddressesList.remove(position);
		Utility.setListViewHeightBasedOnChildren(listView);
		notifyDataSetChanged();
	}

	private class RemoveEmailHolder {
		
		TextView txtEmailAddress;
		ImageView imgRemove;
	}
}
