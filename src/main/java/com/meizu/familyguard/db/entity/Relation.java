/*
 * Holds one family relation: the user id, device identifiers and phone, status and type codes, app
 * versions, a flags word, the two role names and a deleted mark.
 */
package com.meizu.familyguard.db.entity;

public class Relation {
    /**
     * Boxed, so it can be null before the record has an id.
     */
    public Long recordId;

    public long userId;

    public long lastModify;
    public long postTime;
    public String imsi;
    public String imei;
    public String phone;

    public int status;
    public int watchDays;
    public int type;
    public int mark;
    public int sDeviceType;
    public boolean isTrack;
    public int flymeVersion;
    public int appVersion;
    public int flags;

    /**
     * Boxed, unlike the other int codes, so it can be absent.
     */
    public Integer masterRoleType;
    public String masterRoleName;
    public String slaveRoleName;

    public boolean isDeleted;

    @Override
    public String toString() {
        // Prints recordId as id and lastModify as lmodify; flags is the one field left out.
        return "Relation{" +
                "id=" + recordId +
                ", userId=" + userId +
                ", lmodify=" + lastModify +
                ", postTime=" + postTime +
                ", imsi='" + imsi + '\'' +
                ", imei='" + imei + '\'' +
                ", phone='" + phone + '\'' +
                ", status=" + status +
                ", watchDays=" + watchDays +
                ", type=" + type +
                ", mark=" + mark +
                ", sDeviceType=" + sDeviceType +
                ", isTrack=" + isTrack +
                ", flymeVersion=" + flymeVersion +
                ", appVersion=" + appVersion +
                ", masterRoleType=" + masterRoleType +
                ", masterRoleName='" + masterRoleName + '\'' +
                ", slaveRoleName='" + slaveRoleName + '\'' +
                ", isDeleted=" + isDeleted +
                '}';
    }
}
