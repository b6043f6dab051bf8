/*
 * Turns a list of strings into a grouped settings list, each row showing its string and a next
 * arrow. Row shape follows position. The first row gets the top margin and the first-row selector.
 * The last row gets the bottom margin with its separator hidden, and rows between get the middle
 * selector. A lone row gets both margins.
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

import java.util.ArrayList;

public final class CustomSettingsAdapter extends ArrayAdapter<String> {

	private final ArrayList<String> values;
	private final Context context;
	private final LayoutInflater inflater;

	public CustomSettingsAdapter(Context context, ArrayList<String> values) {
		super(context, R.layout.settings_list_item, values);
		this.context = context;
		this.values = values;

		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		// Every call inflates a fresh row, so margins set on one row's params never leak into
		// another.
		View rowView = inflater.inflate(R.layout.settings_list_item, parent, false);

		// initialize variables
		TextView option = (TextView) rowView.findViewById(R.id.sett_option);
		ImageView imgNext = (ImageView) rowView.findViewById(R.id.sett_img_next);

		option.setText(this.values.get(position));
		imgNext.setImageResource(R.drawable.next_item);


		/* Selector */

		RelativeLayout layerContainer = (RelativeLayout) rowView.findViewById(R.id.layercontainer);

		// The cast requires the container's parent in settings_list_item to be a LinearLayout;
		// margins are set on this params object directly.
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) layerContainer.getLayoutParams();

		// Position 0 is tested before the last-row check, so in a one-item list row 0 always takes
		// this branch.
		if (position == 0) {

			layerContainer.setBackgroundDrawable(this.context
					.getResources().getDrawable(R.drawable.first_row_selector));
			int marginTop = (int)this.context.getResources().getDimension(R.dimen.global_scroll_padding_top);
			params.setMargins(0, marginTop, 0, 0);

		} else if (position == this.values.size() - 1) {

			layerContainer.setBackgroundDrawable(this.context
					.getResources().getDrawable(R.drawable.last_row_selector));
			int marginBottom = (int)this.context.getResources().getDimension(R.dimen.global_scroll_padding_bottom);
			params.setMargins(0, 0, 0, marginBottom);
			rowView.findViewById(R.id.listSeparator).setVisibility(View.GONE);


		} else {

			layerContainer.setBackgroundDrawable(this.context
					.getResources().getDrawable(R.drawable.middle_row_selector));

		}

		// With one value, row 0 gets both margins and its separator hidden; its selector stays
		// first_row_selector, since nothing here replaces it.
		if (this.values.size() == 1) {
			int marginTop = (int)this.context.getResources().getDimension(R.dimen.global_scroll_padding_top);
			int marginBottom = (int)this.context.getResources().getDimension(R.dimen.global_scroll_padding_bottom);
			params.setMargins(0, marginTop, 0, marginBottom);
			rowView.findViewById(R.id.listSeparator).setVisibility(View.GONE);
		}

		return rowView;
	}

}
