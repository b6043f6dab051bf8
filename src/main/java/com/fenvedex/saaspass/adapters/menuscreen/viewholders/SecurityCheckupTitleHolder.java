/*
 * Binds the security-checkup header row: a tap on its header view calls
 * MenuScreenView.onSecurityCheckupClick, and the listener exists only after init runs.
 */
package com.fenvedex.saaspass.adapters.menuscreen.viewholders;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.fenvedex.saaspass.R;
import com.fenvedex.saaspass.adapters.menuscreen.MenuScreenView;

public class SecurityCheckupTitleHolder extends RecyclerView.ViewHolder {
    private View item;
    private MenuScreenView menuScreenView;

    public SecurityCheckupTitleHolder(@NonNull View itemView, MenuScreenView menuScreenView) {
        super(itemView);
        this.menuScreenView = menuScreenView;
        // The listener goes on the child view with id header, not on the whole item view.
        item = itemView.findViewById(R.id.header);
    }

    public void init() {
        item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                menuScreenView.onSecurityCheckupClick();
            }
        });
    }
}
