/*
 * Histogram view that, while a bar is pressed, draws a balloon callout above the bars with three
 * text labels and a line down to the pressed bar. setValues installs an internal press listener on
 * the base view, and that listener calls selectBar. selectBar builds the labels from the bar's
 * value, layoutBalloon sizes and clamps the balloon, and computeLabelPositions places the text;
 * onDraw then paints the result over the bars. setPadding reserves the strip above the bars that
 * the balloon occupies. The balloon settings must be in place before setPadding and before the
 * first selection, since both read them at that moment.
 */
package com.meizu.familyguard.ui.widget.historgram;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.util.AttributeSet;

public class BalloonHistogramView extends BaseHistogramView {
    /**
     * Fixed balloon height in pixels, used as given rather than measured from the text; a zero
     * value also turns off the space reserved in setPadding.
     */
    private int balloonHeight;
    /**
     * Recomputed on each layoutBalloon from the measured label widths plus horizontal padding on
     * both sides.
     */
    private int balloonWidth;
    private Drawable balloonDrawable;
    private int balloonLineColor;
    /**
     * Inset between the balloon's side edges and its text; it must be non-zero for setPadding to
     * reserve balloon space.
     */
    private int balloonPaddingH;
    private int balloonPaddingV;
    /**
     * Created lazily in layoutBalloon from the value text size and color; once created it is kept,
     * so later changes to those two settings do not reach it.
     */
    private TextPaint valueTextPaint;
    private TextPaint indexTextPaint;
    private int balloonValueLabelMarginLeft;
    private int balloonValueLabelTextSize;
    private int balloonValueLabelTextColor;
    private int balloonIndexLabelTextSize;
    private int balloonIndexLabelTextColor;
    private int balloonMarginBottom;
    /**
     * Reused for every selection: layoutBalloon overwrites it in place and drawBalloon takes the
     * drawable's bounds from it.
     */
    private Rect balloonRect = new Rect();
    private ValueLabelGenerator valueLabelGenerator;
    /**
     * Built in selectBar for the current selection; the index label sits alone in the top row,
     * while the extra and value labels share the bottom row.
     */
    private String indexLabel;
    private String valueLabel;

    private int valueTextWidth;
    private int indexTextWidth;
    private int valueTextHeight;
    private int indexTextHeight;

    /**
     * Top-left corners of the labels, not baselines; drawLabel moves each y down by the font
     * ascent.
     */
    private int valueTextX;
    private int valueTextY;
    private int indexTextX;
    private int indexTextY;

    /**
     * Caller's listener, reached only by forwarding from internalListener, because the base class
     * is given internalListener instead.
     */
    private OnPressedBarChangedListener pressedBarListener;
    private OnPressedBarChangedListener internalListener;
    private int selectedBarCenterX = 0;
    /**
     * -1 means nothing selected; selectBar stores the index even when it rejects it, so this can
     * hold an out-of-range value while balloonVisible is false.
     */
    private int selectedBarIndex = -1;
    private boolean balloonVisible = false;
    /**
     * Top padding as the caller passed it to setPadding, before the balloon space is added; the
     * balloon's top edge is placed here.
     */
    private int contentTop;
    
    private String extraLabel;
    private int extraTextWidth;
    private int extraTextX;
    private int extraTextY;
    private int paddedTop;
    private int indexTextHeightCopy;

    public BalloonHistogramView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Paints nothing unless the balloon is open, the index names an existing bar, a drawable is
     * set and centerX is not negative (layoutBalloon returns -1 on failure). It draws the
     * connector line from the balloon's bottom to the top of the bar's rect, then the balloon
     * drawable, then the labels, so the text lands on top of the background.
     */
    private void drawBalloon(Canvas canvas, boolean isOpen, int index, int centerX, Rect balloonRect) {
        HistogramBar[] bars = getHistogramBars();
        if (bars == null || bars.length == 0)
            return;
        if (index < 0 || index >= bars.length)
            return;
        if (balloonDrawable == null)
            return;
        if (!isOpen || centerX < 0)
            return;
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(balloonLineColor);
        paint.setStrokeWidth(4);
        canvas.drawLine(centerX, balloonRect.bottom, centerX, bars[index].getBarRect().top, paint);
        balloonDrawable.setBounds(balloonRect);
        balloonDrawable.draw(canvas);
        drawLabel(valueLabel, canvas, valueTextX, valueTextY, valueTextPaint);
        drawLabel(indexLabel, canvas, indexTextX, indexTextY, indexTextPaint);
        // The extra label shares the index label's paint, so it uses the index text size and
        // color.
        drawLabel(extraLabel, canvas, extraTextX, extraTextY, indexTextPaint);
    }

