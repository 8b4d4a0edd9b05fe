/*
 * Extends User with an account id and a feature version. equals and hashCode are inherited, so
 * these two fields take no part in them.
 */
package com.meizu.familyguard.db.entity;

public class UserAccount extends User {
    public long accountId;

    public int featureVersion;

    public boolean isOldFeatureVersion() {
        // Example: featureVersion 0, the default, or 2 gives true; 3 or more gives false.
        return featureVersion < 3;
    }

    @Override
    public String toString() {
        return "UserAccount{" +
                "accountId=" + accountId +
                ", featureVersion=" + featureVersion +
                ", id=" + id +
                ", imsi='" + imsi + '\'' +
                ", imei='" + imei + '\'' +
                ", phone='" + phone + '\'' +
                ", role=" + role +
                ", serverCode=" + serverCode +
                ", serverMessage='" + serverMessage + '\'' +
                ", code=" + code +
                ", message='" + message + '\'' +
                ", states=" + states +
                '}';
    }
}
