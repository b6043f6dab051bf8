/*
 * Adapter-side hooks for dismissing the item at a position and for moving an item between two
 * positions.
 */
package com.fenvedex.saaspass.interfaces;

public interface ItemTouchHelperAdapter {
    void onItemDismiss(final int position);
    void onItemMove(final int fromPosition, final int toPosition);
}
