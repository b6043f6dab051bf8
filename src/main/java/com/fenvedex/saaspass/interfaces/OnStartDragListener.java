/*
 * Callback asking the receiver to begin dragging the given RecyclerView view holder.
 */
package com.fenvedex.saaspass.interfaces;

import androidx.recyclerview.widget.RecyclerView;

public interface OnStartDragListener {

    void onStartDrag(final RecyclerView.ViewHolder viewHolder);
}
