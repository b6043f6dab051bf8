/*
 * Runs EnterPinActivity under Robolectric with the lock type saved as PATTERN. Patterns are drawn
 * by dispatching touch events onto the activity's pattern view, laid out as a 300 by 300 square.
 * setUp also turns on pattern auto-save and makes AsyncTask work run on the calling thread;
 * tearDown undoes the executor change. One test draws the same pattern twice on the create screen
 * and expects its SHA-1 to be stored. The other activates the app with one pattern's SHA-1, draws
 * a different pattern, and expects both wrong-attempt counters to reach 1.
 */
package com.fenvedex.saaspass;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.fenvedex.saaspass.controlers.SPController;
import com.fenvedex.saaspass.enums.LockType;
import com.haibison.android.lockpattern.util.Settings;
import com.haibison.android.lockpattern.widget.LockPatternUtils;
import com.haibison.android.lockpattern.widget.LockPatternView;
import com.rennora.fenvedex.client.eventbased.FenveDexService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.List;

/**
 * EnterPinActivity with the PATTERN lock type, driven by drawing on its lock pattern view.
 */
@RunWith(RobolectricTestRunner.class)
public class EnterPinActivityPatternTest {

    /**
     * Cell ids on a 3 by 3 grid numbered row by row: the top row left to right, then down the
     * right column.
     */
    private static final int[] PATTERN = {0, 1, 2, 5, 8};
    /**
     * The bottom row left to right, then up the right column; it shares cells with PATTERN but not
     * their order.
     */
    private static final int[] OTHER_PATTERN = {6, 7, 8, 5, 2};

    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        // The lock type is saved before any activity is built, so the activity reads PATTERN.
        new SPController(context, "myCustomSharedPrefs").save("KEY_VALUE_LOCK_TYPE", LockType.PATTERN.name());
        Settings.Security.setAutoSavePattern(context, true);
        // The digest work runs at once; its result is delivered when the main looper idles.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @After
    public void tearDown() {
        // Restores the default executor so later tests keep their normal AsyncTask behaviour.
        ShadowPausedAsyncTask.reset();
    }

    @Test
    public void patternDrawnTwiceIsStored() {
        EnterPinActivity activity = start(EnterPinActivity.ACTION_CREATE_PATTERN);
        LockPatternView view = patternView(activity);

        draw(view, PATTERN);
        activity.findViewById(R.id.alp_42447968_button_confirm).performClick();
        draw(view, PATTERN);
        activity.findViewById(R.id.alp_42447968_button_confirm).performClick();

        // The stored pattern is compared as the characters of the SHA-1 text from
        // LockPatternUtils.
        assertArrayEquals(LockPatternUtils.patternToSha1(cells(PATTERN)).toCharArray(),
                Settings.Security.getPattern(context));
    }

    @Test
    public void wrongPatternCountsAsWrongAttempt() {
        // The pattern's SHA-1 is the activation secret that the compare screen checks a drawing
        // against.
        LocalActivation.activate(context, LockPatternUtils.patternToSha1(cells(PATTERN)));
        EnterPinActivity activity = start(EnterPinActivity.ACTION_COMPARE_PATTERN);

        draw(patternView(activity), OTHER_PATTERN);

        assertEquals(1, FenveDexService.getInstance(context).getWrongPinCount());
        // Both the service's count and the counter in the waitingTime preferences rise to 1.
        assertEquals(1, new SPController(context, "waitingTime").getValue("enterWorngPinNumber", 0));
    }

    private EnterPinActivity start(String action) {
        Intent intent = new Intent(context, EnterPinActivity.class).setAction(action);
        return Robolectric.buildActivity(EnterPinActivity.class, intent).setup().get();
    }

    private static LockPatternView patternView(EnterPinActivity activity) {
        LockPatternView view = (LockPatternView) activity.findViewById(R.id.alp_42447968_view_lock_pattern);
        // Sizes the view to 300 by 300 so that the centres computed by x and y fall inside its
        // cells.
        view.layout(0, 0, 300, 300);
        return view;
    }

    /** Touches down on the first cell, moves through the others and lifts on the last. */
    private static void draw(LockPatternView view, int[] ids) {
        long time = SystemClock.uptimeMillis();
        for (int i = 0; i < ids.length; i++) {
            // Every event shares the same down time, and event times advance 1 ms per point.
            int action = i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
            view.dispatchTouchEvent(MotionEvent.obtain(time, time + i, action, x(ids[i]), y(ids[i]), 0));
        }
        int last = ids[ids.length - 1];
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + ids.length, MotionEvent.ACTION_UP, x(last), y(last), 0));
        // Idles the looper so results posted by the pattern's digest task reach the activity.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static float x(int id) {
        // Column centre: for id 5, 5 % 3 = 2, so x = 50 + 200 = 250.
        return 50 + (id % 3) * 100;
    }

    private static float y(int id) {
        // Row centre: for id 5, 5 / 3 = 1, so y = 50 + 100 = 150.
        return 50 + (id / 3) * 100;
    }

    private static List<LockPatternView.Cell> cells(int[] ids) {
        List<LockPatternView.Cell> cells = new ArrayList<>();
        for (int id : ids) {
            // Cell.of takes the same row-major id that x and y use.
            cells.add(LockPatternView.Cell.of(id));
        }
        return cells;
    }
}
