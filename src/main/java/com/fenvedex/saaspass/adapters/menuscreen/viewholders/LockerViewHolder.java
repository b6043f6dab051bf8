/*
 * Binds the locker entry of the menu list and passes taps on its lockerFragment view to
 * MenuScreenView.onLockerClick.
 */
package com.fenvedex.saaspass.adapters.menuscreen.viewholders;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.fenvedex.saaspass.R;
import com.fenvedex.saaspass.adapters.menuscreen.MenuScreenView;

public class LockerViewHolder extends RecyclerView.ViewHolder {
    private MenuScreenView menuScreenView;
    private View item;

    public LockerViewHolder(View v, MenuScreenView menuScreenView) {
        super(v);
        this.menuScreenView = menuScreenView;
        item = v.findViewById(R.id.lockerFragment);
    }

    /**
     * Sets the click listener on each bind. The listener holds no row data, so a recycled holder
     * behaves the same whatever it showed before.
     */
    public void init() {
        item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                menuScreenView.onLockerClick();
            }
        });
    }
}
