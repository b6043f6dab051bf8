/*
 * Lists email addresses as text rows. Tapping a row opens the edit screen for that address, passes
 * the address as the "Email" extra and applies a slide transition on the activity given at
 * construction. Each call inflates a new row and ignores convertView, so every row gets its own
 * listener bound to its address.
 */
package com.fenvedex.saaspass.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.fenvedex.saaspass.EmailAddressEditActivity;
import com.fenvedex.saaspass.R;
import com.fenvedex.saaspass.model.EmailAddress;

import java.util.List;

public class EmailAdapter extends ArrayAdapter<EmailAddress> {
	
	private final Context context;
	
	private final List<EmailAddress> emailAddressesList;
	
	private Activity activity;
	
	private final ListView listView;
	
    final LayoutInflater inflater;
	
	public EmailAdapter(Context context, Activity authActivity, int textViewResourceId, List<EmailAddress> objects, ListView lv) {
		super(context, textViewResourceId, objects);
		this.context = context;
		this.emailAddressesList = objects;
		this.activity = authActivity;
		this.listView = lv;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		EmailAddress email = emailAddressesList.get(position);
		
		View view = inflater.inflate(R.layout.simple_list_item_3, parent, false);
		
		TextView txtEmailAddress = (TextView) view.findViewById(R.id.text1);
		txtEmailAddress.setText(email.getEmailAddress());
		
		// The listener captures this row's address object, so a tap edits exactly the address that
		// was bound here.
		View.OnClickListener listener = new Listener(email);
		
		view.setOnClickListener(listener);
		
		return view;
	}
	
	private class Listener implements android.view.View.OnClickListener {
		
		private EmailAddress address;
		
		private Listener(EmailAddress addr) {
			address = addr;
		}

		@Override
		public void onClick(View v) {
			Intent editIntent = new Intent(context.getApplicationContext(), EmailAddressEditActivity.class);
			editIntent.putExtra("Email", address);
			// With this flag the start succeeds even when the stored context is not an Activity.
			editIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(editIntent);
			// The transition is applied after startActivity, as overridePendingTransition
			// requires, and on the activity rather than the context.
			activity.overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
		}
		
	}

}
