/*
 * Shows each device as a single text row with its name, recycling rows through a holder stored in
 * the view tag; rows are made non-clickable and non-focusable.
 */
package com.fenvedex.saaspass.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.fenvedex.saaspass.R;
import com.fenvedex.saaspass.model.UserDevice;

import java.util.ArrayList;
import java.util.List;

public class DeviceForWifiLoginAdapter extends ArrayAdapter<UserDevice>{

	private final Context context;
	private List<UserDevice> devicesList;
	
    private final LayoutInflater inflater;
    	
	public DeviceForWifiLoginAdapter(Context context, int textViewResourceId, List<UserDevice> objects) {
		super(context, textViewResourceId, objects);
		 this.context = context;
		 this.devicesList = objects;
		 // A null list becomes an empty one for this adapter's own lookups; the superclass still
		 // gets the original argument.
		 if (this.devicesList == null) {
			 this.devicesList = new ArrayList<UserDevice>();
		 }
		 inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View view = convertView;
		final DeviceHolder holder;
		if(view == null){
			view = inflater.inflate(R.layout.simple_list_item_3, parent, false);
			// Clickability and focus are set only when the row is created; recycled rows keep
			// these settings.
			view.setClickable(false);
			view.setFocusable(false);
			holder = new DeviceHolder();
			holder.text1 = (TextView) view.findViewById(R.id.text1);
			view.setTag(holder);
		} else {
			holder = (DeviceHolder) view.getTag();
		}

        // The name is read from the adapter's own list at this position.
        holder.text1.setText(devicesList.get(position).getDeviceName());
		
        return view;
	}

	private class DeviceHolder {
		TextView text1;
	}
	
}
