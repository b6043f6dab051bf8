/*
 * Shows one row per BLEComputerLocl, with only its computer name, read straight from the list
 * passed in. Each getView call inflates a fresh row and makes it non-clickable and non-focusable.
 * getNote gives bounds-checked access to an item.
 */
package com.fenvedex.saaspass.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.fenvedex.saaspass.R;
import com.fenvedex.saaspass.model.BLEComputerLocl;

import java.util.ArrayList;

public final class BluetoothDevicesAdapter extends ArrayAdapter<BLEComputerLocl> {

	private final ArrayList<BLEComputerLocl> items;
	private final Context context;
	private final LayoutInflater inflater;

	public BluetoothDevicesAdapter(Context context, ArrayList<BLEComputerLocl> items, ListView listView) {
		super(context, R.layout.simple_list_item_3, items);
		this.context = context;
		this.items = items;
		this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * Returns null for a null list or for a position at or past the end; position must not be
	 * negative.
	 */
	public BLEComputerLocl getNote(int position) {
		if (this.items == null) {
			return null;
		} else if (position < this.items.size() && this.items.size() != 0) {
			return this.items.get(position);
		}
		return null;

	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// convertView is ignored, so every call inflates a new row.
		View rowView = this.inflater.inflate(R.layout.simple_list_item_3, parent, false);

		rowView.setClickable(false);
		rowView.setFocusable(false);

		BLEComputerLocl item = this.items.get(position);

		// A null entry still produces a row, just with no text set.
		if (item != null) {

			TextView title = (TextView) rowView.findViewById(R.id.text1);

			if (title != null) {
				title.setText(item.getBleComputerName());
			}
		}

		return rowView;
	}

	@Override
	public int getCount() {
		return this.items.size();
	}


}
