/*
 * Binds one email address row in the menu list and hides the row while the Engine reports the
 * email section as collapsed. The adapter calls init on each bind, and the row passes taps, with
 * the bound EmailAddress, to MenuScreenView.
 */
package com.fenvedex.saaspass.adapters.menuscreen.viewholders;

import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fenvedex.saaspass.R;
import com.fenvedex.saaspass.adapters.menuscreen.MenuScreenView;
import com.fenvedex.saaspass.controlers.Engine;
import com.fenvedex.saaspass.model.EmailAddress;

public class EmailItemViewHolder extends RecyclerView.ViewHolder {
    public TextView txtEmail;
    private View item;
    private MenuScreenView menuScreenView;
    /**
     * Layout params reused on every bind. They start as wrap-content, and the constructor replaces
     * them with a copy of the inflated view's margin params when it has them, so the row keeps its
     * margins when its height changes.
     */
    private RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

    public EmailItemViewHolder(View view, MenuScreenView menuScreenView) {
        super(view);
        this.menuScreenView = menuScreenView;
        item = view;
        txtEmail = (TextView) view.findViewById(R.id.text1);
        if (view.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            params = new RelativeLayout.LayoutParams((ViewGroup.MarginLayoutParams) view.getLayoutParams());
        }
    }

    public void init(final EmailAddress email) {

        // A collapsed row is both GONE and zero height, so it takes no space in the list. An
        // expanded row gets the fixed list item height from resources.
        if (Engine.getInstance().isCollapsedMail()) {
            item.setVisibility(View.GONE);
            params.height = 0;
            item.setLayoutParams(params);
        } else {
            item.setVisibility(View.VISIBLE);
            params.height = (int) itemView.getContext().getResources().getDimension(R.dimen.global_list_item_height);
            item.setLayoutParams(params);

            txtEmail.setText(email.getEmailAddress());
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    menuScreenView.onEmailItemClick(email);
                }
            });
        }
    }

}
