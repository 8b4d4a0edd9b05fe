/*
 * Adds a package name to using-time statistics and parcels it after the parent's fields. @Keep
 * keeps the class from being removed or renamed when code is shrunk.
 */
package com.meizu.digitalwellbeing.server.data;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Keep;

@Keep
public class PackageUsingTimeStats extends UsingTimeStats {

    private String mPackageName;


    /**
     * Leaves the package name null until it is set.
     */
    public PackageUsingTimeStats() {
        super();
    }

    public String getPackageName() {
        return mPackageName;
    }

    public final void setPackageName(String packageName) {
        mPackageName = packageName;
    }

    @Override
    public String toString() {
        String old = super.toString();
        int length = old.length();
        // Replaces the last two characters of the parent's text with ", mPackageName = ", the name
        // and " }".
        return new StringBuilder(old).replace(length - 2, length, ", mPackageName = " + getPackageName() + " }").toString();
    }

    @Override
    public void writeToParcel(Parcel dest, int i) {
        super.writeToParcel(dest, i);
        dest.writeString(getPackageName());
    }

    public static final Creator<PackageUsingTimeStats> CREATOR = new Creator<PackageUsingTimeStats>() {
        @Override
        public PackageUsingTimeStats createFromParcel(Parcel in) {
            return new PackageUsingTimeStats(in);
        }

        @Override
        public PackageUsingTimeStats[] newArray(int size) {
            return new PackageUsingTimeStats[size];
        }
    };

    /**
     * The interval, both times and the using time go to the parent; the name is stored afterwards.
     */
    public PackageUsingTimeStats(int interval, long startTime, long updateTime, long usingTime, String packageName) {
        super(interval, startTime, updateTime, usingTime);
        setPackageName(packageName);
    }

    /**
     * Parent fields come first, then the name, matching writeToParcel; a null name is written and
     * read back as null.
     */
    protected PackageUsingTimeStats(Parcel in) {
        super(in);
        setPackageName(in.readString());
    }

    @Override
    public int describeContents() {
        return 0;
    }

}
