/*
 * Mutable cache of one category's usage limit, with separate workday and off-day limits, interval,
 * handling time, ids and version, and it converts to a CategoryLimit. state is a bit field whose
 * bit 0 marks suspension. setSuspended and isSuspended write and read only that bit, and leave any
 * other bits as setState or the constructor set them. isWatched combines enable with that bit.
 * getCurrentLimit picks today's limit using WorkdayManager.
 */
package com.meizu.familyguard.db.entity;

import android.content.Context;

import androidx.annotation.Keep;

import com.meizu.digitalwellbeing.server.limit.data.room.CategoryLimit;
import com.meizu.digitalwellbeing.utils.WorkdayManager;

@Keep
public class CategoryLimitCache implements Cloneable {
    private int categoryId;
    private long workdayLimit;
    private long offDayLimit;
    private boolean notifyOnly;
    private int state;
    private int interval;
    private long lastHandleTime;
    private boolean enable;
    private long categoryLimitId;
    private long relationId;
    private long version;

    /**
     * True only when every bit of flag is set: state 5 (binary 101) with flag 1 gives 5 & 1 = 1,
     * so true; with flag 2 it gives 0, so false.
     */
    private boolean hasFlag(int flag) {
        return (state & flag) == flag;
    }

    /**
     * Bit 0; MASK_SUSPENDED has the same value.
     */
    private static final int MASK = 0x00000001;
    private static final int MASK_SUSPENDED = MASK;

    /**
     * ORs to set and ANDs with the complement to clear, so other bits survive: clearing flag 1
     * from state 3 gives 3 & ~1 = 2.
     */
    private void setFlag(int flag, boolean enable) {
        if (enable) {
            state = state | flag;
        } else {
            state = state & (~flag);
        }
    }

    public int getCategoryId() {
        return categoryId;
    }

    public long getCategoryLimitId() {
        return categoryLimitId;
    }

    /**
     * Asks the WorkdayManager singleton about today: the workday limit on a workday, the off-day
     * limit otherwise.
     */
    public long getCurrentLimit(Context context) {
        return WorkdayManager.getInstance().isWorkdayToday() ?
                getWorkdayLimit() : getOffDayLimit();
    }

    public int getInterval() {
        return interval;
    }

    public long getLastHandleTime() {
        return lastHandleTime;
    }

    public long getOffDayLimit() {
        return offDayLimit;
    }

    public long getRelationId() {
        return relationId;
    }

    public int getState() {
        return state;
    }

    public long getVersion() {
        return version;
    }

    public long getWorkdayLimit() {
        return workdayLimit;
    }

    public boolean isEnable() {
        return enable;
    }

    public boolean isNotifyOnly() {
        return notifyOnly;
    }

    public boolean isSuspended() {
        return hasFlag(MASK_SUSPENDED);
    }

    /**
     * Needs enable true and bit 0 clear: enable true with state 1 gives false, and with state 0
     * gives true.
     */
    public boolean isWatched() {
        return isEnable() && !isSuspended();
    }

    public void setCategoryId(int categoryId) {
        this.categoryId = categoryId;
    }

    public void setCategoryLimitId(long categoryLimitId) {
        this.categoryLimitId = categoryLimitId;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }

    public void setInterval(int interval) {
        this.interval = interval;
    }

    public void setLastHandleTime(long lastHandleTime) {
        this.lastHandleTime = lastHandleTime;
    }

    public void setNotifyOnly(boolean notifyOnly) {
        this.notifyOnly = notifyOnly;
    }

    public void setOffDayLimit(long offDayLimit) {
        this.offDayLimit = offDayLimit;
    }

    public void setRelationId(long relationId) {
        this.relationId = relationId;
    }

    public void setState(int state) {
        this.state = state;
    }

    /**
     * Changes only bit 0 of state through setFlag.
     */
    public void setSuspended(boolean sispended) {
        setFlag(MASK_SUSPENDED, sispended);
    }

    public void setVersion(long version) {
        this.version = version;
    }

    public void setWorkdayLimit(long workdayLimit) {
        this.workdayLimit = workdayLimit;
    }

    /**
     * Passes the fields in CategoryLimit's argument order, with a constant false last.
     * categoryLimitId is then set as the result's id. lastHandleTime and version are not carried
     * over.
     */
    public CategoryLimit toCategoryLimit() {
        CategoryLimit categoryLimit = new CategoryLimit(getInterval(),
                getCategoryId(), getWorkdayLimit(),
                getOffDayLimit(), getState(), isEnable(),
                isNotifyOnly(), getRelationId(), false);
        categoryLimit.setId(getCategoryLimitId());
        return categoryLimit;
    }

    @Override
    public String toString() {
        return "CategoryLimitCache{" +
                ", categoryId=" + categoryId +
                ", workdayLimit=" + workdayLimit +
                ", offDayLimit=" + offDayLimit +
                ", notifyOnly=" + notifyOnly +
                ", state=" + state +
                ", interval=" + interval +
                ", lastHandleTime=" + lastHandleTime +
                ", categoryLimitId=" + categoryLimitId +
                ", relationId=" + relationId +
                ", enable = " + enable +
                '}';
    }

    /**
     * Argument order differs from toCategoryLimit's: enable and showOnly come before state.
     * Callers must follow this order, since every argument is a plain int, long or boolean.
     * showOnly is stored as notifyOnly.
     */
    public CategoryLimitCache(int interval, int categoryId, long workdayLimit, long offDayLimit, boolean enable, boolean showOnly, int state, long lastHandleTime, long categoryLimitId, long relationId, long version) {
        this.interval = interval;
        this.categoryId = categoryId;
        this.workdayLimit = workdayLimit;
        this.offDayLimit = offDayLimit;
        this.enable = enable;
        this.notifyOnly = showOnly;
        this.state = state;
        this.lastHandleTime = lastHandleTime;
        this.categoryLimitId = categoryLimitId;
        this.relationId = relationId;
        this.version = version;
    }

    /**
     * All numbers zero and flags false, so isWatched is false until enable is set.
     */
    public CategoryLimitCache() { }
}
