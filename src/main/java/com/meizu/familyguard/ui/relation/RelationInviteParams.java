/*
 * Carries an invite's fields between the add screens as a Parcelable, so the whole invite can
 * travel in an Intent extra and be rebuilt on the other side. The Parcel constructor reads the
 * fields in exactly the order writeToParcel writes them: five strings, then the ints role and
 * subType, then seven more strings.
 */
package com.meizu.familyguard.ui.relation;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * What an invite carries through the add screens: the guardian's side (masterImsi, masterPhone),
 * the invitee's side (salveId = its device id, salveImsi, salvePhone; from a scanned QR code or a
 * typed number), the chosen role and sub type with their names, and the remarks.
 */
public class RelationInviteParams implements Parcelable {
    public String masterImsi;
    public String masterPhone;
    public String salveId;
    public String salveImsi;
    public String salvePhone;
    public int role;
    public int subType;
    public String roleName;
    public String subRoleName;
    public String remark;
    public String childRemark;
    public String extra;
    public String phone;
    public String mzAppId;

    /**
     * Starts a new invite: every string field is null, and role and subType are 0.
     */
    public RelationInviteParams() {
    }

    /**
     * Must mirror writeToParcel field for field. Adding a field means adding a read here and a
     * write there at the same position; if the two get out of step, every later field is read into
     * the wrong member.
     */
    protected RelationInviteParams(Parcel in) {
        masterImsi = in.readString();
        masterPhone = in.readString();
        salveId = in.readString();
        salveImsi = in.readString();
        salvePhone = in.readString();
        role = in.readInt();
        subType = in.readInt();
        roleName = in.readString();
        subRoleName = in.readString();
        remark = in.readString();
        childRemark = in.readString();
        extra = in.readString();
        phone = in.readString();
        mzAppId = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Parcel.writeString accepts null, so fields that were never set survive the round trip as
        // null.
        dest.writeString(masterImsi);
        dest.writeString(masterPhone);
        dest.writeString(salveId);
        dest.writeString(salveImsi);
        dest.writeString(salvePhone);
        dest.writeInt(role);
        dest.writeInt(subType);
        dest.writeString(roleName);
        dest.writeString(subRoleName);
        dest.writeString(remark);
        dest.writeString(childRemark);
        dest.writeString(extra);
        dest.writeString(phone);
        dest.writeString(mzAppId);
    }

    @Override
    public int describeContents() {
        // 0 means none of the fields is a file descriptor.
        return 0;
    }

    /**
     * CREATOR is the static field Android reads to rebuild an instance, for example inside
     * getParcelableExtra.
     */
    public static final Creator<RelationInviteParams> CREATOR = new Creator<RelationInviteParams>() {
        @Override
        public RelationInviteParams createFromParcel(Parcel in) {
            return new RelationInviteParams(in);
        }

        @Override
        public RelationInviteParams[] newArray(int size) {
            return new RelationInviteParams[size];
        }
    };
}
