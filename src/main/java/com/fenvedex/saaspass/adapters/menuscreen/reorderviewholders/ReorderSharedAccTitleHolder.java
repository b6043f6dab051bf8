/*
 * Binds the shared account section header, indenting its text by the table header left padding;
 * unlike the other title holders, this happens in the constructor, with no init to call.
 */
package com.fenvedex.saaspass.adapters.menuscreen.reorderviewholders;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fenvedex.saaspass.R;

public class ReorderSharedAccTitleHolder extends RecyclerView.ViewHolder {

    private TextView txtHeader;

    public ReorderSharedAccTitleHolder(View itemView) {
        super(itemView);

        txtHeader=(TextView) itemView.findViewById(R.id.txt_header);
        // Pixels from getDimension are truncated to int; the other padding sides are zero.
        int startPaddingLeft = (int) itemView.getContext().getResources().getDimension(R.dimen.menu_screen_table_header_paddingLeft);
        txtHeader.setPadding(startPaddingLeft,0,0,0);
    }
}
