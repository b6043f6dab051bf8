/*
 * Binds the header row of the computer-login section: the header text, a collapse arrow and the
 * click handling. The adapter calls init with the row position on each bind. A tap on the header
 * goes to MenuScreenView. A tap on the arrow flips its image from Engine's collapse state and then
 * notifies ExpandedView with the position. Whether the arrow shows, and which image it starts
 * with, depends on Engine's list and collapse state at bind time.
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

public class ComputerLoginTitleViewHolder extends RecyclerView.ViewHolder {

    private MenuScreenView menuScreenView;
    private TextView txtHeader;
    private View item;
    private ExpandedView expandedView;
    private ImageView collapse;
    private int position;

    public ComputerLoginTitleViewHolder(View itemView, MenuScreenView menuScreenView,
                                        ExpandedView expandedView) {
        super(itemView);
        this.menuScreenView = menuScreenView;
        this.expandedView = expandedView;
        item = itemView.findViewById(R.id.header);
        // Unlike the authenticator header, the arrow is looked up from the whole row view, not
        // from inside R.id.header.
        collapse = (ImageView) itemView.findViewById(R.id.collapse);
        txtHeader = (TextView) itemView.findViewById(R.id.txtHeader);
    }

    public void init(final int position) {
        this.position = position;
        item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                menuScreenView.onComputerLoginHeaderClick();
            }
        });
        // A non-empty list shows the arrow with zero text padding: collapse_down when collapsed,
        // collapse_up when expanded. An empty list hides the arrow and indents the text by
        // menu_screen_table_header_paddingLeft.
        if (!Engine.getInstance().isCompLoginListEmpty()){
            Engine.getInstance().expandClickArea(collapse, itemView.getContext());
            collapse.setVisibility(View.VISIBLE);
            txtHeader.setPadding(0,0,0,0);
            if (Engine.getInstance().isCollapsedComputerLogin()){
                collapse.setImageResource(R.drawable.collapse_down);
            } else {
                collapse.setImageResource(R.drawable.collapse_up);
            }
        } else {
            int padding = (int)itemView.getContext().getResources().getDimension(R.dimen.menu_screen_table_header_paddingLeft);
            collapse.setVisibility(View.GONE);
            txtHeader.setPadding(padding,0,0,0);
        }
        // This listener is attached even when the arrow is GONE, but a view that is GONE receives
        // no taps.
        collapse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Engine is read before expandedView is notified, so a collapsed state switches
                // the image to collapse_up.
                if (Engine.getInstance().isCollapsedComputerLogin()) {
                    collapse.setImageResource(R.drawable.collapse_up);
                } else {
                    collapse.setImageResource(R.drawable.collapse_down);
                }
                expandedView.onExpandedCompLogin(position);
            }
        });
    }
}