    private void drawLabel(String label, Canvas canvas, int textX, int textY, TextPaint textPaint) {
        if (textPaint == null)
            return;

        // Positions are the tops of the text, and ascent is negative, so subtracting it gives the
        // baseline. Example: top 20 with ascent -28 gives baseline 48.
        textY = (int) (textY - textPaint.getFontMetrics().ascent);

        canvas.drawText(label, textX, textY, textPaint);
    }

    /**
     * Places the index label at the top-left inside the padding, and the extra and value labels on
     * the bottom row, measured up from the balloon's bottom by the padding and text height. The
     * value label starts after the extra label's width plus its left margin, matching how
     * layoutBalloon sums that row. It reads the text sizes measured in layoutBalloon, so it must
     * run after them.
     */
    private void computeLabelPositions(Rect balloonRect) {
        int balloonLeft = balloonRect.left;
        int balloonTop = balloonRect.top;
        int balloonBottom = balloonRect.bottom;
        indexTextX = extraTextX = balloonLeft + balloonPaddingH;
        indexTextY = balloonTop + balloonPaddingV;
        extraTextY = balloonBottom - balloonPaddingV - indexTextHeight + 8;
        valueTextX = balloonLeft + balloonPaddingH + extraTextWidth + balloonValueLabelMarginLeft;
        valueTextY = balloonBottom - balloonPaddingV - valueTextHeight + 9;
    }

    public Drawable getBalloonDrawable() {
        return balloonDrawable;
    }

    public int getBalloonHeight() {
        return balloonHeight;
    }

    public int getBalloonIndexLabelTextColor() {
        return balloonIndexLabelTextColor;
    }

    public int getBalloonIndexLabelTextSize() {
        return balloonIndexLabelTextSize;
    }

    public int getBalloonLineColor() {
        return balloonLineColor;
    }

    public int getBalloonMarginBottom() {
        return balloonMarginBottom;
    }

    public int getBalloonPaddingH() {
        return balloonPaddingH;
    }

    public int getBalloonPaddingV() {
        return balloonPaddingV;
    }

    public int getBalloonValueLabelMarginLeft() {
        return balloonValueLabelMarginLeft;
    }

    public int getBalloonValueLabelTextColor() {
        return balloonValueLabelTextColor;
    }

    public int getBalloonValueLabelTextSize() {
        return balloonValueLabelTextSize;
    }

