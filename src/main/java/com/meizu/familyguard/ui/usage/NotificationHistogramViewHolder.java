/*
 * Supplies notification counts as histogram values, one entry per NotificationTimesStats in array
 * order. A null array gives null, which the base helpers treat as no data.
 */
package com.meizu.familyguard.ui.usage;

import android.view.View;

import com.meizu.digitalwellbeing.server.data.NotificationTimesStats;

public abstract class NotificationHistogramViewHolder extends UsageHistogramViewHolder<NotificationTimesStats[]> {

    public NotificationHistogramViewHolder(View itemView) {
        super(itemView);
    }

    @Override
    protected long[] getValues(final NotificationTimesStats[] stats) {
        if (stats == null) {
            return null;
        }
        final int N = stats.length;
        final long[] datas = new long[N];
        NotificationTimesStats stat;
        for (int i = 0; i < N; ++i) {
            stat = stats[i];
            datas[i] = stat.getNotificationTimes();
        }
        return datas;
    }
}
