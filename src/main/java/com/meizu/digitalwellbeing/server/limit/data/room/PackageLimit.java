/*
 * Holds one app's usage limit, with separate workday and off-day amounts, owner fields and a state
 * bit field in which 0x0001 marks suspended and 0x0002 marks installed. getCurrentLimit picks the
 * workday or off-day amount from WorkdayManager's view of today. isWatched needs the limit
 * enabled, the app installed and not suspended. clone and equals cover the stored fields, though
 * equals skips lastHandleTime and isChild. toString formats limits and times through the app
 * context.
 */
package com.meizu.digitalwellbeing.server.limit.data.room;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.Keep;

import com.meizu.digitalwellbeing.utils.DateTimeUtils;
import com.meizu.digitalwellbeing.utils.WorkdayManager;
import com.meizu.flyme.policy.sdk.AppContextHolder;

@Keep
public class PackageLimit implements Cloneable {

    private long id;
    private String packageName;
    private long workdayLimit;  //工作日限额
    private long offDayLimit;   //休息日限额
    /**
     * Bit field: setState overwrites both the installed and suspended bits, while setSuspended and
     * setInstalled change one bit each.
     */
    private int state;
    private int interval;
    private long lastHandleTime;
    private boolean notifyOnly;
    private boolean enable;

    private long adminId;
    private boolean isChild;

    /**
     * True only when every bit of flag is set. For example, state 0x0002 has MASK_INSTALLED but
     * not MASK_SUSPENDED.
     */
    private boolean hasFlag(final int flag) {
        return (state & flag) == flag;
    }

    /**
     * For example, state 0x0003 with setFlag(0x0001, false) becomes 0x0002, keeping the installed
     * bit.
     */
    private void setFlag(final int flag, final boolean set) {
        state = set ? state | flag : state & ~flag;
    }

    private static final int MASK  = 0x0003;
    private static final int MASK_INSTALLED  = 0x0002;
    private static final int MASK_SUSPENDED  = 0x0001;

    public PackageLimit(){
    }

    /**
     * id is not a parameter and stays 0 until setId is called, and lastHandleTime stays 0. state
     * is taken as given, so the caller supplies the installed and suspended bits.
     */
    public PackageLimit(int interval, String packageName, long workdayLimit, long offDayLimit,
            int state, boolean enable, boolean notifyOnly, long adminId, boolean isChild) {
        this.packageName = packageName;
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
    public PackageLimit clone() {
        PackageLimit limit = null;
        try {
            // Because the class implements Cloneable, super.clone does not throw. It already
            // copies every field, including lastHandleTime, which is not reassigned below.
            limit = (PackageLimit) super.clone();
            limit.packageName = packageName;
            limit.workdayLimit = workdayLimit;
            limit.offDayLimit = offDayLimit;
            limit.state = state;
            limit.interval = interval;
            limit.notifyOnly = notifyOnly;
            limit.enable = enable;
            limit.adminId = adminId;
            limit.id = getId();
            limit.isChild = isChild;
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return limit;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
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
     * Sets or clears only bit 0x0001 from the argument, leaving the installed bit untouched.
     */
    public void setSuspended(boolean installed) {
        setFlag(MASK_SUSPENDED, installed);
    }

    public boolean isInstalled() {
        return hasFlag(MASK_INSTALLED);
    }

    /**
     * Sets or clears only bit 0x0002, leaving the suspended bit untouched.
     */
    public void setInstalled(boolean installed) {
        setFlag(MASK_INSTALLED, installed);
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
     * Returns workdayLimit when WorkdayManager reports today as a workday and offDayLimit
     * otherwise. For example, 60 and 120 give 120 on an off day.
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
        if (!(o instanceof PackageLimit)) {
            return false;
        }
        PackageLimit p = (PackageLimit) o;
        // packageName is compared with TextUtils.equals, so two null names count as equal;
        // lastHandleTime and isChild are not compared.
        return this.id == p.id
                && this.interval == p.interval
                && this.workdayLimit == p.workdayLimit
                && this.offDayLimit == p.offDayLimit
                && this.notifyOnly == p.notifyOnly
                && TextUtils.equals(this.packageName, p.packageName)
                && this.state == p.state
                && p.adminId == this.adminId
                && this.enable == p.enable;
    }

    /**
     * For example, an enabled limit with state 0x0002 is watched, while 0x0003 (also suspended) or
     * 0x0001 (not installed) is not.
     */
    public boolean isWatched() {
        return isEnable() && isInstalled() && !isSuspended();
    }

    @Override
    public String toString() {
        // Negative limits and a negative lastHandleTime print fixed placeholder text instead of a
        // formatted duration or date.
        return "PackageLimit{" +
                "id=" + id +
                ", packageName='" + packageName + '\'' +
                ", workdayLimit=" + (workdayLimit < 0 ? "未设置" : DateTimeUtils.formatDuration(AppContextHolder.getContext(), workdayLimit)) +
                ", offDayLimit=" +(offDayLimit < 0 ? "未设置" : DateTimeUtils.formatDuration(AppContextHolder.getContext(), offDayLimit)) +
                ", state=" + state +
                ", interval=" + interval +
                ", mLastHandleTime=" + (lastHandleTime < 0 ? "未处理" : DateTimeUtils.formatFullDateTime(lastHandleTime)) +
                ", notifyOnly=" + notifyOnly +
                ", enable = " + enable +
                ", admin = " + adminId +
                ", isChild = " + isChild +
                '}';
    }
}
