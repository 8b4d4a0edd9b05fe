/*
 * Holds one category's usage limit, with separate workday and off-day amounts, owner fields and a
 * state bit field. getCurrentLimit asks WorkdayManager which of the two amounts applies today.
 * isWatched treats a limit as active only while it is enabled and its suspended bit 0x0001 is
 * clear. clone and equals work on the stored fields, though equals leaves out lastHandleTime and
 * isChild. toString turns limits and times into readable text through the app context.
 */
package com.meizu.digitalwellbeing.server.limit.data.room;

import android.content.Context;

import androidx.annotation.Keep;

import com.meizu.digitalwellbeing.utils.DateTimeUtils;
import com.meizu.digitalwellbeing.utils.WorkdayManager;
import com.meizu.flyme.policy.sdk.CategoryManager;
import com.meizu.flyme.policy.sdk.AppContextHolder;

@Keep
public class CategoryLimit implements Cloneable {

    private long id;
    private int categoryId;
    private long workdayLimit;  //工作日限额
    private long offDayLimit;   //休息日限额
    /**
     * Bit field in which the flag helpers here only read or write 0x0001 (suspended); setState
     * replaces every bit at once.
     */
    private int state;
    private int interval;
    private long lastHandleTime;
    private boolean notifyOnly;
    private boolean enable;

    private long adminId;
    private boolean isChild;

    /**
     * True only when every bit of flag is set in state.
     */
    private boolean hasFlag(final int flag) {
        return (state & flag) == flag;
    }

    /**
     * Sets or clears only flag's bits. For example, state 0x0001 with setFlag(0x0001, false)
     * becomes 0x0000, and any other bits stay.
     */
    private void setFlag(final int flag, final boolean set) {
        state = set ? state | flag : state & ~flag;
    }

    private static final int MASK  = 0x0001;
    private static final int MASK_SUSPENDED  = 0x0001;

    public CategoryLimit(){
    }

    /**
     * id is not a parameter and stays 0 until setId is called; lastHandleTime also stays 0.
     */
    public CategoryLimit(int interval, int categoryId, long workdayLimit, long offDayLimit,
            int state, boolean enable, boolean notifyOnly, long adminId, boolean isChild) {
        this.categoryId = categoryId;
        this.workdayLimit = workdayLimit;
        this.offDayLimit = offDayLimit;
        this.state = state;
        this.interval = interval;
        this.notifyOnly = notifyOnly;
        this.enable = enable;
        this.adminId = adminId;
        this.isChild = isChild;
    }

    @Override
    public CategoryLimit clone() {
        CategoryLimit limit = null;
        try {
            // The class implements Cloneable, so super.clone does not throw here. It already
            // copies every field, including lastHandleTime, which is not reassigned below.
            limit = (CategoryLimit) super.clone();
            limit.interval = interval;
            limit.categoryId = categoryId;
            limit.workdayLimit = workdayLimit;
            limit.offDayLimit = offDayLimit;
            limit.state = state;
            limit.enable = enable;
            limit.notifyOnly = notifyOnly;
            limit.adminId = adminId;
            limit.id = getId();
            limit.isChild = isChild;
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return limit;
    }

    public int getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(int categoryId) {
        this.categoryId = categoryId;
    }

    public long getWorkdayLimit() {
        return workdayLimit;
    }

    public void setWorkdayLimit(long workdayLimit) {
        this.workdayLimit = workdayLimit;
    }

    public long getOffDayLimit() {
        return offDayLimit;
    }

    public void setOffDayLimit(long offDayLimit) {
        this.offDayLimit = offDayLimit;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public int getInterval() {
        return interval;
    }

    public void setInterval(int interval) {
        this.interval = interval;
    }

    public void setLastHandleTime(long lastHandleTime) {
        this.lastHandleTime = lastHandleTime;
    }

    public long getLastHandleTime() {
        return lastHandleTime;
    }

    public void setNotifyOnly(boolean notifyOnly) {
        this.notifyOnly = notifyOnly;
    }

    public boolean isNotifyOnly() {
        return notifyOnly;
    }

    public boolean isSuspended() {
        return hasFlag(MASK_SUSPENDED);
    }

    /**
     * Sets or clears only bit 0x0001 according to the argument and leaves the rest of state
     * untouched.
     */
    public void setSuspended(boolean installed) {
        setFlag(MASK_SUSPENDED, installed);
    }

    public boolean isEnable() {
        return enable;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }


    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setAdminId(long adminId) {
        this.adminId = adminId;
    }

    public long getAdminId() {
        return adminId;
    }

    public boolean isChild() {
        return isChild;
    }

    public void setChild(boolean child) {
        isChild = child;
    }

    /**
     * The choice depends only on whether WorkdayManager reports today as a workday. For example,
     * with workdayLimit 60 and offDayLimit 120, an off day returns 120.
     */
    public long getCurrentLimit(Context context) {
        if (WorkdayManager.getInstance().isWorkdayToday()) {
            return getWorkdayLimit();
        } else {
            return getOffDayLimit();
        }
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof CategoryLimit)) {
            return false;
        }
        CategoryLimit p = (CategoryLimit) o;
        // lastHandleTime and isChild are not compared, so two limits that differ only there are
        // equal.
        return this.id == p.id
                && this.interval == p.interval
                && this.workdayLimit == p.workdayLimit
                && this.offDayLimit == p.offDayLimit
                && this.notifyOnly == p.notifyOnly
                && this.categoryId == p.categoryId
                && this.state == p.state
                && this.adminId == p.adminId
                && this.enable == p.enable;
    }
    /**
     * For example, enable true with state 0x0001 is not watched, while enable true with state 0
     * is.
     */
    public boolean isWatched() {
        return isEnable() && !isSuspended();
    }

    @Override
    public String toString() {
        // Shows the category's resource name under the categoryId label. Any negative limit or
        // lastHandleTime prints fixed placeholder text instead of a formatted value.
        return "CategoryLimit{" +
                "id=" + id +
                ", categoryId='" + AppContextHolder.getString(CategoryManager.getCategoryNameRes(categoryId)) + '\'' +
                ", workdayLimit=" + (workdayLimit < 0 ? "未设置" : DateTimeUtils.formatDuration(AppContextHolder.getContext(), workdayLimit)) +
                ", offDayLimit=" + (offDayLimit < 0 ? "未设置" : DateTimeUtils.formatDuration(AppContextHolder.getContext(), offDayLimit)) +
                ", state=" + state +
                ", interval=" + interval +
                ", mLastHandleTime=" + (lastHandleTime < 0 ? "未设置" : DateTimeUtils.formatFullDateTime(lastHandleTime)) +
                ", notifyOnly=" + notifyOnly +
                ", enable = " + enable +
                ", admin = " + adminId +
                ", isChild = " + isChild +
                '}';
    }
}
