/*
 * Binds the mobile number section header. A tap on the header goes to
 * MenuScreenView.onMobileNumberHeaderClick. A tap on the collapse arrow calls
 * ExpandedView.onExpandedPhoneClicked with this row's position. Each init recomputes the arrow's
 * visibility, its icon and the header padding from the Engine's phone list and its collapsed flag.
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

public class MobileTitleViewHolder extends RecyclerView.ViewHolder {
    private TextView txtHeader;
    private ImageView collapse;
    private View item;
    private MenuScreenView menuScreenView;
    private ExpandedView expandedView;
    private int position;

    public MobileTitleViewHolder(View view, MenuScreenView menuScreenView, ExpandedView expandedView) {
        super(view);
        this.menuScreenView = menuScreenView;
        this.expandedView = expandedView;
        item = view.findViewById(R.id.header);
        collapse = (ImageView) view.findViewById(R.id.collapse);
        txtHeader = (TextView) view.findViewById(R.id.txtHeader);
    }

    public void init(final int position) {
        this.position = position;
        item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                menuScreenView.onMobileNumberHeaderClick();
            }
        });


        // Non-empty list: the arrow is visible with a wider hit area and the text is unpadded; the
        // icon is collapse_down when collapsed and collapse_up when expanded. Empty list: the
        // arrow is gone and the header text is padded left by the table header dimension.
        if (!Engine.getInstance().isPhoneListEmpty()) {
            Engine.getInstance().expandClickArea(collapse, itemView.getContext());
            collapse.setVisibility(View.VISIBLE);
            txtHeader.setPadding(0, 0, 0, 0);
            if (Engine.getInstance().isCollapsedPhone()) {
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
                // Sets the icon for the opposite of the current flag before calling back, so a
                // collapsed section shows collapse_up as soon as the arrow is tapped.
                if (Engine.getInstance().isCollapsedPhone()) {
                    collapse.setImageResource(R.drawable.collapse_up);
                } else {
                    collapse.setImageResource(R.drawable.collapse_down);
                }

                expandedView.onExpandedPhoneClicked(position);
            }
        });
    }
}
