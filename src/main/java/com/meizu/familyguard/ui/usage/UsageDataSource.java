package com.meizu.familyguard.ui.usage;

import android.content.Context;

import com.meizu.digitalwellbeing.server.data.DataToken;
import com.meizu.digitalwellbeing.server.data.UsageInterval;

/**
 * The queries of the usage screen. Each posts its result into one LiveData of BaseUsagePresenter:
 * queryDayUsage → app usage + limits, queryAppUsage → category usage + limits, queryCategoryUsage →
 * phone using time, queryPhoneUsage → notifications per app, queryPickups → phone notifications,
 * queryStats → pickups, queryLimits → data token (fresh usage data), release → service re-init.
 */
public interface UsageDataSource {
    void queryDayUsage(Context context, UsageInterval interval, DataToken token) throws Exception;

    void queryAppUsage(Context context, UsageInterval interval, DataToken token) throws Exception;

    void queryCategoryUsage(UsageInterval interval, DataToken token) throws Exception;

    void queryPhoneUsage(UsageInterval interval, DataToken token) throws Exception;

    void queryPickups(UsageInterval interval, DataToken token) throws Exception;

    void queryStats(UsageInterval interval, DataToken token) throws Exception;

    void queryLimits(UsageInterval interval) throws Exception;

    void release() throws Exception;
}
