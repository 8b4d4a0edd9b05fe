/*
 * Mutable cache of one app package's usage limit, keyed by package name, with workday and off-day
 * limits, timing, ids and version; it converts to a PackageLimit. state is a bit field: value 1
 * marks suspended and value 2 marks installed. isWatched needs enable, installed and not suspended
 * together. getCurrentLimit picks the workday or off-day limit using WorkdayManager. Flag setters
 * use setFlag, so each changes one bit and keeps the other.
 */
package com.meizu.familyguard.db.entity;

import android.content.Context;

import androidx.annotation.Keep;

import com.meizu.digitalwellbeing.server.limit.data.room.PackageLimit;
import com.meizu.digitalwellbeing.utils.WorkdayManager;

@Keep
public class PackageLimitCache {
    /**
     * All bits of flag must be set: state 2 makes isInstalled true and isSuspended false; state 3
     * makes both true.
     */
    private boolean hasFlag(int flag) {
        return (state & flag) == flag;
    }

    private String packageName;
    private long workdayLimit;
    private long offDayLimit;
    private boolean notifyOnly;
    private int state;
    private int interval;
    private long lastHandleTime;
    private boolean enable;

    private long packageLimitId;

    private long relationId;

    private long version;

    /**
     * Covers both flag bits (1 | 2 = 3).
     */
    private static final int MASK = 0x00000003;
    private static final int MASK_INSTALLED = 0x00000002;
    private static final int MASK_SUSPENDED = 0x00000001;

    /**
     * A zero state means not installed, so isWatched stays false until setInstalled(true) or
     * setState sets bit 1.
     */
    public PackageLimitCache() { }

    /**
     * Sets with OR and clears with AND of the complement: setInstalled(false) on state 3 gives 3 &
     * ~2 = 1, which keeps the package suspended.
     */
    private void setFlag(int flag, boolean enable) {
        if (enable) {
            state = state | flag;
        } else {
            state = state & (~flag);
        }
    }

    /**
     * Asks the WorkdayManager singleton whether today is a workday and returns the matching limit.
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

    public long getPackageLimitId() {
        return packageLimitId;
    }

    public String getPackageName() {
        return packageName;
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

    public boolean isInstalled() {
        return hasFlag(MASK_INSTALLED);
    }

    public boolean isNotifyOnly() {
        return notifyOnly;
    }

    public boolean isSuspended() {
        return hasFlag(MASK_SUSPENDED);
    }

    /**
     * With enable true, state 2 gives true, state 3 gives false (suspended) and state 0 gives
     * false (not installed).
     */
    public boolean isWatched() {
        return isEnable() && isInstalled() && !isSuspended();
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }

    /**
     * Touches only the value-2 bit of state.
     */
    public void setInstalled(boolean installed) {
        setFlag(MASK_INSTALLED, installed);
    }

    public void setInterval(int interval) {
        this.interval = interval;
    }

    public void setLastHandleTime(long lastHandleTime) {
        this.lastHandleTime = lastHandleTime;
    }

    public void setNotifyOnly(boolean showOnly) {
        this.notifyOnly = showOnly;
    }

    public void setOffDayLimit(long offDayLimit) {
        this.offDayLimit = offDayLimit;
    }

    public void setPackageLimitId(long packageLimitId) {
        this.packageLimitId = packageLimitId;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setRelationId(long relationId) {
        this.relationId = relationId;
    }

    public void setState(int state) {
        this.state = state;
    }

    /**
     * Touches only the value-1 bit of state.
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
     * Builds the PackageLimit in its argument order with a constant false last, then sets its id
     * from packageLimitId; lastHandleTime and version are not passed on.
     */
    public PackageLimit toPackageLimit() {
        PackageLimit packageLimit = new PackageLimit(getInterval(), getPackageName(),
                getWorkdayLimit(), getOffDayLimit(),
                getState(), isEnable(),
                isNotifyOnly(), getRelationId(), false);
        packageLimit.setId(getPackageLimitId());
        return packageLimit;
    }

    @Override
    public String toString() {
        return "PackageLimitCache{" +
                ", packageLimitId=" + packageLimitId +
                ", packageName='" + packageName +
                "', workdayLimit=" + workdayLimit +
                ", offDayLimit=" + offDayLimit +
                ", notifyOnly=" + notifyOnly +
                ", state=" + state +
                ", interval=" + interval +
                ", lastHandleTime=" + lastHandleTime +
                ", relationId=" + relationId +
                '}';
    }

    /**
     * lastHandleTime has no parameter and stays 0. Both the state and enable pair and the
     * packageLimitId and relationId pair share a type, so swapped arguments still compile; keep
     * this order.
     */
    public PackageLimitCache(int interval, String packageName,
                             long workdayLimit, long offDayLimit,
                             int state, boolean enable,
                             boolean showOnly, long packageLimitId,
                             long relationId, long version) {
        this.packageName = packageName;
        this.workdayLimit = workdayLimit;
        this.offDayLimit = offDayLimit;
        this.state = state;
        this.interval = interval;
        this.notifyOnly = showOnly;
        this.relationId = relationId;
        this.packageLimitId = packageLimitId;
        this.enable = enable;
        this.version = version;
    }
}
