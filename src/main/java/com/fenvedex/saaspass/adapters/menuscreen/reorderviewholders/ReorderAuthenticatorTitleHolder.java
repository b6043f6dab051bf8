/*
 * Formats the authenticator section header in the reorder list: init hides the arrow image and
 * indents the header text by a dimension resource. The constructor only looks up views, so init
 * must follow it.
 */
package com.fenvedex.saaspass.adapters.menuscreen.reorderviewholders;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fenvedex.saaspass.R;

public class ReorderAuthenticatorTitleHolder extends RecyclerView.ViewHolder
{
	private TextView txtHeader;
	private ImageView imgArrow;

	public ReorderAuthenticatorTitleHolder(View view)
	{
		super(view);

		imgArrow = (ImageView) view.findViewById(R.id.imageView2);
		txtHeader = (TextView) view.findViewById(R.id.txt_header);
	}

	public void init()
	{
		imgArrow.setVisibility(View.GONE);

		// getDimension returns pixels as a float; the cast truncates, e.g. 24.75 becomes 24.
		int paddingLeft = (int) itemView.getContext().getResources().getDimension(R.dimen.menu_screen_table_header_paddingLeft);

		txtHeader.setPadding(paddingLeft, 0, 0, 0);
	}
}
