/*
 * Holds the header row of the duplicate-password section. The constructor finds the header and its
 * text and keeps the screen callback and the context. init gives the header a click listener whose
 * body is empty.
 */
package com.fenvedex.saaspass.adapters.menuscreen.viewholders;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fenvedex.saaspass.R;
import com.fenvedex.saaspass.adapters.menuscreen.SecurityCheckupMenuScreenView;

public class DuplicatePasswordTitleViewHolder extends RecyclerView.ViewHolder {

    private View item;
    private TextView txtHeader;
    private SecurityCheckupMenuScreenView screenView;
    private Context context;

    public DuplicatePasswordTitleViewHolder(View itemView, SecurityCheckupMenuScreenView screenView, Context context) {
        super(itemView);
        this.screenView = screenView;
        this.context = context;
        item = itemView.findViewById(R.id.header);
        txtHeader = (TextView) itemView.findViewById(R.id.txt_header);
    }

    public void init() {
        // Attaching a listener makes the header clickable, so a tap is taken by the header and
        // triggers no action.
        item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
    }
}
