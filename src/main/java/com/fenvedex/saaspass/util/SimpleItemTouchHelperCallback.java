/*
 * ItemTouchHelper asks getMovementFlags whether a holder may move, then calls onMove for each row
 * the dragged one passes. onMove accepts a move only between rows of the same view type with valid
 * positions, and hands the adapter positions to the adapter. onSelectedChanged and clearView
 * bracket the drag by letting the holder change and restore its look. The adapter owns the data;
 * this class only forwards positions.
 */
package com.fenvedex.saaspass.util;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.fenvedex.saaspass.interfaces.ItemTouchHelperAdapter;
import com.fenvedex.saaspass.interfaces.ItemTouchHelperViewHolder;
import com.fenvedex.saaspass.model.MenuScreenItemView;

import java.util.List;

/**
 * Drag-to-reorder for the reorder screen. Only item rows (holders implementing
 * ItemTouchHelperViewHolder) can be dragged, up and down, and only over rows of their own type, so
 * an item never leaves its section. A drag starts from the row's handle (ItemTouchHelper.startDrag),
 * not from a long press; rows are not swiped.
 */
public class SimpleItemTouchHelperCallback extends ItemTouchHelper.Callback {

    /**
     * Receives the adapter positions of each accepted move.
     */
    private final ItemTouchHelperAdapter mAdapter;

    /**
     * The rows are the ones the adapter shows; the section check reads each row's view type from
     * its holder, because the screen replaces the list when it rebuilds.
     */
    public SimpleItemTouchHelperCallback(ItemTouchHelperAdapter adapter, List<MenuScreenItemView> rows) {
        mAdapter = adapter;
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return false;
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return false;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // Rows that do not implement the holder interface, such as section headers, get no flags
        // and cannot be dragged.
        if (!(viewHolder instanceof ItemTouchHelperViewHolder)) {
            return 0;
        }
        // The second argument 0 means no swipe directions.
        return makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN, 0);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
        if (source.getItemViewType() != target.getItemViewType()) {
            // Refused moves leave the row where it is; the helper tries again with the next row
            // passed.
            return false;
        }
        int from = source.getAdapterPosition();
        int to = target.getAdapterPosition();
        // NO_POSITION appears while a holder is being removed or waits for a layout update; moving
        // then would use a stale index.
        if (from == RecyclerView.NO_POSITION || to == RecyclerView.NO_POSITION) {
            return false;
        }
        mAdapter.onItemMove(from, to);
        // true tells the helper the row now sits at the target position.
        return true;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        mAdapter.onItemDismiss(viewHolder.getAdapterPosition());
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        // When the drag ends the state is IDLE and the holder is null, so only the start of a drag
        // calls onItemSelected.
        if (actionState != ItemTouchHelper.ACTION_STATE_IDLE && viewHolder instanceof ItemTouchHelperViewHolder) {
            ((ItemTouchHelperViewHolder) viewHolder).onItemSelected();
        }
        super.onSelectedChanged(viewHolder, actionState);
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // The helper's own reset of the row runs first, then the holder restores its look.
        super.clearView(recyclerView, viewHolder);
        if (viewHolder instanceof ItemTouchHelperViewHolder) {
            ((ItemTouchHelperViewHolder) viewHolder).onItemClear();
        }
    }
}
