package com.meizu.familyguard.db.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One relation row (table Relation) joined with the local user it belongs to (table User, by
 * Relation.userId). {@link #id} is the relation's id: every cache, LiveData map, Bundle extra and
 * relation-keyed table (relationId columns) uses it. The other fields that some screens read under
 * older names are filled from the same columns by the relation DAO.
 */
public class RelationUser implements Parcelable {
    /** Relation.id: the relation's identity. */
    public long id;
    /** Relation.userId: the local user (User.id) this relation belongs to. */
    public long userId;
    /** The local user's role in the relation: 1 guardian, 0 child (User.role). */
    public int role;
    /** The local user's own phone, IMSI and IMEI (User). */
    public String phone;
    public String imsi;
    public String imei;
    /** The other side of the relation (Relation.phone/imsi/imei). */
    public String relationPhone;
    public String relationImsi;
    public String relationImei;
    public String relationRemotePhone;
    public long lastModify;
    public long postTime;
    public int status;
    public int watchDays;
    /** Relation.type: the child's role type. */
    public int type;
    public int mark;
    public int sDeviceType;
    public boolean isTrack;
    public int flymeVersion;
    public int appVersion;
    public int lastAppVersion;
    public int iconVersion;
    public int masterRoleType;
    public String masterRoleName;
    public String slaveRoleName;
    public boolean isDeleted;

    // The same columns under the names some callers read (set by fill()).
    public int masterRole;
    public int slaveRole;
    public int relation;
    public int roleType;
    public int relationType;
    public int relationState;
    public boolean isMaster;
    public boolean locationEnabled;
    public boolean traceEnabled;
    public long startTime;
    public int appVersionCode;
    public int versionCode;
    public String alias;
    public int remoteFlag;
    public String deviceId;

    // Server-call parameters some screens pass; no column holds them.
    public String token;
    public String deviceKey;
    public String account;
    public long masterUid;
    public String masterDeviceId;
    public long slaveUid;
    public String slaveDeviceId;
    public String slaveName;
    public long masterId;
    public long salveId;
    public String masterPhone;
    public String salvePhone;

    public RelationUser() {
    }

    /** Copies the column fields into the alias fields. */
    public RelationUser fill() {
        masterRole = masterRoleType;
        relation = masterRoleType;
        slaveRole = type;
        roleType = type;
        relationType = type;
        relationState = status;
        isMaster = role == 1;
        locationEnabled = isTrack;
        traceEnabled = isTrack;
        startTime = postTime;
        appVersionCode = appVersion;
        versionCode = appVersion;
        remoteFlag = sDeviceType;
        alias = isMaster ? slaveRoleName : masterRoleName;
        deviceId = relationImei;
        masterPhone = isMaster ? phone : relationPhone;
        salvePhone = isMaster ? relationPhone : phone;
        return this;
    }

    protected RelationUser(Parcel in) {
        id = in.readLong();
        userId = in.readLong();
        role = in.readInt();
        phone = in.readString();
        imsi = in.readString();
        imei = in.readString();
        relationPhone = in.readString();
        relationImsi = in.readString();
        relationImei = in.readString();
        relationRemotePhone = in.readString();
        lastModify = in.readLong();
        postTime = in.readLong();
        status = in.readInt();
        watchDays = in.readInt();
        type = in.readInt();
        mark = in.readInt();
        sDeviceType = in.readInt();
        isTrack = in.readInt() != 0;
        flymeVersion = in.readInt();
        appVersion = in.readInt();
        lastAppVersion = in.readInt();
        iconVersion = in.readInt();
        masterRoleType = in.readInt();
        masterRoleName = in.readString();
        slaveRoleName = in.readString();
        isDeleted = in.readInt() != 0;
        remoteFlag = in.readInt();
        token = in.readString();
        fill();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeLong(userId);
        dest.writeInt(role);
        dest.writeString(phone);
        dest.writeString(imsi);
        dest.writeString(imei);
        dest.writeString(relationPhone);
        dest.writeString(relationImsi);
        dest.writeString(relationImei);
        dest.writeString(relationRemotePhone);
        dest.writeLong(lastModify);
        dest.writeLong(postTime);
        dest.writeInt(status);
        dest.writeInt(watchDays);
        dest.writeInt(type);
        dest.writeInt(mark);
        dest.writeInt(sDeviceType);
        dest.writeInt(isTrack ? 1 : 0);
        dest.writeInt(flymeVersion);
        dest.writeInt(appVersion);
        dest.writeInt(lastAppVersion);
        dest.writeInt(iconVersion);
        dest.writeInt(masterRoleType);
        dest.writeString(masterRoleName);
        dest.writeString(slaveRoleName);
        dest.writeInt(isDeleted ? 1 : 0);
        dest.writeInt(remoteFlag);
        dest.writeString(token);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<RelationUser> CREATOR = new Creator<RelationUser>() {
        @Override
        public RelationUser createFromParcel(Parcel in) {
            return new RelationUser(in);
        }

        @Override
        public RelationUser[] newArray(int size) {
            return new RelationUser[size];
        }
    };

    @Override
    public String toString() {
        return "RelationUser{id=" + id + ", userId=" + userId + ", role=" + role + ", type=" + type
                + ", status=" + status + ", watchDays=" + watchDays + ", masterRoleType=" + masterRoleType
                + ", masterRoleName='" + masterRoleName + "', slaveRoleName='" + slaveRoleName
                + "', appVersion=" + appVersion + ", isTrack=" + isTrack + ", isDeleted=" + isDeleted + '}';
    }
}
