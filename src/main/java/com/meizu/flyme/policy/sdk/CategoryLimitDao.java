/*
 * Declares the CategoryLimitCache queries keyed by interval, category and relation. The default
 * methods are aliases that rename or reorder calls to them, and the Flowable forms are built from
 * the one-shot Single queries.
 */
package com.meizu.flyme.policy.sdk;

import com.meizu.familyguard.db.entity.CategoryLimitCache;

import java.util.List;

import io.reactivex.Flowable;
import io.reactivex.Single;

/**
 * DAO of table CategoryLimitCache (a child's category limits as the guardian's side caches them).
 * Implemented by CategoryLimitDaoImpl.
 */
public interface CategoryLimitDao {
    int deleteByRelation(long relationId);

    long[] insertAll(List<CategoryLimitCache> entities);

    int clearAll();

    Single<List<CategoryLimitCache>> queryByIntervalAndRelation(int interval, long relationId);

    List<CategoryLimitCache> listByIntervalAndRelation(int interval, long relationId);

    int deleteByRelationAndCategory(long relationId, int categoryId);

    Single<CategoryLimitCache> queryByIntervalCategoryRelation(int interval, long categoryId, long relationId);

    long insert(CategoryLimitCache entity);

    CategoryLimitCache findByIntervalCategoryRelation(int interval, long categoryId, long relationId);

    default List<CategoryLimitCache> getLimits(int interval, long relationId) {
        return listByIntervalAndRelation(interval, relationId);
    }

    default Single<List<CategoryLimitCache>> queryLimits(int interval, long relationId) {
        return queryByIntervalAndRelation(interval, relationId);
    }

    /**
     * The int categoryId widens to the long parameter of queryByIntervalCategoryRelation, so the
     * result is the same as calling it directly.
     */
    default Single<CategoryLimitCache> observeByIntervalCategoryAndUser(int interval, int categoryId, long relationId) {
        return queryByIntervalCategoryRelation(interval, categoryId, relationId);
    }

    default CategoryLimitCache findByIntervalCategoryAndUser(int interval, int categoryId, long relationId) {
        return findByIntervalCategoryRelation(interval, categoryId, relationId);
    }

    default int deleteByUserAndCategory(long relationId, int categoryId) {
        return deleteByRelationAndCategory(relationId, categoryId);
    }

    /**
     * Goes through findByTypeAndRelation, so both names give the same stream.
     */
    default Flowable<List<CategoryLimitCache>> observeByIntervalAndUser(int interval, long relationId) {
        return findByTypeAndRelation(interval, relationId);
    }

    /** The limits of one interval and relation, as read once. */
    default Flowable<List<CategoryLimitCache>> findByTypeAndRelation(int interval, long relationId) {
        // toFlowable on a Single emits the one list and completes. Later table changes don't reach
        // a subscriber, so a screen that needs fresh limits has to call again.
        return queryByIntervalAndRelation(interval, relationId).toFlowable();
    }
}
