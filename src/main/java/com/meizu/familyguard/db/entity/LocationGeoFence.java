/*
 * Describes one geofence of a relation with a centre, a radius, an address, flags, ordering,
 * version and timestamps. equals and hashCode look only at serverId, the centre and the radius, so
 * fences that differ only in name, local id or flags count as one in sets and maps.
 */
package com.meizu.familyguard.db.entity;

import java.util.Objects;

public class LocationGeoFence {
    public Long id;

    /**
     * Starts at 0 and takes part in equals, so fences still at serverId 0 are told apart only by
     * centre and radius.
     */
    public long serverId = 0;

    public long relationId;
    public String name;
    public double latitude;
    public double longitude;
    public int radius;
    public String address;
    public boolean enable;
    public int serialNumber;
    public int version = 0;
    public long updateTime = 0;
    public long createTime = 0;
    public boolean deleted;
    public String file;

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Uses getClass() rather than instanceof, so a LocationGeoFenceWithRole never equals a
        // plain LocationGeoFence, even with identical fields.
        if (o == null || getClass() != o.getClass()) return false;
        LocationGeoFence that = (LocationGeoFence) o;
        // Double.compare treats NaN as equal to NaN and 0.0 as unequal to -0.0, unlike ==.
        return serverId == that.serverId &&
                Double.compare(that.latitude, latitude) == 0 &&
                Double.compare(that.longitude, longitude) == 0 &&
                radius == that.radius;
    }

    @Override
    public int hashCode() {
        return Objects.hash(serverId, latitude, longitude, radius);
    }

    @Override
    public String toString() {
        return "LocationGeoFence{" +
                "id=" + id +
                ", serverId=" + serverId +
                ", relationId=" + relationId +
                ", name='" + name + '\'' +
                ", latitude=" + latitude +
                ", longitude=" + longitude +
                ", radius=" + radius +
                ", address='" + address + '\'' +
                ", enable=" + enable +
                ", serialNumber=" + serialNumber +
                ", version=" + version +
                ", updateTime=" + updateTime +
                ", createTime=" + createTime +
                ", deleted=" + deleted +
                ", file='" + file + '\'' +
                '}';
    }
}
