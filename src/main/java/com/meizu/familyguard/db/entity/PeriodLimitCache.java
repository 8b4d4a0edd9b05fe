/*
 * Mutable cache of one period limit rule for a relation, holding a type, a package name, a
 * category id, enable and notify-only switches and a remote version. Fields start at defaults: id
 * 0, the ids and remoteVersion -1, and an empty package name. The two argument constructors differ
 * only in whether id and periodLimitId are given. With the shorter one those two keep their
 * defaults.
 */
package com.meizu.familyguard.db.entity;

import androidx.annotation.Keep;

@Keep
public class PeriodLimitCache implements Cloneable {
    private static final String TAG = "PeriodLimitCache";

    /**
     * Defaults hold for any field a constructor does not assign, so -1 marks an id or version that
     * was never given.
     */
    private long id = 0;
    private long periodLimitId = -1;
    private int type = 0;
    private String packageName = "";
    private long categoryId = -1;
    private long relationId = -1;
    private boolean notifyOnly = false;
    private boolean enable = false;
    private long remoteVersion = -1;

    /**
     * id stays 0 and periodLimitId stays -1. packageName is stored as passed, so a null argument
     * replaces the empty default.
     */
    public PeriodLimitCache(int type, String packageName, long categoryId,
                            boolean notifyOnly, boolean enable,
                            long remoteVersion, long relationId) {
        this.type = type;
        this.packageName = packageName;
        this.categoryId = categoryId;
        this.notifyOnly = notifyOnly;
        this.enable = enable;
        this.remoteVersion = remoteVersion;
        this.relationId = relationId;
    }

    /**
     * Sets all nine values. relationId comes last in the arguments, so a swap with the long
     * categoryId or remoteVersion still compiles.
     */
    public PeriodLimitCache(long id, long periodLimitId, int type, String packageName,
                            long categoryId, boolean notifyOnly,
                            boolean enable, long remoteVersion, long relationId) {
        this.id = id;
        this.periodLimitId = periodLimitId;
        this.type = type;
        this.packageName = packageName;
        this.categoryId = categoryId;
        this.relationId = relationId;
        this.notifyOnly = notifyOnly;
        this.enable = enable;
        this.remoteVersion = remoteVersion;
    }

    /**
     * Keeps every default: id 0, -1 ids and version, empty package name, both switches false.
     */
    public PeriodLimitCache() { }

    public long getCategoryId() {
        return categoryId;
    }

    public long getId() {
        return id;
    }

    public String getPackageName() {
        return packageName;
    }

    public long getPeriodLimitId() {
        return periodLimitId;
    }

    public long getRelationId() {
        return relationId;
    }

    public long getRemoteVersion() {
        return remoteVersion;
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

    public void setPeriodLimitId(long periodLimitId) {
        this.periodLimitId = periodLimitId;
    }

    public void setRelationId(long relationId) {
        this.relationId = relationId;
    }

    public void setRemoteVersion(long remoteVersion) {
        this.remoteVersion = remoteVersion;
    }

    public void setType(int type) {
        this.type = type;
    }

    @Override
    public String toString() {
        return "PeriodLimitCache{" +
                "  id=" + id +
                ", periodLimitId=" + periodLimitId +
                ", type=" + type +
                ", packageName='" + packageName + '\'' +
                ", categoryId=" + categoryId +
                ", notifyOnly=" + notifyOnly +
                ", enable=" + enable +
                ", remoteVersion=" + remoteVersion +
                ", relationId=" + relationId +
                '}';
    }

}
