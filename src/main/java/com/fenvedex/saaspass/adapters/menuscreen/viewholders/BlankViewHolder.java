/*
 * Holds a row view that has no binding logic of its own, passing it straight to
 * RecyclerView.ViewHolder.
 */
package com.fenvedex.saaspass.adapters.menuscreen.viewholders;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class BlankViewHolder extends RecyclerView.ViewHolder {

    public BlankViewHolder(View itemView) {
        super(itemView);
    }
}
