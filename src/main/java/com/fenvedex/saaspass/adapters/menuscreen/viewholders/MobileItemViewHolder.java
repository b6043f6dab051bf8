/*
 * Binds one phone number row in the menu list and hides the row while the Engine reports the phone
 * section as collapsed. When the row is shown, it displays the number and shows the recovery
 * marker only for phones used for recovery. It passes taps, with the bound Phone, to
 * MenuScreenView.
 */
package com.fenvedex.saaspass.adapters.menuscreen.viewholders;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fenvedex.saaspass.R;
import com.fenvedex.saaspass.adapters.menuscreen.MenuScreenView;
import com.fenvedex.saaspass.controlers.Engine;
import com.fenvedex.saaspass.model.Phone;

public class MobileItemViewHolder extends RecyclerView.ViewHolder {
    private TextView txtPhoneNumber;
    private View item;
    private LinearLayout llRecovery;
    /**
     * Params shared across binds. The constructor swaps in a copy of the inflated view's margin
     * params when it has them, which keeps its margins.
     */
    private RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
    private MenuScreenView menuScreenView;

    public MobileItemViewHolder(View view, MenuScreenView menuScreenView) {
        super(view);
        this.menuScreenView = menuScreenView;
        item = view;
        txtPhoneNumber = (TextView) view.findViewById(R.id.text1);
        llRecovery = (LinearLayout) view.findViewById(R.id.llRecovery);
        if (view.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            params = new RelativeLayout.LayoutParams((ViewGroup.MarginLayoutParams) view.getLayoutParams());
        }
    }

    public void init(final Phone mobile) {

        // A collapsed row is GONE with height 0, so it takes up no space. Otherwise the row gets
        // the standard list item height from resources.
        if (Engine.getInstance().isCollapsedPhone()) {
            item.setVisibility(View.GONE);
            params.height = 0;
            item.setLayoutParams(params);
        } else {
            item.setVisibility(View.VISIBLE);
            params.height = (int) itemView.getContext().getResources().getDimension(R.dimen.global_list_item_height);
            item.setLayoutParams(params);

            txtPhoneNumber.setText(mobile.getPhoneNumber());

            // Visibility is set in both branches because a recycled holder may still show the
            // marker from the previous phone.
            if(mobile.isUsedForRecovery()){
                llRecovery.setVisibility(View.VISIBLE);
            } else {
                llRecovery.setVisibility(View.GONE);
            }

            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    menuScreenView.onMobileItemClick(mobile);
                }
            });
        }

    }

}
