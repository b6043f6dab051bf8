/*
 * Formats the email section header in the reorder list: init hides its image and indents the
 * header text by a dimension resource. The constructor only looks up views, so init must follow
 * it.
 */
package com.fenvedex.saaspass.adapters.menuscreen.reorderviewholders;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fenvedex.saaspass.R;

public class ReorderEmailTitleHolder extends RecyclerView.ViewHolder
{
	private TextView txtHeader;
	private ImageView img;

	public ReorderEmailTitleHolder(View view)
	{
		super(view);

		img = (ImageView) view.findViewById(R.id.imageView);
		txtHeader = (TextView) view.findViewById(R.id.txtHeader);
	}

	public void init()
	{

		img.setVisibility(View.GONE);

		int paddingLeft = (int) itemView.getContext().getResources().getDimension(R.dimen.menu_screen_table_header_paddingLeft);

		txtHeader.setPadding(paddingLeft, 0, 0, 0);
	}
}
