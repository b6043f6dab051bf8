package com.fenvedex.saaspass.adapters.menuscreen.reorderviewholders;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fenvedex.saaspass.R;

/**
 * Header row of the reorder list, titled with the ONETIMEPASSWORD_TIT string.
 */
public class ReorderAccountTitleHolder extends RecyclerView.ViewHolder
{
	private TextView txtHeader;
	private ImageView imgHeader;
	private View item;

	public ReorderAccountTitleHolder(View view)
	{
		super(view);

		item = view.findViewById(R.id.header);
		txtHeader = (TextView) view.findViewById(R.id.txtHeader);
		imgHeader = (ImageView) view.findViewById(R.id.imgHeader);
	}

	public void init()
	{
		txtHeader.setText(item.getContext().getString(R.string.ONETIMEPASSWORD_TIT));

		// getDimension returns pixels as a float, and the cast truncates (15.75 becomes 15). Top,
		// right and bottom padding are set to 0.
		int paddingLeft = (int) itemView.getContext().getResources().getDimension(R.dimen.menu_screen_table_header_paddingLeft);

		txtHeader.setPadding(paddingLeft, 0, 0, 0);

		imgHeader.setVisibility(View.GONE);
	}
}