    /**
     * Returns the bar's horizontal center, or -1 for a null rect, an empty bar list or an index
     * out of range, leaving the rect untouched in those cases. It measures the three labels, sizes
     * the balloon, centers it over the bar and pins its top to the content edge recorded by
     * setPadding.
     */
    protected int layoutBalloon(int barIndex, Rect balloonRect) {
        if (balloonRect == null)
            return -1;
        if (barIndex < 0)
            return -1;
        HistogramBar[] bars = getHistogramBars();
        if (bars == null || bars.length == 0)
            return -1;
        if (barIndex >= bars.length)
            return -1;
        int centerX = bars[barIndex].getBounds().centerX();
        int paddingStart = getPaddingStart();
        int paddingEnd = getPaddingEnd();
        // Uses contentTop rather than the view's top padding, which setPadding has already
        // enlarged by the balloon space.
        int paddingTop = contentTop;
        if (valueTextPaint == null) {
            valueTextPaint = new TextPaint();
            valueTextPaint.setTextSize(balloonValueLabelTextSize);
            valueTextPaint.setColor(balloonValueLabelTextColor);
            valueTextPaint.setAntiAlias(true);
        }
        if (indexTextPaint == null) {
            indexTextPaint = new TextPaint();
            indexTextPaint.setTextSize(balloonIndexLabelTextSize);
            indexTextPaint.setColor(balloonIndexLabelTextColor);
            indexTextPaint.setAntiAlias(true);
        }
        // Relies on the labels that selectBar builds just before calling this.
        valueTextWidth = (int) valueTextPaint.measureText(valueLabel);
        indexTextWidth = (int) indexTextPaint.measureText(indexLabel);
        extraTextWidth = (int) indexTextPaint.measureText(extraLabel);
        Paint.FontMetrics fontMetrics1 = valueTextPaint.getFontMetrics();
        valueTextHeight = (int) (fontMetrics1.descent - fontMetrics1.ascent);
        Paint.FontMetrics fontMetrics2 = indexTextPaint.getFontMetrics();
        indexTextHeightCopy = indexTextHeight = (int) (fontMetrics2.descent - fontMetrics2.ascent);

        // The extra and value labels share the bottom row; the wider of that row and the index
        // label sets the width. Example: max(40 + 60 + 6, 80) + 2 * 12 = 130.
        balloonWidth = Math.max(extraTextWidth + valueTextWidth + balloonValueLabelMarginLeft, indexTextWidth)
                + balloonPaddingH * 2;
        // Clamps the balloon inside the horizontal padding. Example: width 130, center 40, start
        // padding 16: 40 - 65 = -25 lies left of 16, so the balloon spans 16 to 146.
        if (centerX - balloonWidth / 2 < paddingStart) {
            balloonRect.set(paddingStart, paddingTop,
                    balloonWidth + paddingStart, balloonHeight + paddingTop);
        } else if (balloonWidth / 2 + centerX > (getWidth() - paddingEnd)) {
            // Right-edge case. Example: view width 400, end padding 16, center 380: 380 + 65 = 445
            // passes 384, so the balloon spans 254 to 384.
            balloonRect.set(getWidth() - paddingEnd - balloonWidth,
                    paddingTop,
                    getWidth() - paddingEnd,
                    balloonHeight + paddingTop);
        } else
            balloonRect.set(centerX - balloonWidth / 2,
                    paddingTop, balloonWidth / 2 + centerX, balloonHeight + paddingTop);
        // Label positions depend on the rect just set, so they are recomputed after every layout.
        computeLabelPositions(this.balloonRect);

        return centerX;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The base view draws the bars first, so the balloon and its line are painted over them.
        super.onDraw(canvas);

        //draw balloon
        drawBalloon(canvas, balloonVisible, selectedBarIndex, selectedBarCenterX, balloonRect);
    }

    /**
     * Each create method defers to the generator when one is set; otherwise it returns a plain
     * text made of the index, plus the value for this label.
     */
    protected String createValueLabel(int index, long value) {
        if (valueLabelGenerator != null) {
            return valueLabelGenerator.getValueLabel(getContext(), index, value);
        } else {
            return "index = " + index + " value = " + value;
        }
    }

    protected String createIndexLabel(int index, long value) {
        if (valueLabelGenerator != null) {
            return valueLabelGenerator.getIndexLabel(getContext(), index, value);
        } else {
            return "index = " + index;
        }
    }

    protected String createExtraLabel(int index, long value) {
        if (valueLabelGenerator != null) {
            return valueLabelGenerator.getExtraLabel(getContext(), index, value);
        } else {
            return "index = " + index;
        }
    }

    public void setBalloonDrawable(Drawable balloonDrawable) {
        this.balloonDrawable = balloonDrawable;
    }

    public void setBalloonHeight(int balloonHeight) {
        this.balloonHeight = balloonHeight;
    }

    public void setBalloonIndexLabelTextColor(int balloonIndexLabelTextColor) {
        this.balloonIndexLabelTextColor = balloonIndexLabelTextColor;
    }

    public void setBalloonIndexLabelTextSize(int balloonIndexLabelTextSize) {
        this.balloonIndexLabelTextSize = balloonIndexLabelTextSize;
    }

    public void setBalloonLineColor(int balloonLineColor) {
        this.balloonLineColor = balloonLineColor;
    }

    public void setBalloonMarginBottom(int balloonMarginBottom) {
        this.balloonMarginBottom = balloonMarginBottom;
    }

