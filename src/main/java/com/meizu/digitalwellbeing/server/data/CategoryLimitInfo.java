/*
 * Extends the limit record with a category id and is always created with active set to true. The
 * id is appended after all parent fields when parcelled and is read back last, so the parent and
 * this class must keep the same order.
 */
package com.meizu.digitalwellbeing.server.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.meizu.digitalwellbeing.server.limit.data.room.CategoryLimit;

public class CategoryLimitInfo extends LimitInfo {

    public CategoryLimitInfo(int interval, long updateTime, long startTime, long workdayLimit,
                             long offDayLimit, boolean enable, boolean notifyOnly, int categoryId) {
        super(interval, updateTime, startTime, workdayLimit, offDayLimit, enable, notifyOnly, true);
        setCategoryId(categoryId);
    }

    private int categoryId;

    public int getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(int categoryId) {
        this.categoryId = categoryId;
    }

    @Override
    public String toString() {
        String old = super.toString();
        int length = old.length();
        // Swaps the parent's trailing " }" for the id; for a parent string ending
        // "mNotifyOnly=false }" and id 3, the result ends "mNotifyOnly=false, mCategoryId 3}".
        return new StringBuilder(old).replace(length - 2, length, ", mCategoryId " + getCategoryId() + "}").toString();
    }

    @Override
    public void writeToParcel(Parcel dest, int i) {
        super.writeToParcel(dest, i);
        dest.writeInt(getCategoryId());
    }

    public static final Creator<CategoryLimitInfo> CREATOR = new Creator<CategoryLimitInfo>() {
        @Override
        public CategoryLimitInfo createFromParcel(Parcel in) {
            return new CategoryLimitInfo(in);
        }

        @Override
        public CategoryLimitInfo[] newArray(int size) {
            return new CategoryLimitInfo[size];
        }
    };

    /**
     * Copies the interval, both limits and both flags from the stored limit, uses the given update
     * time, and sets the start time to 0.
     */
    public CategoryLimitInfo(CategoryLimit limit, long updateTime) {
        super(limit.getInterval(), updateTime, 0, limit.getWorkdayLimit(),
                limit.getOffDayLimit(), limit.isEnable(), limit.isNotifyOnly(), true);
        setCategoryId(limit.getCategoryId());
    }
    protected CategoryLimitInfo(Parcel in) {
        super(in);
        setCategoryId(in.readInt());
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
