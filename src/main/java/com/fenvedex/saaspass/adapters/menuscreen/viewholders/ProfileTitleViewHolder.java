/*
 * Binds the profiles section header. Tapping the header forwards to MenuScreenView's registration
 * handler. A collapse arrow, shown only when the engine has profiles, toggles the section through
 * ExpandedView, and its icon follows the engine's profile-collapse flag.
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

public class ProfileTitleViewHolder extends RecyclerView.ViewHolder {
    private View item;
    private TextView txt_header;
    private ImageView collapse;
    private MenuScreenView menuScreenView;
    private ExpandedView expandedView;
    /**
     * Adapter position, handed to ExpandedView when the arrow is tapped.
     */
    private int position;


    public ProfileTitleViewHolder(View itemView, MenuScreenView menuScreenView, ExpandedView expandedView) {
        super(itemView);
        this.menuScreenView = menuScreenView;
        this.expandedView = expandedView;
        item = itemView.findViewById(R.id.header);
        txt_header = (TextView) item.findViewById(R.id.txt_header);
        collapse = (ImageView) item.findViewById(R.id.collapse);
    }

    public void init(int position){
        this.position= position;
        item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                menuScreenView.onRegistrationProfileHeaderClick();
            }
        });


        // With profiles, the arrow is shown with an enlarged touch area and the header text loses
        // its padding; the down arrow means collapsed, the up arrow expanded.
        if (Engine.getInstance().isProfileListEmpty() == false) {
            Engine.getInstance().expandClickArea(collapse, itemView.getContext());
            collapse.setVisibility(View.VISIBLE);
            txt_header.setPadding(0, 0, 0, 0);
            if (Engine.getInstance().isCollapsedProfile()) {
                collapse.setImageResource(R.drawable.collapse_down);
            } else {
                collapse.setImageResource(R.drawable.collapse_up);
            }
        } else {
            // Without profiles, the arrow is hidden and the header text gets left padding in its
            // place.
            int paddingLeft = (int) itemView.getContext().getResources()
                    .getDimension(R.dimen.menu_screen_table_header_paddingLeft);
            collapse.setVisibility(View.GONE);
            txt_header.setPadding(paddingLeft, 0, 0, 0);
        }
        collapse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The icon is flipped from the flag read before the callback, so it shows the
                // opposite of the current state without waiting for a rebind.
                if (Engine.getInstance().isCollapsedProfile()) {
                    collapse.setImageResource(R.drawable.collapse_up);
                } else {
                    collapse.setImageResource(R.drawable.collapse_down);
                }
                expandedView.onExpandedProfileClicked(position);
            }

        });
    }


}
