/*
 * Binds the shared-accounts section header. When the engine reports accounts, it shows the
 * collapse arrow matching the collapsed flag and drops the title padding; when the list is empty,
 * it hides the arrow and indents the title by the header padding dimension. A tap on the arrow
 * flips its icon and passes the bound position to ExpandedView.onExpandedSharedAcc.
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

public class SharedAccountsTitleViewHolder extends RecyclerView.ViewHolder {
    private int position;
    private MenuScreenView menuScreenView;
    private View item;

    private ImageView collapse;
    private TextView txtHeader;
    private ExpandedView expandedView;

    public SharedAccountsTitleViewHolder(View itemView, MenuScreenView menuScreenView, ExpandedView expandedView) {
        super(itemView);

        this.menuScreenView = menuScreenView;
        this.expandedView = expandedView;

        item = itemView.findViewById(R.id.header);
        collapse = (ImageView) itemView.findViewById(R.id.collapse);
        txtHeader = (TextView) itemView.findViewById(R.id.txt_header);

    }


    public void init(final int position) {
        this.position = position;

        if(!Engine.getInstance().isSharedAccListEmpty()){
            // Widens the touch area of the small arrow through the engine helper before it is
            // shown.
            Engine.getInstance().expandClickArea(collapse, itemView.getContext());
            collapse.setVisibility(View.VISIBLE);
            txtHeader.setPadding(0,0,0,0);

            if(Engine.getInstance().isCollapsedSharedAcc()){
                collapse.setImageResource(R.drawable.collapse_down);
            }else {
                collapse.setImageResource(R.drawable.collapse_up);
            }
        }else {
            int tempPadding = (int)itemView.getContext().getResources().getDimension(R.dimen.menu_screen_table_header_paddingLeft);
            collapse.setVisibility(View.GONE);
            txtHeader.setPadding(tempPadding,0,0,0);
        }

        collapse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The icon is set to the opposite of the flag, read before the callback runs.
                if(Engine.getInstance().isCollapsedSharedAcc()){
                    collapse.setImageResource(R.drawable.collapse_up);
                }else {
                    collapse.setImageResource(R.drawable.collapse_down);
                }
                // Passes the position stored by the latest init call.
                expandedView.onExpandedSharedAcc(position);
            }
        });
    }
}
