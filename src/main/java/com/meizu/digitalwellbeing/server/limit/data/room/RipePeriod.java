/*
 * Holds one timed event: an absolute time in milliseconds, an event kind from the TYPE_ constants
 * (lock, unlock, notify with dialog, notify only), and fields mirroring a limit. Those fields are
 * limitId, limitType, adminId, package name, category id and version. It also carries a merged
 * week-day type. It is a plain mutable value object with getters, setters and a copying clone.
 * Unlike PeriodLimit and RawPeriod, its equals and hashCode include id, so records that differ
 * only in id are distinct.
 */
package com.meizu.digitalwellbeing.server.limit.data.room;

import androidx.annotation.Keep;

import com.meizu.digitalwellbeing.utils.DateTimeUtils;
import com.meizu.flyme.policy.sdk.TimePeriod;

import java.util.Objects;

@Keep
public class RipePeriod implements Cloneable {
    private static final String TAG = "RipePeriod";

    /**
     * 锁屏
     */
    public static final int TYPE_LOCK = 0;
    /**
     * 解禁
     */
    public static final int TYPE_UNLOCK = 1;
    /**
     * 发送超时通知又弹窗
     */
    public static final int TYPE_NOTIFY = 2;
    /**
     * 仅发送超时通知
     */
    public static final int TYPE_NOTIFY_ONLY = 3;

    /**
     * Part of equals and hashCode, so changing it alters equality. Change it only while the object
     * is not a key in a hash-based collection.
     */
    private long id;

    /**
     * 具体时间戳，毫秒
     */
    private long time = -1;

    /**
     * 时段
     */
    private long limitId = -1;

    /**
     * 对应某个应用限时或分类限时
     */
    private int limitType = -1;

    /**
     * 账户 ID
     */
    private long adminId = -1;

    /**
     * 应用存在示例：{@link PeriodLimit#packageName}
     */
    private String limitPackageName = null;
    /**
     * 分类存在示例：{@link PeriodLimit#categoryId}
     */
    private long limitCategoryId = -1;

    /**
     * -1 by default, whereas PeriodLimit starts its version at 1.
     */
    private long version = -1;

    /**
     * 触发该事件的类型
     */
    private int type;

    /**
     * 影响的星期集合
     */
    private int mergedWeekDayType;

    /**
     * Leaves id, type and mergedWeekDayType at 0, so type reads as TYPE_LOCK. time, limitId,
     * limitType, adminId, limitCategoryId and version stay at -1.
     */
    public RipePeriod() {
    }

    /**
     * Sets every field except id, which stays 0.
     */
    public RipePeriod(long time, long limitId, int limitType, long adminId, String limitPackageName, long limitCategoryId, long version, int type, int mergedWeekDayType) {
        this.time = time;
        this.limitId = limitId;
        this.limitType = limitType;
        this.adminId = adminId;
        this.limitPackageName = limitPackageName;
        this.limitCategoryId = limitCategoryId;
        this.version = version;
        this.type = type;
        this.mergedWeekDayType = mergedWeekDayType;
    }

    @Override
    protected Object clone() {
        RipePeriod ripePeriod = null;
        try {
            // super.clone already copies every field, id included; the setters below reassign the
            // same values.
            ripePeriod = (RipePeriod)super.clone();

            ripePeriod.setTime(this.time);
            ripePeriod.setLimitId(this.limitId);
            ripePeriod.setLimitType(this.limitType);
            ripePeriod.setAdminId(this.adminId);
            ripePeriod.setLimitPackageName(this.limitPackageName);
            ripePeriod.setLimitCategoryId(this.limitCategoryId);
            ripePeriod.setVersion(this.version);
            ripePeriod.setType(this.type);
            ripePeriod.setMergedWeekDayType(this.mergedWeekDayType);
        } catch (CloneNotSupportedException e) {
            // The class implements Cloneable, so this is not reached; if it were, clone would
            // return null.
            e.printStackTrace();
        }
        return ripePeriod;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof RipePeriod)) {
            return false;
        }
        RipePeriod that = (RipePeriod) o;
        // Compares every field, limitPackageName through Objects.equals, so two nulls match.
        return id == that.id
                && time == that.time
                && type == that.type
                && limitId == that.limitId
                && limitType == that.limitType
                && adminId == that.adminId
                && limitCategoryId == that.limitCategoryId
                && version == that.version
                && mergedWeekDayType == that.mergedWeekDayType
                && Objects.equals(limitPackageName, that.limitPackageName);
    }

    public long getAdminId() {
        return adminId;
    }

    public long getId() {
        return id;
    }

    public long getLimitCategoryId() {
        return limitCategoryId;
    }

    public long getLimitId() {
        return limitId;
    }

    public String getLimitPackageName() {
        return limitPackageName;
    }

    public int getLimitType() {
        return limitType;
    }

    public int getMergedWeekDayType() {
        return mergedWeekDayType;
    }

    public long getTime() {
        return time;
    }

    public int getType() {
        return type;
    }

    public long getVersion() {
        return version;
    }

    @Override
    public int hashCode() {
        // Hashes exactly the fields that equals compares, so equal events hash alike.
        return Objects.hash(id, time, type, limitId, limitType, adminId, limitPackageName, limitCategoryId, version, mergedWeekDayType);
    }

    public void setAdminId(long adminId) {
        this.adminId = adminId;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setLimitCategoryId(long limitCategoryId) {
        this.limitCategoryId = limitCategoryId;
    }

    public void setLimitId(long limitId) {
        this.limitId = limitId;
    }

    public void setLimitPackageName(String limitPackageName) {
        this.limitPackageName = limitPackageName;
    }

    public void setLimitType(int limitType) {
        this.limitType = limitType;
    }

    public void setMergedWeekDayType(int mergedWeekDayType) {
        this.mergedWeekDayType = mergedWeekDayType;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setVersion(long version) {
        this.version = version;
    }

    @Override
    public String toString() {
        // time is formatted through DateTimeUtils.formatTimeOfDay and mergedWeekDayType through
        // TimePeriod.weekDayTypeToString instead of being printed as raw numbers.
        return "RipePeriod{" +
                "id=" + id +
                ", time=" + DateTimeUtils.formatTimeOfDay(time) +
                ", limitId=" + limitId +
                ", limitType=" + limitType +
                ", adminId=" + adminId +
                ", limitPackageName='" + limitPackageName + '\'' +
                ", limitCategoryId=" + limitCategoryId +
                ", version=" + version +
                ", type=" + type +
                ", weekDayType=" + TimePeriod.weekDayTypeToString(mergedWeekDayType) +
                '}';
    }
}
