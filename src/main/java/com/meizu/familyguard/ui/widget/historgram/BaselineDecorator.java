/*
 * Draws a dashed horizontal line across the padded width of the histogram at the height of the
 * average bar value. layout computes the line's coordinates from the view's bars and must run
 * before draw, since the stored coordinates are -1 until then. An average of exactly zero hides
 * the line.
 */
package com.meizu.familyguard.ui.widget.historgram;

import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.view.MotionEvent;

public class BaselineDecorator implements DecoratorPresenter {
    private Paint paint;
    private int lineColor;
    private int lineY = -1;
    private int startX = -1;
    private int endX = -1;
    private boolean visible = true;
    /**
     * Dash pattern: 6 px drawn, 2 px gap.
     */
    private static final float[] DASH_PATTERN = new float[]{6f, 2f};

    public BaselineDecorator(int color) {
        this.lineColor = color;
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(lineColor);
        paint.setPathEffect(new DashPathEffect(DASH_PATTERN, 0f));
        paint.setStrokeWidth(2f);
    }

    private float averageBarValue(HistogramBar[] bars) {
        if (bars == null || bars.length == 0) {
            return 0;
        }
        int barCount = bars.length;
        // Summed as a long so many large int values don't overflow before dividing.
        long valueSum = 0;
        for (HistogramBar bar : bars) {
            valueSum += bar.getValue();
        }
        return (float) (valueSum) / barCount;
    }

    @Override
    public void draw(Canvas canvas) {
        if (!visible) {
            return;
        }
        canvas.drawLine(startX, lineY, endX, lineY, paint);
    }

    @Override
    public void layout(BaseHistogramView histogramView) {
        if (histogramView == null) {
            return;
        }
        HistogramBar[] bars = histogramView.getHistogramBars();
        // With no bars the previous coordinates and visibility are left as they were.
        if (bars == null || bars.length == 0) {
            return;
        }
        float averageValue = averageBarValue(bars);
        if (averageValue == 0) {
            visible = false;
            return;
        }
        visible = true;
        // The first bar's maximum value and bounds height scale every bar. Example: average 30,
        // maximum 120, bar height 200 gives 50 px, so the line sits 50 px above the padded bottom.
        int averageBarHeight = (int) ((averageValue / bars[0].getMaxValue()) * bars[0].getBounds().height());
        lineY = histogramView.getHeight() - histogramView.getPaddingBottom() - averageBarHeight;
        startX = histogramView.getPaddingStart();
        endX = histogramView.getWidth() - histogramView.getPaddingEnd();

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return false;
    }
}
