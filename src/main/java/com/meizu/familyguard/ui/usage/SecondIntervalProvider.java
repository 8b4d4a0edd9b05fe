package com.meizu.familyguard.ui.usage;

import com.meizu.familyguard.ui.widget.historgram.DefaultDisplayPolicy;

/**
 * Display policy of an hour-by-hour usage chart: the bars scale against a full hour (values are
 * durations in milliseconds), so a bar's height tells how much of its hour the phone was used.
 * A value above an hour (it cannot be, but the data may round up) raises the scale to it.
 */
public class SecondIntervalProvider extends DefaultDisplayPolicy {
    static final long HOUR_MILLIS = 3600_000L;

    @Override
    public long getMaxValue(long[] values) {
        return Math.max(HOUR_MILLIS, super.getMaxValue(values));
    }
}
