/*
 * Keeps one CategoryUsingTimeStats value together with the relation it belongs to, and turns it
 * back into stats. An instance is built from a stats object plus a relationId, read through
 * getters and converted again by toStats. Only id can change after construction, through setId.
 */
package com.meizu.familyguard.db.entity;

import com.meizu.digitalwellbeing.server.data.CategoryUsingTimeStats;

public class CategoryUsingTimeStatsCache {
    /**
     * Neither constructor sets this, so it stays 0 until setId is called.
     */
    private long id;
    private int interval;
    private long startTime;
    private long updateTime;
    private long usingTime;
    private long relationId;
    private int categoryId;

    public CategoryUsingTimeStatsCache(int interval, long startTime, long updateTime, long usingTime, int categoryId, long relationId) {
        this.interval = interval;
        this.startTime = startTime;
        this.updateTime = updateTime;
        this.usingTime = usingTime;
        this.relationId = relationId;
        this.categoryId = categoryId;
    }

    /**
     * Delegates to the full constructor, where categoryId comes before relationId; this call
     * passes them in that same order.
     */
    public CategoryUsingTimeStatsCache(CategoryUsingTimeStats stats, long relationId) {
        this(stats.getInterval(), stats.getStartTime(), stats.getUpdateTime(), stats.getUsingTime(), stats.getCategoryId(), relationId);
    }

    public int getCategoryId() {
        return categoryId;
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
     * Copies the five stats fields back and drops id and relationId, so a round trip keeps only
     * the stats values.
     */
    public CategoryUsingTimeStats toStats() {
        return new CategoryUsingTimeStats(getInterval(), getStartTime(), getUpdateTime(), getUsingTime(), getCategoryId());
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("CategoryUsingTimeStatsCache{");
        sb.append("id=").append(id);
        sb.append(", interval=").append(interval);
        sb.append(", startTime=").append(startTime);
        sb.append(", updateTime=").append(updateTime);
        sb.append(", usingTime=").append(usingTime);
        sb.append(", relationId=").append(relationId);
        sb.append(", categoryId=").append(categoryId);
        sb.append('}');
        return sb.toString();
    }
}
