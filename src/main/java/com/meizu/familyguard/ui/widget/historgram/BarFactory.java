/*
 * Builds the bars for a histogram: subclasses supply each index's drawable and bar object, and
 * createBars fills an array with one bar per index, applying the min value and min height only
 * when they are positive.
 */
package com.meizu.familyguard.ui.widget.historgram;

import android.content.Context;
import android.graphics.drawable.Drawable;

public abstract class BarFactory {

    public abstract Drawable createBarDrawable(Context context, int index);

    public abstract HistogramBar createBar(int index, Drawable barDrawable, long maxValue);

    public HistogramBar[] createBars(Context context, int barCount, long maxValue, long minValue, int minHeight) {
        HistogramBar[] bars = new HistogramBar[barCount];
        for (int i = 0; i < barCount; i++) {
            HistogramBar bar = createBar(i, createBarDrawable(context, i), maxValue);
            // These are set before BaseHistogramView calls setValue, because HistogramBar only
            // uses them the next time it recomputes its rect.
            if (minValue > 0) {
                bar.setMinValue(minValue);
            }
            if (minHeight > 0) {
                bar.setMinHeight(minHeight);
            }
            bars[i] = bar;
        }
        return bars;
    }
}
