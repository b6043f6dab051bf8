/*
 * Holds the company-registration row of the menu list. The constructor finds the header and the
 * next-arrow icon. init must be called on each bind to route header taps to
 * MenuScreenView.onCompanyRegistrationClick.
 */
package com.fenvedex.saaspass.adapters.menuscreen.viewholders;

import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.fenvedex.saaspass.R;
import com.fenvedex.saaspass.adapters.menuscreen.MenuScreenView;

public class CompanyRegistrationHolder extends RecyclerView.ViewHolder {

    private MenuScreenView menuScreenView;
    /**
     * Public, so code outside the holder can reach the arrow icon directly.
     */
    public ImageView imgNextItem;
    private View item;

    public CompanyRegistrationHolder(View itemView, MenuScreenView menuScreenView) {
        super(itemView);
        this.menuScreenView = menuScreenView;
        this.imgNextItem = (ImageView) itemView.findViewById(R.id.iconNext);
        item = itemView.findViewById(R.id.header);
    }

    public void init() {
        item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                menuScreenView.onCompanyRegistrationClick();
            }
        });
    }
}
