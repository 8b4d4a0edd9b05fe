/*
 * Holds one time-period limit record. Its type is TYPE_PACKAGE or TYPE_CATEGORY, it has
 * packageName and categoryId fields, it is tied to an adminId, and it carries notifyOnly, isChild,
 * enable and version values. It is a plain mutable value object. equals and hashCode cover every
 * field except id, so two records that differ only in id compare equal. clone returns a
 * field-for-field copy, and toString resolves the category's display name.
 */
package com.meizu.digitalwellbeing.server.limit.data.room;

import androidx.annotation.Keep;

import com.meizu.flyme.policy.sdk.AppContextHolder;
import com.meizu.flyme.policy.sdk.CategoryManager;

import java.util.Objects;

@Keep
public class PeriodLimit implements Cloneable {
    private static final String TAG = "PeriodLimit";

    /**
     * 按照应用设置时段
     */
    public static final int TYPE_PACKAGE = 0;
    /**
     * 按照分类设置时段
     */
    public static final int TYPE_CATEGORY = 1;
    /**
     * Left out of equals and hashCode, so changing id after the object is put in a HashSet or used
     * as a map key does not break lookup.
     */
    private long id;
    /**
     * -1 matches neither TYPE_PACKAGE nor TYPE_CATEGORY, so a limit built with the no-argument
     * constructor has no type.
     */
    private int type = -1;
    private String packageName = null;
    /**
     * Stored as a long, but toString casts it to int for the name lookup and prints any negative
     * value as -1.
     */
    private long categoryId = -1;
    private long adminId = -1;
    private boolean notifyOnly = false;
    /**
     * 是否应用于子账号中
     */
    private boolean isChild = false;

    private boolean enable = false;

    /**
     * Starts at 1 and takes part in equals, so two otherwise identical limits with different
     * versions are unequal.
     */
    private long version = 1;

    public PeriodLimit() {
    }

    public PeriodLimit(int type, String packageName, long categoryId, long adminId, boolean notifyOnly, boolean isChild, boolean enable, long version) {
        this.type = type;
        this.packageName = packageName;
        this.categoryId = categoryId;
        this.adminId = adminId;
        this.notifyOnly = notifyOnly;
        this.isChild = isChild;
        this.enable = enable;
        this.version = version;
    }

    @Override
    protected Object clone() {
        PeriodLimit periodLimit = null;
        try {
            // super.clone already copies every field, id included, and the setter calls below
            // reassign the same values. packageName refers to the same String object in both
            // copies.
            periodLimit = (PeriodLimit)super.clone();

            periodLimit.setType(this.type);
            periodLimit.setPackageName(this.packageName);
            periodLimit.setCategoryId(this.categoryId);
            periodLimit.setAdminId(this.adminId);
            periodLimit.setNotifyOnly(this.notifyOnly);
            periodLimit.setChild(this.isChild);
            periodLimit.setEnable(this.enable);
            periodLimit.setVersion(this.version);

        } catch (CloneNotSupportedException e) {
            // The class implements Cloneable, so Object.clone does not throw this; if it did, null
            // would be returned.
            e.printStackTrace();
        }
        return periodLimit;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof PeriodLimit)) {
            return false;
        }
        PeriodLimit that = (PeriodLimit) o;
        return getType() == that.getType()
                && getCategoryId() == that.getCategoryId()
                && getAdminId() == that.getAdminId()
                && isNotifyOnly() == that.isNotifyOnly()
                && isChild() == that.isChild()
                && isEnable() == that.isEnable()
                && getVersion() == that.getVersion()
                && Objects.equals(getPackageName(), that.getPackageName());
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

    public long getVersion() {
        return version;
    }

    @Override
    public int hashCode() {
        // Hashes the same fields that equals compares, so equal limits always hash alike.
        return Objects.hash(getType(), getPackageName(), getCategoryId(), getAdminId(), isNotifyOnly(), isChild(), isEnable(), getVersion());
    }

    public boolean isChild() {
        return isChild;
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

    public void setChild(boolean child) {
        isChild = child;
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

    public void setVersion(long version) {
        this.version = version;
    }

    @Override
    public String toString() {
        // A negative categoryId prints as -1 without any lookup. Any other value is cast to int
        // and its name resource is resolved through AppContextHolder.
        return "PeriodLimit{" +
                "id=" + id +
                ", type=" + type +
                ", packageName='" + packageName + '\'' +
                ", categoryId=" + (categoryId < 0 ? "-1" : AppContextHolder.getString(CategoryManager.getCategoryNameRes((int) categoryId))) +
                ", adminId=" + adminId +
                ", notifyOnly=" + notifyOnly +
                ", isChild=" + isChild +
                ", enable=" + enable +
                ", version=" + version +
                '}';
    }
}
