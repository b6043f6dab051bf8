/*
 * A long press calls startDrag, which copies the row into a bitmap (hoverCell), hides the row and
 * records its position in mobilePosition. While mobilePosition is valid, onTouchEvent sends moves
 * to dragTo and the finger's release or cancel to endDrag. dragTo moves the copy, reorders the
 * shared list and refreshes the adapter. layoutChildren keeps the moved row hidden after each
 * relayout, and dispatchDraw paints the copy above all rows. mobilePosition is the only drag
 * state: INVALID_POSITION means no drag.
 */
package com.fenvedex.saaspass.widget.listview.sortable;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.fenvedex.saaspass.model.MainMenu;

import java.util.ArrayList;
import java.util.Collections;

/**
 * The list of the main menu sections whose rows can be dragged to a new place: a long press lifts
 * the row, it follows the finger, and the rows swap places as it passes over them. The order is
 * kept in the main menu list given with setMainMenuItemList, which must be the list the adapter
 * shows. The last row is the info footer: it is neither dragged nor passed.
 */
public class DynamicListView extends ListView {

    /**
     * Must be the same list instance the adapter shows; moving entries here is what reorders the
     * screen.
     */
    private ArrayList<MainMenu> mainMenuItemList;

    /**
     * Position of the dragged row in mainMenuItemList, or INVALID_POSITION when no drag is
     * running.
     */
    private int mobilePosition = INVALID_POSITION;
    private BitmapDrawable hoverCell;
    private final Rect hoverBounds = new Rect();
    /**
     * The finger's distance from the row's top at the press, so the copy stays under the same
     * point of the row; example: press at 230 on a row whose top is 200 gives 30, and a finger at
     * 300 puts the copy's top at 270.
     */
    private int touchOffsetY;
    private int downY;

    public DynamicListView(Context context) {
        super(context);
        init();
    }

    public DynamicListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public DynamicListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                return startDrag(view, position);
            }
        });
    }

    public ArrayList<MainMenu> getMainMenuItemList() {
        return mainMenuItemList;
    }

    public void setMainMenuItemList(ArrayList<MainMenu> mainMenuItemList) {
        this.mainMenuItemList = mainMenuItemList;
    }

    private boolean startDrag(View view, int position) {
        // Example: with 5 entries only positions 0 to 3 start a drag, since 4 is the footer;
        // returning false leaves the long press unhandled.
        if (mainMenuItemList == null || position < 0 || position >= mainMenuItemList.size() - 1) {
            return false;
        }
        // The row must already be laid out; a zero width or height makes createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        hoverCell = new BitmapDrawable(getResources(), bitmap);
        // A row's edges are relative to the list, so the copy is placed in the list's coordinates.
        hoverBounds.set(view.getLeft(), view.getTop(), view.getRight(), view.getBottom());
        hoverCell.setBounds(hoverBounds);
        touchOffsetY = downY - view.getTop();
        mobilePosition = position;
        // Hidden now; layoutChildren hides it again after each relayout, because rows are rebound.
        view.setVisibility(View.INVISIBLE);
        // true consumes the long press, so no click follows it.
        return true;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Kept here, before any row can take the touch, for the long press that may follow.
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = (int) event.getY();
        }
        return super.dispatchTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                // Without a drag, moves fall through to the list's normal scrolling.
                if (mobilePosition != INVALID_POSITION) {
                    dragTo((int) event.getY());
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mobilePosition != INVALID_POSITION) {
                    endDrag();
                    return true;
                }
                break;
            default:
                break;
        }
        return super.onTouchEvent(event);
    }

    private void dragTo(int y) {
        // Only the vertical position follows the finger; the copy never moves sideways.
        hoverBounds.offsetTo(hoverBounds.left, y - touchOffsetY);
        hoverCell.setBounds(hoverBounds);

        // The middle x makes any point on the row count; the footer check keeps a row from
        // entering the last place.
        int over = pointToPosition(getWidth() / 2, y);
        if (over != INVALID_POSITION && over != mobilePosition && over < mainMenuItemList.size() - 1) {
            // Example: dragging from 1 over 3 removes entry 1 and inserts it at 3, so the old
            // entries 2 and 3 move up one place and mobilePosition becomes 3.
            MainMenu moved = mainMenuItemList.remove(mobilePosition);
            mainMenuItemList.add(over, moved);
            mobilePosition = over;
            notifyAdapter();
        }

        // Near the top or the bottom edge the list scrolls, so a row can be taken past the
        // visible part.
        int edge = getHeight() / 8;
        if (y < edge) {
            smoothScrollBy(-edge / 2, 0);
        } else if (y > getHeight() - edge) {
            smoothScrollBy(edge / 2, 0);
        }
        invalidate();
    }

    private void endDrag() {
        // Cleared before the adapter refresh, so the layout that follows no longer hides the row.
        mobilePosition = INVALID_POSITION;
        hoverCell = null;
        notifyAdapter();
        invalidate();
    }

    private void notifyAdapter() {
        // Only a BaseAdapter can be told to refresh; with any other adapter the reorder is not
        // redrawn.
        if (getAdapter() instanceof BaseAdapter) {
            ((BaseAdapter) getAdapter()).notifyDataSetChanged();
        }
    }

    /**
     * The row being dragged keeps its place empty; the adapter makes every row visible again.
     */
    @Override
    protected void layoutChildren() {
        super.layoutChildren();
        if (mobilePosition != INVALID_POSITION) {
            for (int i = 0; i < getChildCount(); i++) {
                // Child indexes count from the first visible row, so they are shifted to adapter
                // positions before the comparison.
                if (getFirstVisiblePosition() + i == mobilePosition) {
                    getChildAt(i).setVisibility(View.INVISIBLE);
                }
            }
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Drawn after the children, so the copy stays on top of every row.
        super.dispatchDraw(canvas);
        if (hoverCell != null) {
            hoverCell.draw(canvas);
        }
    }
}
