/*
 * Declares storage for period limit rows scoped by relation id: single and batch inserts, update,
 * and lookups by id, package or category. It also covers RxJava Single reads of a relation's rows,
 * an Observable of one category's packages, and deletes by package, category or whole relation.
 */
package com.meizu.familyguard.db.entity;

import io.reactivex.Observable;
import io.reactivex.Single;

import java.util.List;

public interface PeriodLimitCacheDao {
    long[] insertAll(List<PeriodLimitCache> caches);

    long insert(PeriodLimitCache cache);

    void update(PeriodLimitCache cache);

    List<PeriodLimitCache> getPeriodLimits(long relationId);

    PeriodLimitCache findByIdAndRelationId(long id, long relationId);

    PeriodLimitCache findByPackageNameAndRelation(String packageName, long relationId);

    /**
     * categoryId comes first here, the reverse of the method name's order.
     */
    PeriodLimitCache findByRelationAndCategory(long categoryId, long relationId);

    Single<List<PeriodLimitCache>> observeByRelationId(long relationId);

    Single<List<PeriodLimitCache>> observeListByRelationId(long relationId);

    /**
     * The packages of one category on the child's phone (table PackageCategoryCache), each
     * package in name.
     */
    Observable<List<CategoryPackageRecord>> observeCategories(long relationId, int categoryId);

    void deleteByPackageNameAndRelation(String packageName, long relationId);

    void deleteByCategoryAndRelation(long categoryId, long relationId);

    void deleteByRelation(long relationId);

}
