/*
 * Binds the password manager section header. A tap on the header goes to
 * MenuScreenView.onPasswordManagerHeaderClick. A tap on the collapse arrow goes to
 * ExpandedView.onExpandedPassManager with this row's position. Each time init runs, the arrow, its
 * icon and the header text padding follow the Engine's password manager list and its collapsed
 * flag.
 */
package com.fenvedex.saaspass.adapters.menuscreen.viewholders;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fenvedex.saaspass.R;
import com.fenvedex.saaspass.adapters.menuscreen.MenuScreenView;
import com.fenvedex.saaspass.controlers.Engine;
import com.fenvedex.saaspass.interfaces.ExpandedView;

public class PassManagerTitleViewHolder extends RecyclerView.ViewHolder {
    private TextView txtHeader;
    private ImageView collapse;
    private ImageView adIcon;
    private View item;
    private MenuScreenView menuScreenView;
    private ExpandedView expandedView;
    private int position;

    public PassManagerTitleViewHolder(View view, MenuScreenView menuScreenView, ExpandedView expandedView) {
        super(view);
        this.menuScreenView = menuScreenView;
        this.expandedView = expandedView;
        item = view.findViewById(R.id.header);
        collapse = (ImageView) view.findViewById(R.id.collapse);
        txtHeader = (TextView) view.findViewById(R.id.txt_header);
        adIcon = (ImageView) view.findViewById(R.id.iconAdd);
    }

    public void init(final int position) {
        this.position = position;

        item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                menuScreenView.onPasswordManagerHeaderClick();
            }
        });

        // If the list has entries, the arrow shows collapse_down while collapsed and collapse_up
        // while expanded, with a widened touch area and no text padding. If the list is empty, the
        // arrow is gone and the text takes its left padding from
        // menu_screen_table_header_paddingLeft.
        if (!Engine.getInstance().isPassManagerListEmpty()) {
            Engine.getInstance().expandClickArea(collapse, itemView.getContext());
            collapse.setVisibility(View.VISIBLE);
            txtHeader.setPadding(0, 0, 0, 0);
            if (Engine.getInstance().isCollapsedPassManager()) {
                collapse.setImageResource(R.drawable.collapse_down);
            } else {
                collapse.setImageResource(R.drawable.collapse_up);
            }

        } else {
            int pad = (int) itemView.getContext().getResources().getDimension(R.dimen.menu_screen_table_header_paddingLeft);
            collapse.setVisibility(View.GONE);
            txtHeader.setPadding(pad, 0, 0, 0);
        }

        collapse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips the icon against the current collapsed flag before the callback runs, so
                // the arrow responds the moment it is tapped.
                if (Engine.getInstance().isCollapsedPassManager()) {
                    collapse.setImageResource(R.drawable.collapse_up);
                } else {
                    collapse.setImageResource(R.drawable.collapse_down);
                }
                expandedView.onExpandedPassManager(position);
            }
        });
    }
}
