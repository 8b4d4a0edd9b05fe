/*
 * Turns using-time stats into histogram values, one per element in array order, each passed
 * through DateTimeUtils.roundToMinute. A null element counts as 0, and a null array yields null.
 */
package com.meizu.familyguard.ui.usage;

import android.view.View;

import com.meizu.digitalwellbeing.server.data.UsingTimeStats;
import com.meizu.digitalwellbeing.utils.DateTimeUtils;

public abstract class UsingTimeHistogramViewHolder extends UsageHistogramViewHolder<UsingTimeStats[]> {
    public UsingTimeHistogramViewHolder(View itemView) {
        super(itemView);
    }

    @Override
    protected long[] getValues(final UsingTimeStats[] stats) {
        if (stats == null) {
            return null;
        }
        final int N = stats.length;
        final long[] datas = new long[N];
        UsingTimeStats stat;
        for (int i = 0; i < N; ++i) {
            stat = stats[i];
            datas[i] = DateTimeUtils.roundToMinute(stat == null ? 0 : stat.getUsingTime());
        }
        return datas;
    }
}
