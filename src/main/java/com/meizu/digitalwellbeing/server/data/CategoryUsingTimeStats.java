/*
 * Adds a category id to the using-time statistics and carries it through a Parcel after the
 * parent's fields. @Keep keeps the class from being removed or renamed when code is shrunk.
 */
package com.meizu.digitalwellbeing.server.data;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Keep;

@Keep
public class CategoryUsingTimeStats extends UsingTimeStats {

    private int mCategoryId;

    /**
     * Leaves the category id at 0 until setCategoryId is called.
     */
    public CategoryUsingTimeStats() {
        super();
    }

    public int getCategoryId() {
        return mCategoryId;
    }

    public void setCategoryId(int categoryId) {
        mCategoryId = categoryId;
    }

    @Override
    public String toString() {
        String old = super.toString();
        int length = old.length();
        // Replaces the last two characters of the parent's text with ", mCategoryId = ", the id
        // and a closing brace.
        return new StringBuilder(old).replace(length - 2, length, ", mCategoryId = " + getCategoryId() + "}").toString();
    }

    @Override
    public void writeToParcel(Parcel dest, int i) {
        super.writeToParcel(dest, i);
        dest.writeInt(getCategoryId());
    }

    public static final Creator<CategoryUsingTimeStats> CREATOR = new Creator<CategoryUsingTimeStats>() {
        @Override
        public CategoryUsingTimeStats createFromParcel(Parcel in) {
            return new CategoryUsingTimeStats(in);
        }

        @Override
        public CategoryUsingTimeStats[] newArray(int size) {
            return new CategoryUsingTimeStats[size];
        }
    };

    public CategoryUsingTimeStats(int interval, long startTime, long updateTime, long usingTime, int categoryId) {
        super(interval, startTime, updateTime, usingTime);
        setCategoryId(categoryId);
    }

    /**
     * Parent fields come first, then the id, mirroring writeToParcel.
     */
    protected CategoryUsingTimeStats(Parcel in) {
        super(in);
        setCategoryId(in.readInt());
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
