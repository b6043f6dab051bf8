/*
 * Binds the header row of the authenticator section in a RecyclerView list: the header text, a
 * collapse arrow and the click handling. The adapter builds the holder with the row view and two
 * callbacks, then calls init with the row position on each bind. init reads state from the Engine
 * singleton to decide whether the arrow appears and which image it shows. It then sends arrow taps
 * to ExpandedView and taps on the whole header to MenuScreenView.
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

public class AuthenticatorTitleViewHolder extends RecyclerView.ViewHolder {

    private MenuScreenView menuScreenView;
    private TextView txtHeader;
    private View item;
    private ExpandedView expandedView;
    private ImageView collapse;
    private int position;

    public AuthenticatorTitleViewHolder(View itemView, MenuScreenView menuScreenView,
                                        ExpandedView expandedView) {
        super(itemView);
        this.menuScreenView = menuScreenView;
        this.expandedView = expandedView;
        // The arrow is looked up inside this header view, so the layout must nest R.id.collapse
        // under R.id.header.
        item = itemView.findViewById(R.id.header);
        collapse = (ImageView) item.findViewById(R.id.collapse);
        txtHeader = (TextView) itemView.findViewById(R.id.txt_header);
    }

    public void init(final int position) {
        this.position = position;
        // When the list is empty there is nothing to collapse. The arrow is then hidden, and the
        // header text takes its left padding from menu_screen_table_header_paddingLeft instead of
        // zero.
        if (!Engine.getInstance().isAuthListEmpty()){
            Engine.getInstance().expandClickArea(collapse, itemView.getContext());
            collapse.setVisibility(View.VISIBLE);
            collapse.setClickable(true);
            if (Engine.getInstance().isCollapsedAuth()) {
                collapse.setImageResource(R.drawable.collapse_down);
            } else {
                collapse.setImageResource(R.drawable.collapse_up);
            }
            txtHeader.setPadding(0,0,0,0);
        } else {
            int padding = (int)itemView.getContext().getResources().getDimension(R.dimen.menu_screen_table_header_paddingLeft);
            collapse.setVisibility(View.GONE);
            collapse.setClickable(false);
            txtHeader.setPadding(padding,0,0,0);
        }
        // The listener is attached only when the arrow was just made visible. On a later bind with
        // an empty list the arrow is GONE, so a listener left over from an earlier bind cannot
        // fire.
        if (collapse.getVisibility() == View.VISIBLE) {
            collapse.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setCollapseImg();
                    expandedView.onExpandedAuthClicked(position);
                }
            });
        }
        item.setVisibility(View.VISIBLE);
        item.setClickable(true);
        item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                menuScreenView.onAuthenticatorHeaderClick();
            }
        });
    }

    /**
     * Reads Engine before expandedView is notified, so the image follows the state as it was at
     * tap time. A collapsed state gives collapse_up here, while init shows collapse_down for that
     * same state.
     */
    private void setCollapseImg(){
        if (Engine.getInstance().isCollapsedAuth()){
            collapse.setImageResource(R.drawable.collapse_up);
        } else {
            collapse.setImageResource(R.drawable.collapse_down);
        }
    }
}
