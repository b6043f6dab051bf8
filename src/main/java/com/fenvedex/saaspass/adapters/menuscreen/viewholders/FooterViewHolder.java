/*
 * Binds the list footer, which only passes taps on the btnOrca button to
 * MenuScreenView.onFooterOrcaClick. init must run on bind to attach the listener.
 */
package com.fenvedex.saaspass.adapters.menuscreen.viewholders;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.fenvedex.saaspass.R;
import com.fenvedex.saaspass.adapters.menuscreen.MenuScreenView;

public class FooterViewHolder extends RecyclerView.ViewHolder {
    private View btnOrca;
    private MenuScreenView menuScreenView;

    public FooterViewHolder(View v, MenuScreenView menuScreenView) {
        super(v);
        this.menuScreenView = menuScreenView;
        btnOrca = v.findViewById(R.id.btnOrca);
    }

    /**
     * Setting the listener replaces any earlier one, so repeated binds of a recycled holder do no
     * harm.
     */
    public void init() {
        btnOrca.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                menuScreenView.onFooterOrcaClick();
            }
        });
    }
}
