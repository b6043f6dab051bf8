/*
 * Binds the password generator header row, which only passes taps on its header view to
 * MenuScreenView.onPasswordGeneratorClick.
 */
package com.fenvedex.saaspass.adapters.menuscreen.viewholders;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.fenvedex.saaspass.R;
import com.fenvedex.saaspass.adapters.menuscreen.MenuScreenView;

public class PasswordGeneratorTitleHolder extends RecyclerView.ViewHolder {
    private MenuScreenView menuScreenView;
    private View item;

    public PasswordGeneratorTitleHolder(View v, MenuScreenView menuScreenView) {
        super(v);
        this.menuScreenView = menuScreenView;
        item = v.findViewById(R.id.header);
    }

    /**
     * Must be called on bind to attach the listener. The holder keeps no per-row state, so any
     * recycled instance works.
     */
    public void init() {
        item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                menuScreenView.onPasswordGeneratorClick();
            }
        });
    }



}
