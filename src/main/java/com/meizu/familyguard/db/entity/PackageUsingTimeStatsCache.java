/*
 * Holds one app's usage-time figures (interval, start, update and using times, package name) tied
 * to a relation id. Instances are built from a PackageUsingTimeStats plus a relation id, or from
 * raw values, and convert back with toPackageUsingTimeStats. Only id can change after
 * construction, through setId.
 */
package com.meizu.familyguard.db.entity;

import com.meizu.digitalwellbeing.server.data.PackageUsingTimeStats;

public class PackageUsingTimeStatsCache {
    private long id;
    private int interval;
    private long startTime;
    private long updateTime;
    private long usingTime;
    private String packageName;
    private long relationId;

    /**
     * Leaves every field at its default: 0 for the numbers and null for packageName.
     */
    public PackageUsingTimeStatsCache() {
    }

    /**
     * Copies the five stats fields and appends relationId; id stays 0 until setId is called. A
     * null usingTimeStats throws NullPointerException at the first getter call.
     */
    public PackageUsingTimeStatsCache(PackageUsingTimeStats usingTimeStats, long relationId) {
        this(
                usingTimeStats.getInterval(),
                usingTimeStats.getStartTime(),
                usingTimeStats.getUpdateTime(),
                usingTimeStats.getUsingTime(),
                usingTimeStats.getPackageName(),
                relationId
        );
    }

    public PackageUsingTimeStatsCache(int interval, long startTime, long updateTime, long usingTime, String packageName, long relationId){
        this.interval = interval;
        this.startTime = startTime;
        this.updateTime = updateTime;
        this.usingTime = usingTime;
        this.packageName = packageName;
        this.relationId = relationId;
    }
    public long getId(){
        return id;
    }

    public int getInterval(){
        return interval;
    }

    public String getPackageName(){
        return packageName;
    }

    public long getRelationId(){
        return relationId;
    }

    public long getStartTime(){
        return startTime;
    }

    public long getUpdateTime(){
        return updateTime;
    }

    public long getUsingTime(){
        return usingTime;
    }

    public void setId(long id) {
        this.id = id;
    }

    /**
     * Builds a fresh PackageUsingTimeStats from the five stats fields only; id and relationId are
     * not carried over, so a round trip through this class loses them.
     */
    public PackageUsingTimeStats toPackageUsingTimeStats() {
        return new PackageUsingTimeStats(getInterval(), getStartTime(), getUpdateTime(), getUsingTime(), getPackageName());
    }

    @Override
    public String toString() {
        return "PackageUsingTimeStatsCache{" +
                "id=" + id +
                ", interval=" + interval +
                ", startTime=" + startTime +
                ", updateTime=" + updateTime +
                ", usingTime=" + usingTime +
                ", relationId=" + relationId +
                ", packageName='" + packageName + '\'' +
                '}';
    }
}
