/*
 * Carries one period limit's settings as a Parcelable, built either from a PeriodLimit row or from
 * a PeriodLimitCache entry, with both routed through the seven-argument constructor. writeToParcel
 * and the Parcel constructor must handle the same fields in the same order: id, type, packageName,
 * categoryId, adminId, then the two flags as single bytes. The remaining members are plain getters
 * and setters with no validation, so any value, including a null packageName, is stored as given.
 */
package com.meizu.digitalwellbeing.server.data;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Keep;

import com.meizu.digitalwellbeing.server.limit.data.room.PeriodLimit;
import com.meizu.familyguard.db.entity.PeriodLimitCache;

@Keep
public class PeriodLimitInfo implements Parcelable {

    private static final String TAG = "PeriodLimitInfo";

    /**
     * Parcel looks this field up by the exact name CREATOR and needs it to be public and static to
     * recreate instances and arrays.
     */
    public static final Creator<PeriodLimitInfo> CREATOR = new Creator<PeriodLimitInfo>() {
        @Override
        public PeriodLimitInfo createFromParcel(Parcel in) {
            return new PeriodLimitInfo(in);
        }

        @Override
        public PeriodLimitInfo[] newArray(int size) {
            return new PeriodLimitInfo[size];
        }
    };

    private long id;
    private int type;
    private String packageName;
    private long adminId;
    private long categoryId;
    private boolean notifyOnly;
    private boolean enable;


    /**
     * Fields are read in exactly the order writeToParcel writes them; swapping the categoryId and
     * adminId reads would silently exchange the two values. Any nonzero byte reads back as true.
     */
    protected PeriodLimitInfo(Parcel in) {
        id = in.readLong();
        type = in.readInt();
        packageName = in.readString();
        categoryId = in.readLong();
        adminId = in.readLong();
        notifyOnly = in.readByte() != 0;
        enable = in.readByte() != 0;
    }

    /**
     * The relationId argument is stored into adminId; the cache constructor fills this slot with
     * the cache's relation id.
     */
    public PeriodLimitInfo(long id, int type, String packageName, long categoryId, long relationId, boolean notifyOnly, boolean enable) {
        this.id = id;
        this.type = type;
        this.packageName = packageName;
        this.categoryId = categoryId;
        this.adminId = relationId;
        this.notifyOnly = notifyOnly;
        this.enable = enable;
    }

    public PeriodLimitInfo(PeriodLimit periodLimit) {
        this(periodLimit.getId(), periodLimit.getType(), periodLimit.getPackageName(), periodLimit.getCategoryId(), periodLimit.getAdminId(), periodLimit.isNotifyOnly(), periodLimit.isEnable());
    }

    public PeriodLimitInfo(PeriodLimitCache cache) {
        // The id comes from getPeriodLimitId and adminId from getRelationId, so the cache's own
        // field names differ from the ones used here.
        this(cache.getPeriodLimitId(), cache.getType(), cache.getPackageName(), cache.getCategoryId(), cache.getRelationId(), cache.isNotifyOnly(), cache.isEnable());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeInt(type);
        dest.writeString(packageName);
        dest.writeLong(categoryId);
        dest.writeLong(adminId);
        // Each boolean is written as one byte, 1 or 0, which the != 0 test in the Parcel
        // constructor turns back into a boolean.
        dest.writeByte((byte) (notifyOnly ? 1 : 0));
        dest.writeByte((byte) (enable ? 1 : 0));
    }

    public long getAdminId() {
        return adminId;
    }

    public long getCategoryId() {
        return categoryId;
    }

    public long getId() {
        return id;
    }

    public String getPackageName() {
        return packageName;
    }

    public int getType() {
        return type;
    }

    public boolean isEnable() {
        return enable;
    }

    public boolean isNotifyOnly() {
        return notifyOnly;
    }

    public void setAdminId(long adminId) {
        this.adminId = adminId;
    }

    public void setCategoryId(long categoryId) {
        this.categoryId = categoryId;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setNotifyOnly(boolean notifyOnly) {
        this.notifyOnly = notifyOnly;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setType(int type) {
        this.type = type;
    }
}
