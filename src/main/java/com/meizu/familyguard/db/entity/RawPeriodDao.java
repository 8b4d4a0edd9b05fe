package com.meizu.familyguard.db.entity;

import com.meizu.flyme.policy.sdk.FlowableQuery;

import java.util.List;

/**
 * Access to stored RawPeriodCache rows by id and relation. observeByRelation returns
 * queryByRelation's result as a FlowableQuery.
 */
public interface RawPeriodDao {
    long insert(RawPeriodCache rawPeriodCache);

    long[] insertAll(List<RawPeriodCache> rawPeriodCaches);

    void update(RawPeriodCache rawPeriodCache);

    void deleteById(long id);

    void deleteByRelation(long relationId);

    List<RawPeriodCache> queryRange(long start, long end);

    RawPeriodCache queryByRelationAndId(long relationId, long id);


    List<RawPeriodCache> queryByRelation(long relationId);

    FlowableQuery<List<RawPeriodCache>> observeByRelation(long relationId);

}
