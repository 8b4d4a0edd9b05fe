package com.meizu.familyguard.db.entity;

/**
 * masterRoleType may be null, and the inherited equals ignores it.
 */
public class LocationGeoFenceWithRole extends LocationGeoFence {
    public Integer masterRoleType;
}
