/*
 * Extends MeizuUsageStats with a usage duration held as a long, appends it after the parent's
 * parcel data, and splices it into the parent's toString text. The parent's fields must be written
 * and read before the duration.
 */
package com.meizu.digitalwellbeing.server.data;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

@Keep
public class UsingTimeStats extends MeizuUsageStats {

    private long mUsingTime;

    public static final Parcelable.Creator<UsingTimeStats> CREATOR = new Parcelable.Creator<UsingTimeStats>() {
        @Override
        public UsingTimeStats createFromParcel(Parcel in) {
            return new UsingTimeStats(in);
        }

        @Override
        public UsingTimeStats[] newArray(int size) {
            return new UsingTimeStats[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Leaves mUsingTime at 0 and relies on the parent's no-argument constructor.
     */
    public UsingTimeStats() {

    }

    public UsingTimeStats(int id, long startTime, long endTime,long usingTime) {
        super(id, startTime, endTime);
        setUsingTime(usingTime);
    }

    public long getUsingTime() {
        return mUsingTime;
    }

    public void setUsingTime(long usingTime) {
        mUsingTime = usingTime;
    }

    @NonNull
    @Override
    public String toString() {
        String superStr = super.toString();
        int lastIndex = superStr.length();

        // The parent string's last two characters are replaced with the duration text, so the
        // parent string must be at least two characters long.
        return new StringBuilder(superStr).replace(lastIndex - 2, lastIndex,
                ", mUsingTime = " + getUsingTime() + " }").toString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // Written with writeLong, so the Parcel constructor must use readLong; reading an int
        // would misalign everything after it.
        dest.writeLong(getUsingTime());
    }

    protected UsingTimeStats(Parcel in) {
        super(in);
        setUsingTime(in.readLong());
    }
}
