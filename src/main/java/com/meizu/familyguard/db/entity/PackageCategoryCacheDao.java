/*
 * Declares the insert, filtered query and bulk delete for cached package-to-category rows keyed by
 * relation id.
 */
package com.meizu.familyguard.db.entity;

import io.reactivex.Observable;

import java.util.List;

public interface PackageCategoryCacheDao {

    void insert(PackageCategoryCache cache);

    Observable<List<PackageCategoryCache>> queryByRelationAndCategory(long relationId, int categoryId);

    void deleteByRelationId(long relationId);
}
