/*
 * Declares the storage operations for package-to-category rows: insert, lookup by package name,
 * and two kinds of delete.
 */
package com.meizu.digitalwellbeing.server.category.data.room;

public interface PackageCategoryDao {
    long insertAndReturnId(PackageCategoryInfo info);

    PackageCategoryInfo findByPackageName(String packageName);

    void deleteByPackageName(String packageName);

    void deleteAll();
}
