/*
 * Draws evenly spaced dashed vertical lines over the padded area of a histogram, a solid line
 * along its bottom, and a text label under each column. layout divides the padded width by the
 * label count to get the column edges and label positions. draw only uses the arrays layout
 * produced. The label paint is created by whichever of layout or drawLabels runs first.
 */
package com.meizu.familyguard.ui.widget.historgram;

import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.text.TextPaint;
import android.view.MotionEvent;

public class GridDecorator implements DecoratorPresenter {
    protected BaseHistogramView histogramView;
    private int gridColor;
    private int labelColor;
    private int labelSize;
    private String[] labels;
    /**
     * Left x of each label's text, one entry per label.
     */
    private int[] labelX;
    /**
     * Zero or more puts each label this far from its column's left edge; a negative value centres
     * the label in its column instead.
     */
    private int labelOffsetX;
    /**
     * Gap between the bottom of the grid and the top of the label text.
     */
    private int labelOffsetY;
    /**
     * Column edges: one more entry than labels, the last being the right edge of the final column.
     */
    private int[] columnX;
    private TextPaint labelPaint;
    private int gridWidth;
    private int gridHeight;
    private int paddingStart;
    private int paddingTop;

    public GridDecorator(String[] labels, int labelOffsetX, int labelOffsetY, int labelSize, int labelColor, int gridColor) {
        this.labels = labels;
        this.labelOffsetX = labelOffsetX;
        this.labelOffsetY = labelOffsetY;
        this.labelSize = labelSize;
        this.labelColor = labelColor;
        this.gridColor = gridColor;
    }

    @Override
    public void draw(Canvas canvas) {
        if (columnX == null || labelX == null) {
            return;
        }
        drawGridLines(canvas, columnX, paddingTop, paddingTop + gridHeight, gridColor);
        drawLabels(canvas, labels, labelX, paddingTop + gridHeight + labelOffsetY, labelSize, labelColor);
    }

    /**
     * columnX and labelX stay null until a layout with non-empty labels, and draw draws nothing
     * until then.
     */
    @Override
    public void layout(BaseHistogramView histogramView) {
        this.histogramView = histogramView;
        // A null view zeroes the grid size but leaves columnX and labelX from the previous layout
        // in place.
        if (histogramView == null) {
            gridWidth = 0;
            gridHeight = 0;
            return;
        }
        gridWidth = histogramView.getWidth() - histogramView.getPaddingStart() - histogramView.getPaddingEnd();
        gridHeight = histogramView.getHeight() - histogramView.getPaddingTop() - histogramView.getPaddingBottom();
        paddingStart = histogramView.getPaddingStart();
        paddingTop = histogramView.getPaddingTop();
        if (labels == null || labels.length == 0) {
            return;
        }
        if (labelPaint == null) {
            labelPaint = new TextPaint();
            labelPaint.setColor(labelColor);
            labelPaint.setTextSize(labelSize);
            labelPaint.setAntiAlias(true);
        }
        columnX = new int[labels.length + 1];
        labelX = new int[labels.length];
        // Integer division: with gridWidth 700 and 7 labels each column is 100 wide; with 705 the
        // 5 leftover pixels lie to the right of the last line.
        int labelSpacing = gridWidth / labels.length;
        for (int i = 0; i < columnX.length; i++) {
            columnX[i] = paddingStart + i * labelSpacing;
        }
        for (int i = 0; i < labelX.length; i++) {
            if (labelOffsetX >= 0) {
                labelX[i] = columnX[i] + labelOffsetX;
            } else {
                int labelWidth = (int) labelPaint.measureText(labels[i]);
                // Example: column width 100, text width 36, so the label starts 32 px into its
                // column.
                labelX[i] = columnX[i] + (labelSpacing - labelWidth) / 2;
            }
        }
    }

    private static final float[] DASH_PATTERN = new float[]{6f, 6f};

    /**
     * A fresh Paint is made on each call; the bottom line is drawn before the dash effect is set,
     * which keeps it solid.
     */
    protected void drawGridLines(Canvas canvas, int[] columnX, int top, int bottom, int color) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(color);
        paint.setStrokeWidth(2f);
        canvas.drawLine(this.columnX[0], bottom, this.columnX[this.columnX.length - 1], bottom, paint);
        paint.setPathEffect(new DashPathEffect(DASH_PATTERN, 0f));
        paint.setStrokeWidth(2f);
        // Every vertical line, including both outer edges, is dashed 6 px on and 6 px off.
        for (int i = 0; i < columnX.length; i++) {
            canvas.drawLine(this.columnX[i], top, this.columnX[i], bottom, paint);
        }
    }

    protected void drawLabels(Canvas canvas, String[] labels, int[] labelX, int labelY, int textSize, int color) {
        // When layout made the paint first, it keeps the constructor's size and colour, which draw
        // passes here anyway.
        if (labelPaint == null) {
            labelPaint = new TextPaint();
            labelPaint.setColor(color);
            labelPaint.setTextSize(textSize);
            labelPaint.setAntiAlias(true);
        }
        // The ascent is negative, so adding its size puts the top of the text at labelY. Example:
        // labelY 300 and ascent -28 give a baseline of 328.
        float baseLine = labelY + Math.abs(labelPaint.getFontMetrics().ascent);
        for (int i = 0; i < labelX.length; i++) {
            canvas.drawText(labels[i], labelX[i], baseLine, labelPaint);
        }
    }

    /**
     * Values from the last layout; zero before the first one or after a layout with a null view.
     */
    public int getGridHeight() {
        return gridHeight;
    }

    public int getGridWidth() {
        return gridWidth;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return false;
    }
}
