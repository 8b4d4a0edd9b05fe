package com.meizu.familyguard.db.entity;

/**
 * role (the fence's last in/out state) may be null, and the inherited equals ignores it.
 */
public class LocationGeoFenceWithRole extends LocationGeoFence {
    public Integer role;
}
