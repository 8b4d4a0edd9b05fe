/*
 * A named geofence around a point whose latitude and longitude are kept as strings. enable is an
 * int rather than a boolean.
 */
package com.meizu.familyguard.net.entity;

public class LocationGeoFenceEntity {
    public long id;
    public int radius;
    public String latitude;
    public String longitude;
    public String name;
    public String address;
    public int serialNumber;
    public int version;
    public int enable;
    public long createTime;
    public long updateTime;
}
