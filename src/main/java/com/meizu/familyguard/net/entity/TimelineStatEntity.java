package com.meizu.familyguard.net.entity;

/**
 * Counts of a relation's risk and geofence events.
 */
public class TimelineStatEntity {
    public int risk;
    public int geofence;
}
