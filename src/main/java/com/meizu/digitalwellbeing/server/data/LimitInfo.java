/*
 * Holds a usage limit: separate workday and off-day amounts, an interval, start and update times,
 * a remaining amount, and enable, notify-only and active flags. getLimit picks the workday or
 * off-day amount by asking WorkdayManager whether today is a workday. Fields are written to and
 * read from a Parcel in one fixed order. Subclasses extend that order by calling the parent first
 * and then appending their own fields.
 */
package com.meizu.digitalwellbeing.server.data;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.meizu.digitalwellbeing.utils.WorkdayManager;

public class LimitInfo implements Parcelable {

    private int mInterval;
    private long mStartTime;
    private long mUpdateTime;
    private long workdayLimit;
    private long offDayLimit;
    /**
     * Not set by the public constructor, so it stays 0 until setRemaining is called or it is read
     * from a parcel.
     */
    private long remaining;
    private boolean enable;
    private boolean notifyOnly;
    private boolean active;

    /**
     * Takes the update time before the start time, while the parcel stores the start time first;
     * passing them in parcel order would swap the two.
     */
    public LimitInfo(int interval, long updateTime, long startTime, long workdayLimit, long offDayLimit, boolean enable, boolean notifyOnly, boolean active) {
        mInterval = interval;
        mUpdateTime = updateTime;
        mStartTime = startTime;
        this.workdayLimit = workdayLimit;
        this.offDayLimit = offDayLimit;
        this.enable = enable;
        this.notifyOnly = notifyOnly;
        this.active = active;
    }

    public void setInterval(int mInterval) {
        this.mInterval = mInterval;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public void setNotifyOnly(boolean notifyOnly) {
        this.notifyOnly = notifyOnly;
    }

    public void setOffDayLimit(long offDayLimit) {
        this.offDayLimit = offDayLimit;
    }

    public void setRemaining(long remaining) {
        this.remaining = remaining;
    }

    public void setStartTime(long mStartTime) {
        this.mStartTime = mStartTime;
    }

    public void setUpdateTime(long mUpdateTime) {
        this.mUpdateTime = mUpdateTime;
    }

    public void setWorkdayLimit(long workdayLimit) {
        this.workdayLimit = workdayLimit;
    }

    /**
     * Chooses on each call, so the same object can return a different limit on different days; for
     * example, with workdayLimit 3600000 and offDayLimit 7200000 it returns 3600000 when today is
     * a workday.
     */
    public long getLimit(Context context) {
        return WorkdayManager.getInstance().isWorkdayToday() ? getWorkdayLimit() : getOffDayLimit();
    }

    public int getInterval() {
        return mInterval;
    }

    public long getOffDayLimit() {
        return offDayLimit;
    }

    public long getRemaining() {
        return remaining;
    }

    public long getStartTime() {
        return mStartTime;
    }

    public long getUpdateTime() {
        return mUpdateTime;
    }

    public long getWorkdayLimit() {
        return workdayLimit;
    }

    @Override
    public String toString() {
        // Ends with " }"; subclasses replace those last two characters to add their own field, so
        // changing this ending breaks their output. The active flag is not printed.
        return getClass().getSimpleName() + " [#" + hashCode() + "] " +
                " {mInterval=" + mInterval +
                ", mStartTime=" + mStartTime +
                ", mUpdateTime=" + mUpdateTime +
                ", mWorkdayLimit=" + workdayLimit +
                ", mOffDayLimit=" + offDayLimit +
                ", mRemaining=" + remaining +
                ", mEnable = " + isEnable() +
                ", mNotifyOnly=" + notifyOnly +
                " }";
    }

    public boolean isEnable() {
        return enable;
    }

    public boolean isActive() {
        return active;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(getInterval());
        dest.writeLong(getStartTime());
        dest.writeLong(getUpdateTime());
        dest.writeLong(getWorkdayLimit());
        dest.writeLong(getOffDayLimit());
        dest.writeLong(getRemaining());
        // Booleans are written as 1 or 0; the reader treats any value above 0 as true.
        dest.writeInt(isEnable() ? 1 : 0);
        dest.writeInt(isNotifyOnly() ? 1 : 0);
        dest.writeInt(isActive() ? 1 : 0);
    }

    public boolean isNotifyOnly() {
        return notifyOnly;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }

    public static final Creator<LimitInfo> CREATOR = new Creator<LimitInfo>() {
        @Override
        public LimitInfo createFromParcel(Parcel in) {
            return new LimitInfo(in);
        }

        @Override
        public LimitInfo[] newArray(int size) {
            return new LimitInfo[size];
        }
    };

    /**
     * Reads in the exact order writeToParcel wrote, going through the setters; subclass parcel
     * constructors call this first and then read their own fields.
     */
    protected LimitInfo(Parcel in) {
        setInterval(in.readInt());
        setStartTime(in.readLong());
        setUpdateTime(in.readLong());
        setWorkdayLimit(in.readLong());
        setOffDayLimit(in.readLong());
        setRemaining(in.readLong());
        setEnable(in.readInt() > 0);
        setNotifyOnly(in.readInt() > 0);
        setActive(in.readInt() > 0);
    }
}
