/*
 * Formats the company applications section header in the reorder list: init sets the title from a
 * string resource, indents it by a dimension resource and hides the header image. The constructor
 * only looks up views, so the title stays unset until init runs.
 */
package com.fenvedex.saaspass.adapters.menuscreen.reorderviewholders;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fenvedex.saaspass.R;

public class ReorderCompanyApplicationTitleHolder extends RecyclerView.ViewHolder
{
	private TextView txtHeader;
	private ImageView imgHeader;
	private View item;

	public ReorderCompanyApplicationTitleHolder(View view)
	{
		super(view);

		item = view.findViewById(R.id.header);
		txtHeader = (TextView) view.findViewById(R.id.txtHeader);
		imgHeader = (ImageView) view.findViewById(R.id.imgHeader);
	}

	public void init()
	{
		txtHeader.setText(item.getContext().getString(R.string.CAPSULE_COMPANY_APPLICATIONS_TIT));

		// The float pixel size is truncated toward zero by the cast, e.g. 16.5 becomes 16.
		int paddingLeft = (int) itemView.getContext().getResources().getDimension(R.dimen.menu_screen_table_header_paddingLeft);

		txtHeader.setPadding(paddingLeft, 0, 0, 0);

		imgHeader.setVisibility(View.GONE);
	}
}
