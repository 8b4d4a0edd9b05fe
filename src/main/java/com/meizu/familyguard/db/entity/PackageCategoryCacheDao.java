package com.meizu.familyguard.db.entity;

import com.meizu.flyme.policy.sdk.bx0;

import java.util.List;

public interface PackageCategoryCacheDao {

    void insert(PackageCategoryCache cache);

    /**
     * Returns only rows where both relationId and categoryId are equal.
     */
    bx0<List<PackageCategoryCache>> queryByRelationAndCategory(long relationId, int categoryId);

    void deleteByRelationId(long relationId);
}
