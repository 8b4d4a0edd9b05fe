/*
 * A bar that keeps a slot rect (bounds) and a bar rect derived from it, anchored to the slot's
 * bottom, and pushes the bar rect to the wrapped drawable as that drawable's bounds. The bar rect
 * is recomputed only in setValue and setBounds, so setMinValue and setMinHeight take effect on the
 * next of those calls. A bar whose maxValue is not positive is hidden and keeps its previous rect.
 */
package com.meizu.familyguard.ui.widget.historgram;

import android.graphics.Rect;
import android.graphics.drawable.Drawable;

public class HistogramBar extends DrawableWrapper {

    private Rect bounds = new Rect();
    private Rect barRect = new Rect();
    private long maxValue;
    private long minValue;
    private int minHeight;
    private long value;

    private void updateBarRect() {
        if (bounds == null || maxValue <= 0) {
            return;
        }

        long maxValue = getMaxValue();
        long minValue = getMinValue();
        long value = getValue();

        final int totalHeight = bounds.height() >= 0 ? bounds.height() : 0;
        if (value == 0) {
            // A zero value collapses the bar to a line on the slot's bottom edge; minHeight is not
            // applied.
            barRect.set(bounds.left, bounds.bottom, bounds.right, bounds.bottom);
        } else {
            int height;
            int minHeight = getMinHeight();
            if (value >= minValue) {
                // Height scales with value / maxValue: a 200px slot with max 100 and value 30
                // gives 60px. A value below minValue is drawn as if it were minValue, and any
                // result is raised to minHeight.
                height = (int) (totalHeight * ((double) value / maxValue));
            } else {
                height = (int) (totalHeight * ((double) minValue / maxValue));
            }
            if (height < minHeight) {
                height = minHeight;
            }
            barRect.set(bounds.left, bounds.bottom - height, bounds.right, bounds.bottom);
        }
    }

    private void applyBounds(Rect barRect) {
        // Calls the wrapper's setBounds, which forwards to the inner drawable and bypasses this
        // class's override, which would overwrite the slot rect.
        super.setBounds(barRect);
    }

    public Rect getBarRect() {
        return barRect;
    }

    public long getMaxValue() {
        return maxValue;
    }

    public long getMinValue() {
        return minValue;
    }

    public int getMinHeight() {
        return minHeight;
    }

    public Rect getSlotBounds() {
        return bounds;
    }

    public long getValue() {
        return value;
    }

    public void setMinValue(long minValue) {
        this.minValue = minValue;
    }

    public void setMinHeight(int minHeight) {
        this.minHeight = minHeight;
    }

    public void setValue(long value) {
        // Clamped to maxValue, so larger values draw at full slot height.
        this.value = value > maxValue ? maxValue : value;

        updateBarRect();
        applyBounds(barRect);
    }

    @Override
    public void setBounds(int left, int top, int right, int bottom) {
        // Callers pass the full slot; the inner drawable receives only the bar part.
        bounds.set(left, top, right, bottom);

        if (maxValue > 0) {
            setVisible(true, false);

            updateBarRect();
            applyBounds(barRect);
        } else {
            setVisible(false, false);
        }
    }

    @Override
    public void setBounds(Rect bounds) {
        this.bounds.set(bounds);

        if (maxValue > 0) {
            setVisible(true, false);

            updateBarRect();
            applyBounds(barRect);
        } else {
            setVisible(false, false);
        }
    }

    public HistogramBar(Drawable drawable, long maxValue) {
        this(drawable, maxValue, 0);
    }

    public HistogramBar(Drawable drawable, long maxValue, long value) {
        super(drawable);

        this.maxValue = maxValue;
        this.value = value;

        if (maxValue > 0) {
            setVisible(true, false);
        } else {
            setVisible(false, false);
        }
    }
}
