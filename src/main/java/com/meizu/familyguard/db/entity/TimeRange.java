/*
 * Holds one id with a start time and an end time.
 */
package com.meizu.familyguard.db.entity;

public class TimeRange {
    public long id;
    public long startTime;
    public long endTime;
}
