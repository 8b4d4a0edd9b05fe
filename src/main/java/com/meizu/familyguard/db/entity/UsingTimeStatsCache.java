/*
 * Keeps one UsingTimeStats value together with the relation it belongs to, and converts it back.
 * Every field is set at construction except id, which setId assigns later.
 */
package com.meizu.familyguard.db.entity;

import com.meizu.digitalwellbeing.server.data.UsingTimeStats;

public class UsingTimeStatsCache {
    private long id;
    private int interval;
    private long startTime;
    private long updateTime;
    private long usingTime;
    private long relationId;

    /**
     * Leaves every field at 0.
     */
    public UsingTimeStatsCache() {
    }

    public UsingTimeStatsCache(int interval, long startTime, long updateTime, long usingTime, long relationId) {
        this.interval = interval;
        this.startTime = startTime;
        this.updateTime = updateTime;
        this.usingTime = usingTime;
        this.relationId = relationId;
    }

    /**
     * Copies the four stats values directly rather than delegating; relationId comes only from the
     * argument.
     */
    public UsingTimeStatsCache(UsingTimeStats stats, long relationId) {
        this.interval = stats.getInterval();
        this.startTime = stats.getStartTime();
        this.updateTime = stats.getUpdateTime();
        this.usingTime = stats.getUsingTime();
        this.relationId = relationId;
    }

    public long getId() {
        return id;
    }

    public int getInterval() {
        return interval;
    }

    public long getRelationId() {
        return relationId;
    }

    public long getStartTime() {
        return startTime;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public long getUsingTime() {
        return usingTime;
    }

    public void setId(long id) {
        this.id = id;
    }

    /**
     * Rebuilds stats from the four values; id and relationId are not carried over.
     */
    public UsingTimeStats toUsingTimeStats() {
        return new UsingTimeStats(getInterval(), getStartTime(), getUpdateTime(), getUsingTime());
    }
}
