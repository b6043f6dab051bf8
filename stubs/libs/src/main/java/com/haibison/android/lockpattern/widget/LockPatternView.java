/*
 * Stand-in for com.haibison.android.lockpattern.widget.LockPatternView of android-lockpattern 3.x
 * (not served by any registry). Written from the app's callers (EnterPinActivity): a 3x3 grid of
 * dots drawn with Canvas/Paint that reports the cells a finger draws through to its
 * OnPatternListener. It uses no resources.
 */
package com.haibison.android.lockpattern.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Unlike the library view, this one saves no instance state, so the drawn pattern, display mode
 * and stealth setting are not restored when the view is recreated, for example after a rotation.
 */
public class LockPatternView extends View {

    /** Number of rows and of columns of the grid. */
    public static final int MATRIX_WIDTH = 3;

    /** How the drawn pattern is shown. */
    public enum DisplayMode {
        Default, Animate, Correct, Wrong
    }

    /** Receives the steps of drawing a pattern. */
    public interface OnPatternListener {
        void onPatternStart();

        void onPatternCleared();

        void onPatternCellAdded(List<Cell> pattern);

        void onPatternDetected(List<Cell> pattern);
    }

    /** One dot of the grid; the same instance is used for each row and column. */
    public static final class Cell implements Parcelable {
        private static final Cell[][] CELLS = new Cell[MATRIX_WIDTH][MATRIX_WIDTH];

        static {
            for (int r = 0; r < MATRIX_WIDTH; r++) {
                for (int c = 0; c < MATRIX_WIDTH; c++) {
                    CELLS[r][c] = new Cell(r, c);
                }
            }
        }

        private final int row;
        private final int column;

        private Cell(int row, int column) {
            this.row = row;
            this.column = column;
        }

        public static Cell of(int row, int column) {
            // A row or column outside 0 to 2 fails here with ArrayIndexOutOfBoundsException from
            // the table, where the library's range check throws IllegalArgumentException.
            return CELLS[row][column];
        }

        public static Cell of(int id) {
            return of(id / MATRIX_WIDTH, id % MATRIX_WIDTH);
        }

        public int getRow() {
            return row;
        }

        public int getColumn() {
            return column;
        }

        /** Index of the cell, row by row, from 0 to 8. */
        public int getId() {
            return row * MATRIX_WIDTH + column;
        }

        @Override
        public boolean equals(Object o) {
            return o instanceof Cell && ((Cell) o).row == row && ((Cell) o).column == column;
        }

        @Override
        public int hashCode() {
            return getId();
        }

        @Override
        public String toString() {
            return "(r=" + row + ",c=" + column + ")";
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(row);
            dest.writeInt(column);
        }

        public static final Parcelable.Creator<Cell> CREATOR = new Parcelable.Creator<Cell>() {
            @Override
            public Cell createFromParcel(Parcel in) {
                int r = in.readInt();
                return of(r, in.readInt());
            }

            @Override
            public Cell[] newArray(int size) {
                return new Cell[size];
            }
        };
    }

    private final ArrayList<Cell> pattern = new ArrayList<Cell>(MATRIX_WIDTH * MATRIX_WIDTH);
    private final boolean[][] drawn = new boolean[MATRIX_WIDTH][MATRIX_WIDTH];
    private DisplayMode displayMode = DisplayMode.Default;
    private OnPatternListener onPatternListener;
    private boolean inStealthMode;
    private boolean tactileFeedbackEnabled = true;
    private boolean inProgress;
    private float lastX = -1, lastY = -1;

    private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint pathPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public LockPatternView(Context context) {
        this(context, null);
    }

