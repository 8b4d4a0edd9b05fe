/*
 * Default range for BaseHistogramView. Max is the largest value but never below 0, so empty or
 * all-negative input gives 0, which hides every bar. Min is always 0, so no minimum value is
 * applied, and the minimum bar height comes from a dimension resource, or 0 without a context.
 */
package com.meizu.familyguard.ui.widget.historgram;

import android.content.Context;

import com.meizu.sceneinfo.R;

public class DefaultDisplayPolicy implements DisplayPolicy {

    @Override
    public long getMaxValue(long[] values) {
        if (values == null || values.length == 0) {
            return 0;
        }
        long max = 0;
        for (long value : values) {
            if (value > max) {
                max = value;
            }
        }
        return max;
    }

    @Override
    public long getMinValue(long[] values) {
        return 0;
    }

    @Override
    public int getMinBarHeight(Context context) {
        if (context != null) {
            return context.getResources().getDimensionPixelSize(R.dimen.us_histogram_min_height);
        } else {
            return 0;
        }
    }
}
