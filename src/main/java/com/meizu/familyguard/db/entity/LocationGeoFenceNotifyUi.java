/*
 * RelationUser plus one geofence event: fence id, name, type, entered flag and times.
 */
package com.meizu.familyguard.db.entity;

public class LocationGeoFenceNotifyUi extends RelationUser{
    public long fenceId;
    public String fenceName;

    public int fenceType;

    public boolean entered;

    public long startTime;

    public long endTime;

}
