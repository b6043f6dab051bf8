/*
 * Builds a real adapter over a four-row list of three blank rows and a footer, then attaches it to
 * a measured and laid-out RecyclerView under Robolectric so that view holders exist. The tests
 * then call the callback's onMove directly with the holders of two positions. The callback and the
 * adapter share the same rows list, so a move shows up in rows itself, and the adapter's listener
 * captures the list it reports.
 */
package com.fenvedex.saaspass.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenvedex.saaspass.adapters.menuscreen.ReorderingMenuScreenAdapter;
import com.fenvedex.saaspass.enums.MenuScreenItemType;
import com.fenvedex.saaspass.interfaces.ListChangedListener;
import com.fenvedex.saaspass.model.MenuScreenItem;
import com.fenvedex.saaspass.model.MenuScreenItemView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Dragging a row of the reorder screen moves it in the adapter's list, within its own section only.
 */
@RunWith(RobolectricTestRunner.class)
public class SimpleItemTouchHelperCallbackTest {

    private final MenuScreenItem a = new MenuScreenItem("a", MenuScreenItemType.BLANK_SPACE);
    private final MenuScreenItem b = new MenuScreenItem("b", MenuScreenItemType.BLANK_SPACE);
    private final MenuScreenItem c = new MenuScreenItem("c", MenuScreenItemType.BLANK_SPACE);
    /**
     * The footer has a different item type from the three blank rows, which is what puts position
     * 3 apart from positions 0 to 2.
     */
    private final MenuScreenItem footer = new MenuScreenItem("", MenuScreenItemType.FOOTER);
    /**
     * A mutable list that both the adapter and the callback are given; the tests read it after the
     * move, so the callback has to reorder this very list.
     */
    private final List<MenuScreenItemView> rows = new ArrayList<MenuScreenItemView>(Arrays.asList(a, b, c, footer));
    private List<MenuScreenItemView> reported;
    private RecyclerView recyclerView;
    private SimpleItemTouchHelperCallback callback;

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ReorderingMenuScreenAdapter adapter = new ReorderingMenuScreenAdapter(rows, activity,
                new ListChangedListener() {
                    @Override
                    public void onListChanged(List<MenuScreenItemView> listCollection, int position) {
                        reported = listCollection;
                    }
                }, null, null);
        callback = new SimpleItemTouchHelperCallback(adapter, rows);
        recyclerView = new RecyclerView(activity);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        recyclerView.setAdapter(adapter);
        activity.setContentView(recyclerView);
        // Without an exact measure and layout the RecyclerView makes no view holders, and holder()
        // would give null for every position; 2000 px of height leaves room for the holders of
        // positions 0 to 3.
        recyclerView.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        recyclerView.layout(0, 0, 480, 2000);
    }

    @Test
    public void draggedRowMovesInTheAdapterList() {
        // Moving position 0 to 2 lifts b and c up one place each and puts a after them, giving b,
        // c, a, footer; assertSame checks that the listener got the shared list itself.
        assertTrue(callback.onMove(recyclerView, holder(0), holder(2)));

        assertEquals(Arrays.asList(b, c, a, footer), rows);
        assertSame(rows, reported);
    }

    @Test
    public void rowDoesNotMoveIntoAnotherSection() {
        // Position 2 to 3 would move a blank row onto the footer, whose type differs, so onMove
        // answers false and the order stays as it was.
        assertFalse(callback.onMove(recyclerView, holder(2), holder(3)));

        assertEquals(Arrays.asList(a, b, c, footer), rows);
    }

    private RecyclerView.ViewHolder holder(int position) {
        return recyclerView.findViewHolderForAdapterPosition(position);
    }
}
