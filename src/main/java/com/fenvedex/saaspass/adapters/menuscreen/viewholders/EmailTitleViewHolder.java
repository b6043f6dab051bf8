/*
 * Binds the email section header, which has two tap targets. A tap on the header area is reported
 * to MenuScreenView. A tap on the collapse arrow passes this row's position to ExpandedView. The
 * arrow and the header padding depend on whether the Engine's email list is empty and whether the
 * email section is collapsed, so init re-reads that state on every bind.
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

public class EmailTitleViewHolder extends RecyclerView.ViewHolder {
    private TextView txtHeader;
    private View item;
    private ImageView collapse;
    private MenuScreenView menuScreenView;
    private ExpandedView expandedView;
    private int position;

    public EmailTitleViewHolder(View view, MenuScreenView menuScreenView, ExpandedView expandedView) {
        super(view);
        this.menuScreenView = menuScreenView;
        this.expandedView = expandedView;
        item = view.findViewById(R.id.header);
        txtHeader = (TextView) item.findViewById(R.id.txtHeader);
        collapse = (ImageView) view.findViewById(R.id.collapse);
    }

    public void init(final int position) {
        this.position = position;

        item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                menuScreenView.onEmailHeaderClick();
            }
        });

        // When there are emails, the arrow is shown with an enlarged touch area and the text sits
        // flush. It shows collapse_down while collapsed and collapse_up while expanded. When there
        // are none, the arrow is hidden and the text gets the left header padding instead.
        if (!Engine.getInstance().isEmailListEmpty()) {
            Engine.getInstance().expandClickArea(collapse, itemView.getContext());
            collapse.setVisibility(View.VISIBLE);
            txtHeader.setPadding(0, 0, 0, 0);

            if (Engine.getInstance().isCollapsedMail()) {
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
                // Flips the icon against the current collapsed flag before the callback, so that
                // collapsed shows collapse_up, and the arrow changes the moment it is tapped.
                if (Engine.getInstance().isCollapsedMail()) {
                    collapse.setImageResource(R.drawable.collapse_up);
                } else {
                    collapse.setImageResource(R.drawable.collapse_down);
                }
                expandedView.onExpandedEmailBtnClicked(position);
            }
        });
    }
}
