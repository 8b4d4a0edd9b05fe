/*
 * Mutable cache of one raw period: a week-day type, start and end values, the id of the limit
 * cache it belongs to, a remote version and a relation id. Four constructors fill fewer and fewer
 * ids, and a field no constructor sets stays 0. The RawPeriodInfo constructor delegates to the
 * full one. It puts the info's id into id, uses -1 for rawPeriodId and 1 for remoteVersion.
 */
package com.meizu.familyguard.db.entity;

import androidx.annotation.Keep;

import com.meizu.digitalwellbeing.server.data.RawPeriodInfo;

@Keep
public class RawPeriodCache implements Cloneable {
    private static final String TAG = "RawPeriodCache";

    private long id;

    private long rawPeriodId;

    private int weekDayType;

    private long start;

    private long end;

    private long limitCacheId;

    private long remoteVersion;

    private long relationId;

    /**
     * Sets all eight fields; nearly all are long, so the argument order is the only guard against
     * swapped ids.
     */
    public RawPeriodCache(long id, long rawPeriodId,
                          int weekDayType,
                          long start, long end,
                          long limitCacheId, long remoteVersion, long relationId) {
        this.id = id;
        this.rawPeriodId = rawPeriodId;
        this.weekDayType = weekDayType;
        this.start = start;
        this.end = end;
        this.limitCacheId = limitCacheId;
        this.remoteVersion = remoteVersion;
        this.relationId = relationId;
    }

    /**
     * Leaves id at 0 and sets the other seven.
     */
    public RawPeriodCache(long rawPeriodId,
                          int weekDayType,
                          long start, long end,
                          long limitCacheId, long remoteVersion, long relationId) {
        this.rawPeriodId = rawPeriodId;
        this.weekDayType = weekDayType;
        this.start = start;
        this.end = end;
        this.limitCacheId = limitCacheId;
        this.remoteVersion = remoteVersion;
        this.relationId = relationId;
    }

    /**
     * Leaves both id and rawPeriodId at 0.
     */
    public RawPeriodCache(int weekDayType, long start,
                          long end, long limitCacheId,
                          long remoteVersion, long relationId) {
        this.weekDayType = weekDayType;
        this.start = start;
        this.end = end;
        this.limitCacheId = limitCacheId;
        this.remoteVersion = remoteVersion;
        this.relationId = relationId;
    }

    /**
     * For an info whose getId is 7 and getLimitId is 3, the result has id 7, rawPeriodId -1,
     * limitCacheId 3 and remoteVersion 1, plus the info's week-day type, start and end.
     */
    public RawPeriodCache(RawPeriodInfo ri, long relationId) {
        this(ri.getId(), -1, ri.getWeekDayType(),
                ri.getStart(), ri.getEnd(), ri.getLimitId(),
                1, relationId);
    }

    /**
     * Every field is 0.
     */
    public RawPeriodCache() { }

    public long getEnd() {
        return end;
    }

    public long getId() {
        return id;
    }

    public long getLimitCacheId() {
        return limitCacheId;
    }

    public long getRawPeriodId() {
        return rawPeriodId;
    }

    public long getRelationId() {
        return relationId;
    }

    public long getRemoteVersion() {
        return remoteVersion;
    }

    public long getStart() {
        return start;
    }

    public int getWeekDayType() {
        return weekDayType;
    }

    public void setEnd(long end) {
        this.end = end;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setLimitCacheId(long limitCacheId) {
        this.limitCacheId = limitCacheId;
    }

    public void setRawPeriodId(long rawPeriodId) {
        this.rawPeriodId = rawPeriodId;
    }

    public void setRelationId(long relationId) {
        this.relationId = relationId;
    }

    public void setRemoteVersion(long remoteVersion) {
        this.remoteVersion = remoteVersion;
    }

    public void setStart(long start) {
        this.start = start;
    }

    public void setWeekDayType(int weekDayType) {
        this.weekDayType = weekDayType;
    }

    @Override
    public String toString() {
        return "RawPeriodCache{" +
                " id=" + id +
                ", rawPeriodId=" + rawPeriodId +
                ", weekDayType=" + weekDayType +
                ", start=" + start +
                ", end=" + end +
                ", limitCacheId=" + limitCacheId +
                ", remoteVersion=" + remoteVersion +
                ", relationId=" + relationId +
                '}';
    }

}
