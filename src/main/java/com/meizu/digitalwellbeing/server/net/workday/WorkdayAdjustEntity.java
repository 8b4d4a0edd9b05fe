/*
 * Row for one workday adjustment: a time value and whether that entry counts as a workday.
 */
package com.meizu.digitalwellbeing.server.net.workday;

public class WorkdayAdjustEntity {

    public long time;
    public boolean workday;
}
