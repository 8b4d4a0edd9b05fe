/*
 * Describes one daily time window tied to a limitId. start and end are milliseconds counted from
 * midnight, and weekDayType selects every day, workdays or off days. A window whose end is before
 * its start runs past midnight. overDay reports that case, and toPeriod resolves it by pushing the
 * end into the next day before it builds a TimePeriod. equals and hashCode ignore id.
 */
package com.meizu.digitalwellbeing.server.limit.data.room;

import android.text.format.DateUtils;

import androidx.annotation.Keep;

import com.meizu.digitalwellbeing.server.data.RawPeriodInfo;
import com.meizu.digitalwellbeing.utils.DateTimeUtils;
import com.meizu.flyme.policy.sdk.TimePeriod;

import java.util.Objects;

@Keep
public class RawPeriod implements Cloneable {
    private static final String TAG = "RawPeriod";

    /**
     * 时段设置在任何时间都生效
     */
    public static final int EVERY_DAY = 0;
    /**
     * 时段设置在工作日生效
     */
    public static final int WORK_DAY = 1;
    /**
     * 时段设置在非工作日生效
     */
    public static final int OFF_DAY = 2;

    /**
     * 时段在哪个星期类型内有效，取值为{@link RawPeriod#EVERY_DAY}，{@link RawPeriod#WORK_DAY}和{@link RawPeriod#OFF_DAY}
     */
    private int weekDayType = WORK_DAY;
    /**
     * 开始时间，0点0分算起的毫秒
     */
    private long start = 0;
    /**
     * 结束时间，0点0分算起的毫秒
     */
    private long end = 60000;

    /**
     * -1 by default. It takes part in equals and hashCode, unlike id.
     */
    private long limitId = -1;

    private long id = 0;

    public RawPeriod() {
    }

    public RawPeriod(int weekDayType, long start, long end, long limitId) {
        this.weekDayType = weekDayType;
        this.start = start;
        this.end = end;
        this.limitId = limitId;
    }

    /**
     * Unlike the four-argument constructor, this also copies id, so the object keeps the id of the
     * info it was built from.
     */
    public RawPeriod(RawPeriodInfo info) {
        id = info.getId();
        weekDayType = info.getWeekDayType();
        start = info.getStart();
        end = info.getEnd();
        limitId = info.getLimitId();
    }

    @Override
    public Object clone() {
        RawPeriod rawPeriod = null;
        try {
            // super.clone already copies id; the setters below only reassign the other four fields
            // with the same values.
            rawPeriod = (RawPeriod)super.clone();
            rawPeriod.setWeekDayType(this.weekDayType);
            rawPeriod.setStart(this.start);
            rawPeriod.setEnd(this.end);
            rawPeriod.setLimitId(this.limitId);
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return rawPeriod;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof RawPeriod)) {
            return false;
        }
        RawPeriod that = (RawPeriod) o;
        return weekDayType == that.weekDayType
                && start == that.start
                && end == that.end
                && limitId == that.limitId;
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

    @Override
    public int hashCode() {
        return Objects.hash(weekDayType, start, end, limitId);
    }

    /**
     * The comparison is strict. Start 22:00 with end 06:00 crosses midnight, but equal start and
     * end does not.
     */
    public boolean overDay() {
        return end < start;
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

    public TimePeriod toPeriod(int type) {
        // For example, start 79,200,000 (22:00) and end 21,600,000 (06:00) give an end of
        // 21,600,000 + 86,400,000 = 108,000,000, so the period still runs forward. Equal values
        // are not shifted and give a zero-length period.
        long end = getStart() > getEnd() ? getEnd() + DateUtils.DAY_IN_MILLIS : getEnd();
        return new TimePeriod(getStart(), end, type);
    }

    @Override
    public String toString() {
        return "RawPeriod{" +
                "id=" + id +
                ", weekDayType=" + weekDayType +
                ", start=" + DateTimeUtils.formatTimeOfDay(start) +
                ", end=" + DateTimeUtils.formatTimeOfDay(end) +
                ", limitId=" + limitId +
                '}';
    }
}
