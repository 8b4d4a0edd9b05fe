package com.meizu.flyme.policy.sdk;

import com.meizu.familyguard.db.entity.RecordWithTime;

/**
 * Each count or total lookup takes one time value.
 */
public interface SummaryDao {

    long insertSummary(RecordWithTime record);

    int getCountByDate(long startTime);

    int getTotalByDate(long todayTime);
}
