package com.meizu.flyme.policy.sdk;

import com.meizu.familyguard.db.entity.TimeRange;

/**
 * DAO of table LocationConfig (when a relation's location was last fetched and updated). Row
 * class TimeRange: startTime holds lastLocationTime and endTime lastUpdateTime. Implemented by
 * LocationConfigDao.
 */
public interface LocationConfigDaoInterface {
    TimeRange findById(long id);

    int updateLastUpdateTime(long id, long lastUpdateTime);

    int updateLastLocationAndUpdateTime(long id, long lastLocationTime, long lastUpdateTime);
}
