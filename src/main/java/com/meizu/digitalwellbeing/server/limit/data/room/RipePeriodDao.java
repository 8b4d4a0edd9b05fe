/*
 * Declares the RipePeriod operations: insert returning a row id, delete by id, lookups by limit or
 * by admin with an exact version and week-day type, and the highest version for an admin and limit
 * pair.
 */
package com.meizu.digitalwellbeing.server.limit.data.room;

import java.util.List;

public interface RipePeriodDao {
    long insert(RipePeriod ripePeriod);

    void deleteById(long id);

    List<RipePeriod> getByLimitId(long limitId);

    long getMaxVersion(long adminId, long limitId);

    List<RipePeriod> getByAdminCategoryVersionAndWeekDayType(long adminId, long categoryId, long version, int weekDayType);

    List<RipePeriod> getByLimitIdVersionAndWeekDayType(long limitId,
                                                       long version, int weekDayType);

    List<RipePeriod> getByAdminPackageVersionAndWeekDayType(long adminId, String packageName, long version, int weekDayType);
}
