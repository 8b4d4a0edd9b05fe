/*
 * Declares the reads and writes for PeriodLimit rows, looked up by id, admin, package, category or
 * type.
 */
package com.meizu.digitalwellbeing.server.limit.data.room;

import java.util.List;

public interface PeriodLimitDao {
    List<PeriodLimit> getByTypeAndAdminId(int limitType, long adminId);

    void deleteByAdminId(long adminId);

    PeriodLimit getByPackageAndAdminId(String packageName, long adminId);

    PeriodLimit getById(long id);

    PeriodLimit getByAdminAndCategoryId(long categoryId, long adminId);

    long insert(PeriodLimit periodLimit);

    void update(PeriodLimit periodLimit);
}
