/*
 * Lists phone numbers as single text rows, recycling each row through a holder kept in the view
 * tag. Each bind attaches a click listener that opens the edit screen for that phone. The listener
 * passes the phone as the "Phone" extra and applies a slide transition on the activity given at
 * construction.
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

import com.fenvedex.saaspass.MobileNumberEditActivity;
import com.fenvedex.saaspass.R;
import com.fenvedex.saaspass.model.Phone;

import java.util.List;

public class MobileNumberAdapter extends ArrayAdapter<Phone> {

	private Context context;
	
	private List<Phone> phoneList;

	private Activity activity;

	private ListView listView;

	private final LayoutInflater inflater;
	
	public MobileNumberAdapter(Context context, Activity authActivity, int textViewResourceId, List<Phone> objects, ListView lv) {
		super(context, textViewResourceId, objects);
		this.context = context;
		this.activity = authActivity;
		this.phoneList = objects;
		this.listView = lv;			
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		Phone phone = phoneList.get(position);
		MobileNumberHolder holder;
		// Only a newly inflated row looks up its text view; a recycled row reads the holder from
		// its tag.
		if(view == null) {
			view = inflater.inflate(R.layout.simple_list_item_3, parent, false);
			holder = new MobileNumberHolder();			
			holder.txtPhoneNumber = (TextView) view.findViewById(R.id.text1);
			view.setTag(holder);
		} else {
			holder = (MobileNumberHolder) view.getTag();
		}	
		holder.txtPhoneNumber.setText(phone.getPhoneNumber());
		// A fresh listener replaces the one left on a recycled row, so a tap always edits the
		// phone currently shown.
		view.setOnClickListener(new Listener(phone));
		return view;
	}
	
	private class MobileNumberHolder {    
		TextView txtPhoneNumber;
	}
	
	/**
	 * The listener holds the phone object captured at bind time, not a position.
	 */
	private class Listener implements android.view.View.OnClickListener {
		private Phone phone;
		private Listener(Phone p) {
			this.phone = p;
		}
		@Override
		public void onClick(View v) {
			Intent editIntent = new Intent(context.getApplicationContext(), MobileNumberEditActivity.class);
			editIntent.putExtra("Phone", phone);
			// With this flag the start works even when the stored context is not an Activity.
			editIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(editIntent);
			// The transition is applied after startActivity, as overridePendingTransition
			// requires.
			activity.overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			
		}
	}
}
