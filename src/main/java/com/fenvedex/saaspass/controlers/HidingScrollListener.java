/*
 * Tells a subclass when to hide or show controls while a RecyclerView with a LinearLayoutManager
 * scrolls. onHide fires after more than 5 pixels of downward scroll; onShow fires after more than
 * 5 pixels upward, or as soon as the first item is visible.
 */
package com.fenvedex.saaspass.controlers;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public abstract class HidingScrollListener extends RecyclerView.OnScrollListener {
    private static final int HIDE_THRESHOLD = 5;
    private int scrolledDistance = 0;
    private boolean controlsVisible = true;


    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);


        // The cast requires a LinearLayoutManager; any other manager throws ClassCastException.
        int firstVisibleItemPos = ((LinearLayoutManager)recyclerView.getLayoutManager()).findFirstVisibleItemPosition();
        if(firstVisibleItemPos == 0){
            if(!controlsVisible){
                onShow();
                controlsVisible = true;
            }
        }else {
            if (scrolledDistance > HIDE_THRESHOLD && controlsVisible) {
                onHide();
                controlsVisible = false;
                scrolledDistance = 0;
            } else if (scrolledDistance < -HIDE_THRESHOLD && !controlsVisible) {
                onShow();
                controlsVisible = true;
                scrolledDistance = 0;
            }
        }

        // Counts only scrolling that works against the current state. Example: while visible, dy
        // of 3 then 4 sums to 7, and the next call sees 7 > 5, hides the controls and resets the
        // count to 0.
        if((controlsVisible && dy>0) || (!controlsVisible && dy<0)) {
            scrolledDistance += dy;
        }
    }

    public abstract void onHide();
    public abstract void onShow();

}
