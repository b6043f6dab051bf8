/*
 * Shows the user's devices as a grouped settings-style list, with a next arrow and a check icon on
 * each row. The device whose id equals SettingsDevicesActivity.tokenId gets a leading asterisk.
 * Background selector and margins depend on where the row sits: first, last or middle. A lone row
 * takes both margins and its own selector.
 */
package com.fenvedex.saaspass.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenvedex.saaspass.R;
import com.fenvedex.saaspass.SettingsDevicesActivity;
import com.fenvedex.saaspass.model.UserDevice;

import java.util.ArrayList;
import java.util.List;

public final class CustomDeviceAdapter extends ArrayAdapter<UserDevice> {

	private final Context context;
	private final LayoutInflater inflater;
	private List<UserDevice> devicesList;

	/**
	 * A null argument is swapped for an empty list for the reads in getView, but the base adapter
	 * receives the argument as given.
	 */
	public CustomDeviceAdapter(Context context, int resource, List<UserDevice> devicesList) {
		super(context, resource, devicesList);
		this.context = context;
		this.devicesList = devicesList;
		if (this.devicesList == null) {
			this.devicesList = new ArrayList<UserDevice>();
		}
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// A fresh row is inflated on every call, so the margin changes below never carry over to
		// another row.
		View rowView = inflater.inflate(R.layout.devices_list_item, parent, false);

		TextView description = (TextView) rowView.findViewById(R.id.device_name);
		ImageView imgNext = (ImageView) rowView.findViewById(R.id.img_next);
		ImageView imgActive = (ImageView) rowView.findViewById(R.id.imgActive);

		// getDeviceID is called on each entry, so every id must be non-null. With tokenId "abc", a
		// device with id "abc" named Phone shows "*Phone".
		if (this.devicesList.get(position).getDeviceID().equals(SettingsDevicesActivity.tokenId)) {
			description.setText("*" + this.devicesList.get(position).getDeviceName());
		} else {
			description.setText(this.devicesList.get(position).getDeviceName());
		}
		imgNext.setImageResource(R.drawable.next_item);
		imgActive.setImageResource(R.drawable.checkcircle);

		/* Selector */

		RelativeLayout layerContainer = (RelativeLayout) rowView.findViewById(R.id.layercontainer);

		// The cast requires the container's parent in devices_list_item to be a LinearLayout;
		// margins are changed on this params object in place.
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) layerContainer.getLayoutParams();

		// Position 0 is checked first, so in a one-row list the first-row branch runs and keeps
		// its separator until the single-row block below.
		if (position == 0) {
			layerContainer.setBackgroundDrawable(this.context.getResources().getDrawable(R.drawable.first_row_selector));
			int marginTop = (int) this.context.getResources().getDimension(R.dimen.global_scroll_padding_top);
			params.setMargins(0, marginTop, 0, 0);
		} else if (position == this.devicesList.size() - 1) {
			layerContainer.setBackgroundDrawable(this.context.getResources()
					.getDrawable(R.drawable.last_row_selector));
			int marginBottom = (int) this.context.getResources().getDimension(R.dimen.global_scroll_padding_bottom);
			params.setMargins(0, 0, 0, marginBottom);
			rowView.findViewById(R.id.listSeparator).setVisibility(View.GONE);
		} else {
			layerContainer.setBackgroundDrawable(this.context.getResources().getDrawable(
					R.drawable.middle_row_selector));
		}

		// With one device, both margins replace the top-only margin set by the first-row branch.
		if (this.devicesList.size() == 1) {
			int marginTop = (int) this.context.getResources().getDimension(R.dimen.global_scroll_padding_top);
			int marginBottom = (int) this.context.getResources().getDimension(R.dimen.global_scroll_padding_bottom);
			params.setMargins(0, marginTop, 0, marginBottom);
			rowView.findViewById(R.id.listSeparator).setVisibility(View.GONE);
		}

		// Runs after the position branches, so the single-row selector replaces the first-row one.
		if (this.devicesList.size() == 1) {
			layerContainer.setBackgroundDrawable(this.context.getResources().getDrawable(R.drawable.single_row_selector));
		}

		return rowView;
	}
}
