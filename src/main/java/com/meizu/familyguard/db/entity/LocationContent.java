/*
 * Holds one located point for a relation: coordinates, accuracy, address text, a timestamp and a
 * type.
 */
package com.meizu.familyguard.db.entity;

public class LocationContent {
    public long relationId;
    public double latitude;
    public double longitude;
    public float accuracy;
    public String address;
    public long timestamp;
    public int type;

    @Override
    public String toString() {
        // Only address is quoted, so a null address prints as 'null' while numbers print bare.
        return "LocationContent{" +
                "relationId=" + relationId +
                ", latitude=" + latitude +
                ", longitude=" + longitude +
                ", accuracy=" + accuracy +
                ", address='" + address + '\'' +
                ", timestamp=" + timestamp +
                ", type=" + type +
                '}';
    }
}
