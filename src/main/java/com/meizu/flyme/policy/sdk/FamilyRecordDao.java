package com.meizu.flyme.policy.sdk;

import androidx.lifecycle.LiveData;

import com.meizu.familyguard.db.entity.CategoryUsingTimeStatsCache;

import java.util.List;

public interface FamilyRecordDao {

    long insertRecord(CategoryUsingTimeStatsCache record);

    int getCountByDate(long startTime);

    /**
     * Both queries take the same relationId and todayTime. One is observed as LiveData, the other
     * as FlowableQuery.
     */
    LiveData<List<CategoryUsingTimeStatsCache>> getEntitiesLiveData(int relationId, long todayTime);

    FlowableQuery<List<CategoryUsingTimeStatsCache>> getEntitiesSingle(int relationId, long todayTime);
}
