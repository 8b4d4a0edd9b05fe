/*
 * Abstract base for usage statistics, holding an interval, a start time and an update time, which
 * it writes to a Parcel in that order. Subclasses add fields by calling the parent writer and
 * parcel constructor first, then handling their own values.
 */
package com.meizu.digitalwellbeing.server.data;

import android.os.Parcel;
import android.os.Parcelable;

public abstract class MeizuUsageStats implements Parcelable {

    private int mInterval;
    private long mStartTime;
    private long mUpdateTime;

    /**
     * Leaves all three fields at 0.
     */
    public MeizuUsageStats() {
    }

    public int getInterval() {
        return mInterval;
    }

    public long getStartTime() {
        return mStartTime;
    }

    public long getUpdateTime() {
        return mUpdateTime;
    }

    public void setInterval(int interval) {
        mInterval = interval;
    }

    public void setStartTime(long startTime) {
        mStartTime = startTime;
    }

    public void setUpdateTime(long updateTime) {
        mUpdateTime = updateTime;
    }

    @Override
    public String toString() {
        // The text ends in " }", which subclasses replace to insert their own field.
        return getClass().getSimpleName() + " [#" + hashCode() + "] " +
                " {mInterval=" + mInterval +
                ", mStartTime=" + mStartTime +
                ", mUpdateTime=" + mUpdateTime +
                " }";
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
    }

    /**
     * Unlike LimitInfo, this takes the start time before the update time, matching the parcel
     * order.
     */
    public MeizuUsageStats(int interval, long startTime, long updateTime) {
        mInterval = interval;
        mStartTime = startTime;
        mUpdateTime = updateTime;
    }

    protected MeizuUsageStats(Parcel in) {
        setInterval(in.readInt());
        setStartTime(in.readLong());
        setUpdateTime(in.readLong());
    }
}
