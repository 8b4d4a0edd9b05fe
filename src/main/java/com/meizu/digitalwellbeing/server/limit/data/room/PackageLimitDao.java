/*
 * Declares storage operations for PackageLimit rows: insert returning a row id, update, deletion
 * by adminId, lookup by package and adminId, and a list by adminId.
 */
package com.meizu.digitalwellbeing.server.limit.data.room;

import java.util.List;

public interface PackageLimitDao {
    long insert(PackageLimit limit);

    void update(PackageLimit limit);

    void deleteByAdminId(long adminId);

    PackageLimit findByPackageAndAdmin(String packageName, long adminId);

    List<PackageLimit> listByAdminId(long adminId);
}
