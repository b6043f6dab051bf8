/*
 * Measures every row the adapter supplies, adds the dividers and writes the total into the list's
 * layout height, so the list no longer scrolls by itself.
 */
package com.fenvedex.saaspass.util;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * Lets a ListView inside a ScrollView show all its rows.
 */
public final class Utility {

    private Utility() {
    }

    /**
     * Sets the list's height to the sum of its rows' heights and dividers.
     */
    public static void setListViewHeightBasedOnChildren(ListView listView) {
        ListAdapter adapter = listView.getAdapter();
        if (adapter == null) {
            return;
        }
        // Before the first layout the list has no width yet; the rows are then measured unbounded.
        int widthSpec = listView.getWidth() > 0
                ? View.MeasureSpec.makeMeasureSpec(listView.getWidth(), View.MeasureSpec.AT_MOST)
                : View.MeasureSpec.UNSPECIFIED;
        int totalHeight = 0;
        for (int i = 0; i < adapter.getCount(); i++) {
            // A null convertView builds a fresh view for every row; no row is reused while
            // measuring.
            View view = adapter.getView(i, null, listView);
            if (view.getLayoutParams() == null) {
                // measure reads the layout params, so a row without them gets full width and
                // content height.
                view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            view.measure(widthSpec, View.MeasureSpec.UNSPECIFIED);
            totalHeight += view.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        if (params == null) {
            return;
        }
        // Example: 3 rows of 40 px with 2 px dividers give 120 + 2 × 2 = 124; an empty adapter
        // gives 0.
        params.height = totalHeight + listView.getDividerHeight() * Math.max(adapter.getCount() - 1, 0);
        listView.setLayoutParams(params);
        listView.requestLayout();
    }
}
