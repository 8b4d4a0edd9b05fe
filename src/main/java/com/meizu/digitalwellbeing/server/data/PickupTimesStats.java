/*
 * Extends MeizuUsageStats with a pickup count, appends that count after the parent's parcel data,
 * and splices it into the parent's toString text. The parent must be written and read first so
 * that the int sits after the parent's fields in both directions.
 */
package com.meizu.digitalwellbeing.server.data;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

public class PickupTimesStats extends MeizuUsageStats {

    private int pickupTimes;

    public static final Parcelable.Creator<PickupTimesStats> CREATOR = new Parcelable.Creator<PickupTimesStats>() {
        @Override
        public PickupTimesStats createFromParcel(Parcel in) {
            return new PickupTimesStats(in);
        }

        @Override
        public PickupTimesStats[] newArray(int size) {
            return new PickupTimesStats[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    public PickupTimesStats(int id, long startTime, long endTime,int pickupTimes) {
        super(id, startTime, endTime);
        setPickupTimes(pickupTimes);
    }

    public int getPickupTimes() {
        return pickupTimes;
    }

    public void setPickupTimes(int pickupTimes) {
        this.pickupTimes = pickupTimes;
    }

    @NonNull
    @Override
    public String toString() {
        String superStr = super.toString();
        int lastIndex = superStr.length();

        // Replaces the last two characters of the parent string with the count text, so the parent
        // string must be at least two characters long. If it ends in " }", a count of 5 gives
        // "..., mPickupTimes = 5 }".
        return new StringBuilder(superStr).replace(lastIndex - 2, lastIndex,
                ", mPickupTimes = " + getPickupTimes() + " }").toString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(getPickupTimes());
    }

    /**
     * The pickup int is read only after super(in) has consumed the parent's fields, which mirrors
     * writeToParcel.
     */
    protected PickupTimesStats(Parcel in) {
        super(in);
        setPickupTimes(in.readInt());
    }
}
