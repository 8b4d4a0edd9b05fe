package com.meizu.familyguard.ui.widget.historgram;

import android.content.Context;

/**
 * Decides the value range and the minimum bar height that BaseHistogramView uses when it builds its
 * bars.
 */
public interface DisplayPolicy {

    long getMaxValue(long[] values);
    long getMinValue(long[] values);
    int getMinBarHeight(Context context);
}
