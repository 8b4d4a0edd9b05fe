/*
 * Carries a type, an update time and an integer value across processes as a Parcelable. Both the
 * parcel constructor and readFromParcel read fields in the order writeToParcel writes them: update
 * time, type, then value.
 */
package com.meizu.digitalwellbeing.server.data;

import android.os.Parcel;
import android.os.Parcelable;

public class DataToken implements Parcelable {

    private long mUpdateTime;
    private int mType;
    private int value;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int i) {
        dest.writeLong(mUpdateTime);
        dest.writeInt(mType);
        dest.writeInt(value);
    }

    public static final Creator<DataToken> CREATOR = new Creator<DataToken>() {
        @Override
        public DataToken createFromParcel(Parcel in) {
            return new DataToken(in);
        }

        @Override
        public DataToken[] newArray(int size) {
            return new DataToken[size];
        }
    };

    /**
     * Takes the type before the update time, unlike the parcel, which writes the update time
     * first.
     */
    public DataToken(int type, long updateTime, int value) {
        mUpdateTime = updateTime;
        mType = type;
        this.value = value;
    }

    public int getValue() {
        return value;
    }


    public int getType() {
        return mType;
    }

    public long getUpdateTime() {
        return mUpdateTime;
    }

    /**
     * Declared final, so the constructor that calls it never runs a subclass override; it can also
     * refill an existing token from a parcel.
     */
    public final void readFromParcel(Parcel in) {
        mUpdateTime = in.readLong();
        mType = in.readInt();
        value = in.readInt();
    }

    public void setUpdateTime(long updateTime) {
        mUpdateTime = updateTime;
    }

    @Override
    public String toString() {
        // value is not included in this text.
        return "DataToken{" +
                "mUpdateTime=" + mUpdateTime +
                ", mType=" + mType +
                '}';
    }

    protected DataToken(Parcel in) {
        readFromParcel(in);
    }
}
