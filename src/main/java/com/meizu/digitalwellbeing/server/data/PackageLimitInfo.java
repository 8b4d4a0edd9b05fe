/*
 * Extends the limit record with a package name, which is written last to the Parcel and read back
 * last. Unlike the category version, its active flag is passed in, or is taken from LimitManager
 * when the object is built from a stored limit.
 */
package com.meizu.digitalwellbeing.server.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.meizu.digitalwellbeing.server.limit.LimitManager;
import com.meizu.digitalwellbeing.server.limit.data.room.PackageLimit;

public class PackageLimitInfo extends LimitInfo {

    public PackageLimitInfo(int interval, long updateTime, long startTime, long workdayLimit,
                            long offDayLimit, boolean enable, boolean notifyOnly, boolean active, String packageName) {
        super(interval, updateTime, startTime, workdayLimit, offDayLimit, enable, notifyOnly, active);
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
        // Replaces the parent's trailing " }" with the package name and a new " }"; for example
        // "...mNotifyOnly=true }" becomes "...mNotifyOnly=true, mPackageName = a.b }".
        return new StringBuilder(old).replace(length - 2, length, ", mPackageName = " + getPackageName() + " }").toString();
    }

    @Override
    public void writeToParcel(Parcel dest, int i) {
        super.writeToParcel(dest, i);
        dest.writeString(getPackageName());
    }

    public static final Creator<PackageLimitInfo> CREATOR = new Creator<PackageLimitInfo>() {
        @Override
        public PackageLimitInfo createFromParcel(Parcel in) {
            return new PackageLimitInfo(in);
        }

        @Override
        public PackageLimitInfo[] newArray(int size) {
            return new PackageLimitInfo[size];
        }
    };

    /**
     * The start time is 0, and active comes from LimitManager.isNotWhitelisted for the stored
     * package name, evaluated once here rather than on each read.
     */
    public PackageLimitInfo(PackageLimit limit, long updateTime) {
        super(limit.getInterval(), updateTime, 0L, limit.getWorkdayLimit(),
                limit.getOffDayLimit(), limit.isEnable(), limit.isNotifyOnly(), LimitManager.isNotWhitelisted(limit.getPackageName()));
        setPackageName(limit.getPackageName());
    }

    protected PackageLimitInfo(Parcel in) {
        super(in);
        // writeString accepts null, so a null package name comes back from the parcel as null.
        setPackageName(in.readString());
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
