package com.meizu.flyme.policy.sdk;

import com.meizu.familyguard.db.entity.RecordWithTime;

/**
 * Insert and deletes of table LocationGeoFenceState; LocationGeoFenceStateDaoImpl implements it.
 */
public interface SummaryDao {

    long insert(RecordWithTime record);

    int deleteByRelationId(long relationId);

    int deleteById(long id);
}
