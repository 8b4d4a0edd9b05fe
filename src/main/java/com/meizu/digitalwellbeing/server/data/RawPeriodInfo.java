/*
 * Represents one time window on a given week day, stored as millisecond offsets from midnight, and
 * parcels it together with its id and owning limit id. Instances come from RawPeriod rows,
 * RawPeriodCache entries, copies, or getDefault's 23:00–8:00 window, whose start lies after its
 * end so the window crosses midnight. equals and hashCode use only weekDayType, start and end, so
 * windows with different ids count as the same entry in sets and maps. IdComparator orders by id
 * instead.
 */
package com.meizu.digitalwellbeing.server.data;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Keep;

import com.meizu.digitalwellbeing.server.limit.data.room.RawPeriod;
import com.meizu.digitalwellbeing.utils.DateTimeUtils;
import com.meizu.familyguard.db.entity.RawPeriodCache;

import java.util.Comparator;

@Keep
public class RawPeriodInfo implements Parcelable {

    private static final String TAG = "RawPeriodInfo";

    public static final Creator<RawPeriodInfo> CREATOR = new Creator<RawPeriodInfo>() {
        @Override
        public RawPeriodInfo createFromParcel(Parcel in) {
            return new RawPeriodInfo(in);
        }

        @Override
        public RawPeriodInfo[] newArray(int size) {
            return new RawPeriodInfo[size];
        }
    };
    /**
     * 8 h × 3,600,000 ms = 28,800,000, which is 08:00 as an offset from midnight.
     */
    public static final long DEFAULT_END_TIME = 28_800_000L;
    /**
     * 23 h × 3,600,000 ms = 82,800,000, which is 23:00. This is larger than DEFAULT_END_TIME, so
     * the default window runs past midnight.
     */
    public static final long DEFAULT_START_TIME = 82_800_000L;
    public static final int DEFAULT_WEEK_DAY_TYPE = 1;

    /**
     * start 23:00
     * end 8:00
     */
    public static RawPeriodInfo getDefault() {
        return new RawPeriodInfo(DEFAULT_WEEK_DAY_TYPE, DEFAULT_START_TIME, DEFAULT_END_TIME);
    }

    private long id;
    private long limitId;  //limit id
    private int weekDayType; //一周的周几
    private long start; //相对于该天0点的毫秒数  从00；00开始算
    private long end; // 同上

    /**
     * Sets id to 0 and limitId to -1, unlike the four-argument constructor.
     */
    public RawPeriodInfo(int weekDayType, long start, long end) {
        this.weekDayType = weekDayType;
        this.start = start;
        this.end = end;
        this.limitId = -1L;
        this.id = 0L;
    }

    /**
     * limitId is not assigned here, so it keeps Java's default of 0 rather than -1; the RawPeriod
     * constructor inherits this.
     */
    public RawPeriodInfo(long id, int weekDayType, long start, long end) {
        this.weekDayType = weekDayType;
        this.start = start;
        this.end = end;
        this.id = id;
    }

    public RawPeriodInfo(long id, long limitId, int weekDayType, long start, long end) {
        this.weekDayType = weekDayType;
        this.start = start;
        this.end = end;
        this.id = id;
        this.limitId = limitId;
    }

    public RawPeriodInfo(RawPeriod rawPeriod) {
        this(rawPeriod.getId(), rawPeriod.getWeekDayType(), rawPeriod.getStart(), rawPeriod.getEnd());
    }

    public RawPeriodInfo(RawPeriodCache rawPeriodCache) {
        // The cache entry's limit-cache id becomes limitId.
        this(rawPeriodCache.getId(), rawPeriodCache.getLimitCacheId(), rawPeriodCache.getWeekDayType(), rawPeriodCache.getStart(), rawPeriodCache.getEnd());
    }

    /**
     * Must read in writeToParcel's order: id, weekDayType, start, end, limitId.
     */
    protected RawPeriodInfo(Parcel in) {
        id = in.readLong();
        weekDayType = in.readInt();
        start = in.readLong();
        end = in.readLong();
        limitId = in.readLong();
    }

    /**
     * Copies all five fields, including id and limitId, which equals ignores.
     */
    public RawPeriodInfo(RawPeriodInfo rawPeriodInfo) {
        this.id = rawPeriodInfo.getId();
        this.weekDayType = rawPeriodInfo.getWeekDayType();
        this.start = rawPeriodInfo.getStart();
        this.end = rawPeriodInfo.getEnd();
        this.limitId = rawPeriodInfo.getLimitId();
    }

    /**
     * Leaves every field at zero, including limitId.
     */
    public RawPeriodInfo() {

    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj != null && obj instanceof RawPeriodInfo) {
            RawPeriodInfo rawPeriodInfo = (RawPeriodInfo) obj;
            // Ids are not compared, so a saved window and an unsaved one with the same day and
            // times are equal.
            return this.start == rawPeriodInfo.start && this.end == rawPeriodInfo.end && this.weekDayType == rawPeriodInfo.weekDayType;
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Hashes the same three fields as equals and folds each long's high and low 32 bits with
        // XOR. For example, a start of 82,800,000 has zero high bits, so it contributes its own
        // value.
        int result = weekDayType;
        result = 31 * result + (int) (start ^ (start >>> 32));
        result = 31 * result + (int) (end ^ (end >>> 32));
        return result;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeInt(weekDayType);
        dest.writeLong(start);
        dest.writeLong(end);
        dest.writeLong(limitId);
    }

    public long getEnd() {
        return end;
    }

    public long getId() {
        return id;
    }

    public long getLimitId() {
        return limitId;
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

    public void setLimitId(long limitId) {
        this.limitId = limitId;
    }

    public void setStart(long start) {
        this.start = start;
    }

    public void setWeekDayType(int weekDayType) {
        this.weekDayType = weekDayType;
    }

    @Override
    public String toString() {
        // Times are printed through DateTimeUtils.formatTimeOfDay rather than as raw millisecond
        // counts.
        return "RawPeriodInfo{" +
                "id=" + id +
                ", weekDayType=" + weekDayType +
                ", start=" + DateTimeUtils.formatTimeOfDay(start) +
                ", end=" + DateTimeUtils.formatTimeOfDay(end) +
                ", limitId=" + limitId +
                '}';
    }

    public static class IdComparator implements Comparator<RawPeriodInfo> {
        @Override
        public int compare(RawPeriodInfo periodInfo1, RawPeriodInfo periodInfo2) {
            // Returns the difference of the two ids cast to int. For example, ids 3 and 7 give -4,
            // so the window with id 3 sorts first.
            return (int) (periodInfo1.getId() - periodInfo2.getId());
        }
    }
}
