/*
 * Formats the computer login section header in the reorder list: init hides the next-page arrow
 * and indents the header text by a dimension resource. The constructor only looks up views, so
 * init must follow it.
 */
package com.fenvedex.saaspass.adapters.menuscreen.reorderviewholders;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fenvedex.saaspass.R;

public class ReorderComputerLoginTitleHolder extends RecyclerView.ViewHolder
{
	private TextView txtHeader;
	private ImageView imgArrow;
	private View item;

	public ReorderComputerLoginTitleHolder(View view)
	{
		super(view);

		item = view.findViewById(R.id.header);
		imgArrow = (ImageView) view.findViewById(R.id.imgNextPage);
		txtHeader = (TextView) view.findViewById(R.id.txtHeader);
	}

	public void init()
	{
		imgArrow.setVisibility(View.GONE);

		// The float pixel dimension is truncated to an int before being used as left padding.
		int paddingLeft = (int) itemView.getContext().getResources().getDimension(R.dimen.menu_screen_table_header_paddingLeft);

		txtHeader.setPadding(paddingLeft, 0, 0, 0);
	}
}