    public LockPatternView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
        dotPaint.setStyle(Paint.Style.FILL);
        pathPaint.setStyle(Paint.Style.STROKE);
        pathPaint.setStrokeCap(Paint.Cap.ROUND);
        pathPaint.setStrokeJoin(Paint.Join.ROUND);
    }

    public void setOnPatternListener(OnPatternListener onPatternListener) {
        this.onPatternListener = onPatternListener;
    }

    public void setInStealthMode(boolean inStealthMode) {
        this.inStealthMode = inStealthMode;
        invalidate();
    }

    public boolean isInStealthMode() {
        return inStealthMode;
    }

    public void setTactileFeedbackEnabled(boolean tactileFeedbackEnabled) {
        this.tactileFeedbackEnabled = tactileFeedbackEnabled;
    }

    public DisplayMode getDisplayMode() {
        return displayMode;
    }

    /** Sets how the current pattern is shown. */
    public void setDisplayMode(DisplayMode displayMode) {
        // Animate is only stored and then drawn in the Default colour, with no replay of the
        // cells; the library view animates the pattern cell by cell in that mode and rejects it
        // when no pattern is set.
        this.displayMode = displayMode;
        invalidate();
    }

    /** A copy of the cells drawn so far. */
    public List<Cell> getPattern() {
        return new ArrayList<Cell>(pattern);
    }

    /** Shows the given cells in the given mode; a null list shows an empty grid. */
    public void setPattern(DisplayMode displayMode, List<Cell> cells) {
        clearCells();
        if (cells != null) {
            for (Cell cell : cells) {
                pattern.add(cell);
                drawn[cell.getRow()][cell.getColumn()] = true;
            }
        }
        setDisplayMode(displayMode);
    }

    /** Removes the pattern from the grid without telling the listener. */
    public void clearPattern() {
        clearCells();
        displayMode = DisplayMode.Default;
        invalidate();
    }

    private void clearCells() {
        pattern.clear();
        for (int r = 0; r < MATRIX_WIDTH; r++) {
            for (int c = 0; c < MATRIX_WIDTH; c++) {
                drawn[r][c] = false;
            }
        }
        inProgress = false;
    }

    private float cellWidth() {
        return (getWidth() - getPaddingLeft() - getPaddingRight()) / (float) MATRIX_WIDTH;
    }

    private float cellHeight() {
        return (getHeight() - getPaddingTop() - getPaddingBottom()) / (float) MATRIX_WIDTH;
    }

    private float centerX(int column) {
        return getPaddingLeft() + column * cellWidth() + cellWidth() / 2f;
    }

    private float centerY(int row) {
        return getPaddingTop() + row * cellHeight() + cellHeight() / 2f;
    }

    /** The cell whose hit area (70% of its box, centred) holds the point, or null. */
    private Cell cellAt(float x, float y) {
        float w = cellWidth(), h = cellHeight();
        if (w <= 0 || h <= 0) {
            return null;
        }
        int column = (int) ((x - getPaddingLeft()) / w);
        int row = (int) ((y - getPaddingTop()) / h);
        if (x < getPaddingLeft() || y < getPaddingTop() || column >= MATRIX_WIDTH || row >= MATRIX_WIDTH) {
            return null;
        }
        if (Math.abs(x - centerX(column)) > w * 0.35f || Math.abs(y - centerY(row)) > h * 0.35f) {
            return null;
        }
        return Cell.of(row, column);
    }

    /** Adds the cell at the point, with an undrawn cell lying half way from the last one. */
    private void detectAndAddHit(float x, float y) {
        Cell cell = cellAt(x, y);
        if (cell == null || drawn[cell.getRow()][cell.getColumn()]) {
            return;
        }
        if (!pattern.isEmpty()) {
            Cell last = pattern.get(pattern.size() - 1);
            int dRow = cell.getRow() - last.getRow();
            int dColumn = cell.getColumn() - last.getColumn();
            if (dRow % 2 == 0 && dColumn % 2 == 0) {
                Cell middle = Cell.of(last.getRow() + dRow / 2, last.getColumn() + dColumn / 2);
                if (!drawn[middle.getRow()][middle.getColumn()]) {
                    addCell(middle);
                }
            }
        }
        addCell(cell);
    }

    private void addCell(Cell cell) {
        drawn[cell.getRow()][cell.getColumn()] = true;
        pattern.add(cell);
        if (tactileFeedbackEnabled) {
            performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY,
                    HapticFeedbackConstants.FLAG_IGNORE_GLOBAL_SETTING);
        }
        if (onPatternListener != null) {
            onPatternListener.onPatternCellAdded(getPattern());
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: {
                clearCells();
                displayMode = DisplayMode.Default;
                inProgress = true;
                if (onPatternListener != null) {
                    onPatternListener.onPatternStart();
                }
                detectAndAddHit(event.getX(), event.getY());
                lastX = event.getX();
                lastY = event.getY();
                invalidate();
                return true;
            }
            case MotionEvent.ACTION_MOVE: {
                if (!inProgress) {
                    return true;
                }
                for (int i = 0; i < event.getHistorySize(); i++) {
                    detectAndAddHit(event.getHistoricalX(i), event.getHistoricalY(i));
                }
                detectAndAddHit(event.getX(), event.getY());
                lastX = event.getX();
                lastY = event.getY();
                invalidate();
                return true;
            }
            case MotionEvent.ACTION_UP: {
                if (!inProgress) {
                    return true;
                }
                detectAndAddHit(event.getX(), event.getY());
                inProgress = false;
                invalidate();
                if (onPatternListener != null) {
                    if (pattern.isEmpty()) {
                        onPatternListener.onPatternCleared();
                    } else {
                        onPatternListener.onPatternDetected(getPattern());
                    }
                }
                return true;
            }
            case MotionEvent.ACTION_CANCEL: {
                if (inProgress) {
                    clearCells();
                    invalidate();
                    if (onPatternListener != null) {
                        onPatternListener.onPatternCleared();
                    }
                }
                return true;
            }
            default:
                return false;
        }
    }

    private int patternColor() {
        switch (displayMode) {
            case Wrong:
                return Color.rgb(0xE5, 0x39, 0x35);
            case Correct:
                return Color.rgb(0x43, 0xA0, 0x47);
            default:
                return Color.rgb(0x1E, 0x88, 0xE5);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float size = Math.min(cellWidth(), cellHeight());
        if (size <= 0) {
            return;
        }
        // Stealth mode hides the drawn pattern, except to show that it was wrong.
        boolean showPath = !inStealthMode || displayMode == DisplayMode.Wrong;
        int color = patternColor();
        if (showPath && !pattern.isEmpty()) {
            pathPaint.setColor(color);
            pathPaint.setAlpha(128);
            pathPaint.setStrokeWidth(size * 0.08f);
            for (int i = 1; i < pattern.size(); i++) {
                Cell a = pattern.get(i - 1), b = pattern.get(i);
                canvas.drawLine(centerX(a.getColumn()), centerY(a.getRow()),
                        centerX(b.getColumn()), centerY(b.getRow()), pathPaint);
            }
            if (inProgress && lastX >= 0) {
                Cell last = pattern.get(pattern.size() - 1);
                canvas.drawLine(centerX(last.getColumn()), centerY(last.getRow()), lastX, lastY, pathPaint);
            }
        }
        for (int r = 0; r < MATRIX_WIDTH; r++) {
            for (int c = 0; c < MATRIX_WIDTH; c++) {
                boolean selected = showPath && drawn[r][c];
                dotPaint.setColor(selected ? color : Color.GRAY);
                canvas.drawCircle(centerX(c), centerY(r), size * (selected ? 0.12f : 0.07f), dotPaint);
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // A square grid as large as the given room allows.
        int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        int height = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
        if (MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.EXACTLY
                || MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
            int side = Math.min(width, height);
            if (MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.EXACTLY) {
                width = side;
            }
            if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
                height = side;
            }
        }
        setMeasuredDimension(width, height);
    }
}
