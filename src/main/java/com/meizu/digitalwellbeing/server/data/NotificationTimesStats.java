/*
 * Adds a notification count to the base usage statistics, parcelled after the base fields.
 * PackageNotificationTimesStats extends both its text and its parcel layout once more.
 */
package com.meizu.digitalwellbeing.server.data;

import android.os.Parcel;
import android.os.Parcelable;

public class NotificationTimesStats extends MeizuUsageStats {

    public NotificationTimesStats(int interval, long startTime, long updateTime, int notificationTimes) {
        super(interval, startTime, updateTime);
        setNotificationTimes(notificationTimes);
    }

    private int notificationTimes;

    public int getNotificationTimes() {
        return notificationTimes;
    }

    public void setNotificationTimes(int notificationTimes) {
        this.notificationTimes = notificationTimes;
    }

    @Override
    public String toString() {
        String old = super.toString();
        int length = old.length();
        // Keeps a trailing " }" so a further subclass can replace it the same way; for example
        // "...mUpdateTime=5 }" with a count of 2 becomes "...mUpdateTime=5, mNotificationTimes = 2
        // }".
        return new StringBuilder(old).replace(length - 2, length, ", mNotificationTimes = " + getNotificationTimes() + " }").toString();
    }

    @Override
    public void writeToParcel(Parcel dest, int i) {
        super.writeToParcel(dest, i);
        dest.writeInt(getNotificationTimes());
    }

    public static final Creator<NotificationTimesStats> CREATOR = new Creator<NotificationTimesStats>() {
        @Override
        public NotificationTimesStats createFromParcel(Parcel in) {
            return new NotificationTimesStats(in);
        }

        @Override
        public NotificationTimesStats[] newArray(int size) {
            return new NotificationTimesStats[size];
        }
    };

    /**
     * Base fields come first, then the count, matching writeToParcel.
     */
    protected NotificationTimesStats(Parcel in) {
        super(in);
        setNotificationTimes(in.readInt());
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
