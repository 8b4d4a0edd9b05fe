/*
 * Declares inserts and deletes by relation id for CategoryUsingTimeStatsCache rows, plus two reads
 * keyed by an interval and a relation id. The default methods only adapt those reads: one returns
 * the LiveData as it is, and the other converts the Single to a Flowable.
 */
package com.meizu.flyme.policy.sdk;

import androidx.lifecycle.LiveData;

import com.meizu.familyguard.db.entity.CategoryUsingTimeStatsCache;

import java.util.List;

import io.reactivex.Flowable;
import io.reactivex.Single;

public interface FamilyRecordDao {

    long insertRecord(CategoryUsingTimeStatsCache record);

    int deleteByRelationId(long relationId);

    /**
     * Both queries take the same relationId and todayTime. One is observed as LiveData, the other
     * as a Single.
     */
    LiveData<List<CategoryUsingTimeStatsCache>> getEntitiesLiveData(int interval, long relationId);

    Single<List<CategoryUsingTimeStatsCache>> getEntitiesSingle(int interval, long relationId);

    default LiveData<List<CategoryUsingTimeStatsCache>> observeUsage(int interval, long relationId) {
        return getEntitiesLiveData(interval, relationId);
    }

    default Flowable<List<CategoryUsingTimeStatsCache>> queryCategoryUsingTimeStats(int interval, long relationId) {
        // toFlowable emits the Single's one list and then completes, so subscribers get one
        // snapshot, not later changes.
        return getEntitiesSingle(interval, relationId).toFlowable();
    }
}
