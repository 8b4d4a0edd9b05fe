package com.meizu.familyguard.db.entity;

import io.reactivex.Single;

import java.util.List;

/**
 * Access to stored RawPeriodCache rows by id and relation. observeByRelation returns
 * queryByRelation's result as a Single.
 */
public interface RawPeriodDao {
    long insert(RawPeriodCache rawPeriodCache);

    long[] insertAll(List<RawPeriodCache> rawPeriodCaches);

    void update(RawPeriodCache rawPeriodCache);

    void deleteById(long id);

    void deleteByRelation(long relationId);

    List<RawPeriodCache> queryRange(long limitCacheId, long relationId);

    RawPeriodCache queryByRelationAndId(long id, long relationId);


    List<RawPeriodCache> getRawPeriods(long relationId);

    Single<List<RawPeriodCache>> observeByRelation(long relationId);

}