    public void setBalloonPaddingH(int balloonPaddingH) {
        this.balloonPaddingH = balloonPaddingH;
    }

    public void setBalloonPaddingV(int balloonPaddingV) {
        this.balloonPaddingV = balloonPaddingV;
    }

    public void setBalloonValueLabelMarginLeft(int balloonValueLabelMarginLeft) {
        this.balloonValueLabelMarginLeft = balloonValueLabelMarginLeft;
    }

    public void setBalloonValueLabelTextColor(int balloonValueLabelTextColor) {
        this.balloonValueLabelTextColor = balloonValueLabelTextColor;
    }

    public void setBalloonValueLabelTextSize(int balloonValueLabelTextSize) {
        this.balloonValueLabelTextSize = balloonValueLabelTextSize;
    }

    @Override
    public void setOnPressedHistogramBarChangedListener(OnPressedBarChangedListener l) {
        pressedBarListener = l;
    }

    @Override
    public void setPadding(int left, int top, int right, int bottom) {
        // Space is reserved only if height, horizontal padding and drawable are all set at the
        // time of this call; setting them later does not redo it. Example: top 10, height 60,
        // margin 8 gives a top padding of 78, while the balloon itself starts at 10.
        if (balloonHeight != 0 && balloonPaddingH != 0 && balloonDrawable != null) {
            this.contentTop = top;
            // reserve room above the bars for the balloon
            paddedTop = top + balloonHeight + balloonMarginBottom;
        } else {
            paddedTop = top;
            this.contentTop = top;
        }
        super.setPadding(left, paddedTop, right, bottom);
    }

    public void setValueLabelGenerator(ValueLabelGenerator generator) {
        valueLabelGenerator = generator;
    }

    @Override
    public void setValues(long... values) {
        super.setValues(values);
        // Each call installs a new internal listener on the base class, replacing the previous
        // one. The listener stores in balloonVisible whether the press left a bar selected, then
        // forwards the event to the caller's listener.
        super.setOnPressedHistogramBarChangedListener(internalListener = new OnPressedBarChangedListener() {
            @Override
            public void onPressedBarChanged(int eventAction, int selectedBarIndex) {
                balloonVisible = selectBar(eventAction, selectedBarIndex);
                if (pressedBarListener != null)
                    pressedBarListener.onPressedBarChanged(eventAction, selectedBarIndex);
            }
        });
    }

    /**
     * Returns whether the balloon should show. With no bars it returns false without a redraw. An
     * index out of range or a zero-valued bar hides the balloon and redraws. A valid bar gets its
     * labels built and the balloon laid out before the redraw.
     */
    protected boolean selectBar(int eventAction, int selectedBarIndex) {
        HistogramBar[] histogramBars = getHistogramBars();
        this.selectedBarIndex = selectedBarIndex;
        if (histogramBars == null || histogramBars.length == 0) {
            return false;
        }
        if (selectedBarIndex < 0 || selectedBarIndex >= histogramBars.length || histogramBars[selectedBarIndex].getValue() == 0) {
            invalidate();
            return false;
        }

        HistogramBar bar = histogramBars[selectedBarIndex];
        // Positive values below the bar's minimum are raised to that minimum for the labels;
        // negative values pass unchanged. Example: with minimum 10, value 3 becomes 10 and value
        // 25 stays 25.
        final long value = bar.getValue() <= 0
                ? bar.getValue() : (bar.getValue() > bar.getMinValue()
                ? bar.getValue()
                : bar.getMinValue());

        valueLabel = createValueLabel(selectedBarIndex, value);
        indexLabel = createIndexLabel(selectedBarIndex, value);
        extraLabel = createExtraLabel(selectedBarIndex, value);

        selectedBarCenterX = layoutBalloon(selectedBarIndex, balloonRect);

        invalidate();
        return true;
    }

    /**
     * Supplies the three balloon texts for a bar index and the value after selectBar's
     * minimum-value adjustment.
     */
    public interface ValueLabelGenerator {
        String getExtraLabel(Context ctx, int index, long value);
        String getIndexLabel(Context ctx, int index, long value);
        String getValueLabel(Context ctx, int index, long value);
    }
}
