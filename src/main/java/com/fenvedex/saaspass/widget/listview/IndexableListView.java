/*
 * Adds no behavior of its own: the three constructors forward to ListView, so the list can be
 * built from code, inflated from XML, or given a style.
 */
package com.fenvedex.saaspass.widget.listview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * The list of the country and service choosers, with an alphabet index: its adapters implement
 * SectionIndexer, so the fast-scroll thumb shows the letter of the section and jumps to it.
 */
public class IndexableListView extends ListView {

    public IndexableListView(Context context) {
        super(context);
    }

    public IndexableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public IndexableListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
