/*
 * Declares reads and writes for RawPeriod rows, selected by admin id and optionally by type.
 */
package com.meizu.digitalwellbeing.server.limit.data.room;

import java.util.List;

public interface RawPeriodDao {
    void deleteByAdminId(long adminId);

    List<RawPeriod> getByAdminId(long adminId);

    long insert(RawPeriod rawPeriod);

    List<RawPeriod> getByAdminIdAndType(long adminId, int type);

    void update(RawPeriod rawPeriod);
}
