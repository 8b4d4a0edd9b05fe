/*
 * Adds two filled rects in one color behind a GridDecorator's drawing. layout sizes them from the
 * grid size and the parent's padding, and draw paints them before the superclass draws, so layout
 * must run before draw.
 */
package com.meizu.familyguard.ui.widget.historgram;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

public class HistogramDecorator extends GridDecorator {

    private Rect[] weekRects;
    private int color;

    public HistogramDecorator(String[] labels, int gridWidth, int gridHeight,
                              int gridMarginStart, int gridMarginTop, int labelMarginTop, int color) {
        super(labels, gridWidth, gridHeight, gridMarginStart, gridMarginTop, labelMarginTop);
        this.color = color;
    }

    private void drawColoredRect(Canvas canvas, Rect rect) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(color);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawRect(rect, paint);
    }

    @Override
    public void draw(Canvas canvas) {
        drawColoredRect(canvas, weekRects[0]);
        drawColoredRect(canvas, weekRects[1]);
        super.draw(canvas);
    }

    @Override
    public void layout(BaseHistogramView parent) {
        super.layout(parent);

        final int startX = parent.getPaddingStart();
        final int startY = parent.getPaddingTop();
        final int width = getGridWidth();
        final int height = getGridHeight();
        weekRects = new Rect[2];
        // The first rect spans width/24*7 from the start, and the second starts at 23*width/24 and
        // spans width/24. For a width of 480, that is 0–140 and 460–480 past startX. Integer
        // division shortens the rects when the width is not a multiple of 24.
        weekRects[0] = new Rect(startX, startY, startX + width / 24 * 7, startY + height);

        int secondPartStartX = (int) (23f * width) / 24 + startX;
        weekRects[1] = new Rect(secondPartStartX, startY, secondPartStartX + width / 24, startY + height);
    }
}
