/*
 * Holds a list row view with no fields, no data binding and no listeners.
 */
package com.fenvedex.saaspass.adapters.viewholders;

import android.support.wearable.view.WearableListView;
import android.view.View;

public class BlankViewHolder extends WearableListView.ViewHolder {
	public BlankViewHolder(View itemView) {
		super(itemView);
	}
}
