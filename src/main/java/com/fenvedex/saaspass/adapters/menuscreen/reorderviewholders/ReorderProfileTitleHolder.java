/*
 * Binds the profile section header in the reorder list: init hides the add icon and indents the
 * header text by the table header left padding.
 */
package com.fenvedex.saaspass.adapters.menuscreen.reorderviewholders;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fenvedex.saaspass.R;

public class ReorderProfileTitleHolder extends RecyclerView.ViewHolder {

    private TextView txtHeader;
    private ImageView img;

    public ReorderProfileTitleHolder(View itemView) {
        super(itemView);

        img = (ImageView) itemView.findViewById(R.id.iconAdd);
        txtHeader=(TextView) itemView.findViewById(R.id.txt_header);
    }

    public void init() {

        img.setVisibility(View.GONE);

        // getDimension gives pixels as a float, truncated to int; only the left padding is
        // nonzero.
        int startPaddingLeft = (int) itemView.getContext().getResources().getDimension(R.dimen.menu_screen_table_header_paddingLeft);
        txtHeader.setPadding(startPaddingLeft,0,0,0);
    }
}
