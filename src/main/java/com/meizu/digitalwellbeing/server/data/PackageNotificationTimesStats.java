/*
 * Adds a package name to notification-count statistics, appended to the Parcel after the base
 * fields and the count. Reading mirrors that order: base fields, count, then name.
 */
package com.meizu.digitalwellbeing.server.data;

import android.os.Parcel;
import android.os.Parcelable;

public class PackageNotificationTimesStats extends NotificationTimesStats{

    /**
     * The name is set after the parent constructor has stored the interval, both times and the
     * count.
     */
    public PackageNotificationTimesStats(int interval, long startTime, long updateTime, int notificationTimes, String packageName) {
        super(interval, startTime, updateTime, notificationTimes);
        setPackageName(packageName);
    }

    private String packageName;

    public String getPackageName() {
        return packageName;
    }

    public final void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    @Override
    public String toString() {
        String old = super.toString();
        int length = old.length();
        // Relies on the parent text still ending in " }"; for example "..., mNotificationTimes = 4
        // }" becomes "..., mNotificationTimes = 4, mPackageName = a.b }".
        return new StringBuilder(old).replace(length - 2, length, ", mPackageName = " + getPackageName() + " }").toString();
    }

    @Override
    public void writeToParcel(Parcel dest, int i) {
        super.writeToParcel(dest, i);
        dest.writeString(getPackageName());
    }

    public static final Creator<PackageNotificationTimesStats> CREATOR = new Creator<PackageNotificationTimesStats>() {
        @Override
        public PackageNotificationTimesStats createFromParcel(Parcel in) {
            return new PackageNotificationTimesStats(in);
        }

        @Override
        public PackageNotificationTimesStats[] newArray(int size) {
            return new PackageNotificationTimesStats[size];
        }
    };

    protected PackageNotificationTimesStats(Parcel in) {
        super(in);
        // The name is read last, matching writeToParcel; a null name written by writeString comes
        // back as null.
        setPackageName(in.readString());
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
