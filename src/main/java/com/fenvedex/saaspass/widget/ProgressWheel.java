/*
 * Draws two stroked arcs on the same square: the full rim first, then the progress arc over it.
 * setProgress stores the clamped angle and invalidates, and onDraw centers the largest square that
 * fits inside the padding.
 */
package com.fenvedex.saaspass.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * The circular countdown drawn around the one-time passwords: a thin rim and, over it, an arc of
 * the progress in degrees (0 to 360), clockwise from the top.
 */
public class ProgressWheel extends View {

    /**
     * ARGB values; the rim uses the bar's RGB with a lower alpha, so the bar stands out on it.
     */
    private static final int BAR_COLOR = 0xFF2D9BD8;
    private static final int RIM_COLOR = 0x332D9BD8;

    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint rimPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    private int progress;

    public ProgressWheel(Context context) {
        this(context, null);
    }

    public ProgressWheel(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 3 dp turned into pixels, so the stroke keeps its thickness across screen densities.
        float width = 3 * context.getResources().getDisplayMetrics().density;
        barPaint.setStyle(Paint.Style.STROKE);
        barPaint.setStrokeWidth(width);
        barPaint.setColor(BAR_COLOR);
        rimPaint.setStyle(Paint.Style.STROKE);
        rimPaint.setStrokeWidth(width);
        rimPaint.setColor(RIM_COLOR);
    }

    /**
     * Degrees of the arc; values outside 0..360 are clamped.
     */
    public void setProgress(int progress) {
        this.progress = Math.max(0, Math.min(360, progress));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // A stroke is centered on its path, so the square is inset by half the stroke width to
        // keep the outer edge from being clipped.
        float inset = barPaint.getStrokeWidth() / 2;
        float size = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(),
                getHeight() - getPaddingTop() - getPaddingBottom());
        // Example: a 100 × 80 view with no padding at density 2 gives size 80, left 10, top 0 and
        // inset 3, so the bounds are (13, 3, 87, 77).
        float left = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - size) / 2;
        float top = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom() - size) / 2;
        bounds.set(left + inset, top + inset, left + size - inset, top + size - inset);
        canvas.drawArc(bounds, 0, 360, false, rimPaint);
        // Start angle -90 is 12 o'clock and a positive sweep runs clockwise, so progress 90 fills
        // the quarter up to 3 o'clock.
        canvas.drawArc(bounds, -90, progress, false, barPaint);
    }
}
