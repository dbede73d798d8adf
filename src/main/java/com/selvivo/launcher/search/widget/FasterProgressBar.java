/*
 * Draws a rectangle from the left edge whose width is the stored progress share of the view width.
 */
package com.selvivo.launcher.search.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Thin page load bar: a coloured strip as wide as the progress (0-100).
 */
public class FasterProgressBar extends View {
    private final Paint paint = new Paint();
    private int progress;

    public FasterProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(0xff7e7ee3);
    }

    public void setProgress(int progress) {
        // Values are clamped, so 130 draws as 100 and -5 as 0; invalidate requests the redraw.
        this.progress = Math.max(0, Math.min(100, progress));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // With width 400 and progress 25, the strip ends at x = 100.
        canvas.drawRect(0, 0, getWidth() * progress / 100f, getHeight(), paint);
    }
}
