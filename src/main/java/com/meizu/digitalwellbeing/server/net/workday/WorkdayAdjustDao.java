/*
 * Storage contract for workday adjustment rows: insert one row and read them all back.
 * WorkdayAdjustDaoImpl implements it over Room.
 */
package com.meizu.digitalwellbeing.server.net.workday;

import java.util.List;

public abstract class WorkdayAdjustDao {

    public abstract long insert(WorkdayAdjustEntity entity);

    public abstract List<WorkdayAdjustEntity> getAll();
}
