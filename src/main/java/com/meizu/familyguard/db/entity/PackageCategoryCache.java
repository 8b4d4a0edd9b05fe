package com.meizu.familyguard.db.entity;

/**
 * One PackageCategoryCache row: the category of a child's app, as the guardian's side caches it.
 */
public class PackageCategoryCache {
    public long id;
    public String packageName;
    public int categoryId;
    public long relationId;
}
