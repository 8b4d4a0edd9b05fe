// Stand-in for AMap's location SDK (not served here), written from this app's calls only.
package com.amap.api.fence;

import com.amap.api.location.DPoint;

/** A round fence kept by GeoFenceClient. */
public class GeoFence {
    public static final int ADDGEOFENCE_SUCCESS = 0;

    /** Stand-in internal: where the device was last seen against this fence. */
    static final int STATUS_UNKNOWN = 0;
    static final int STATUS_IN = 1;
    static final int STATUS_OUT = 2;

    private final DPoint center;
    private final float radius;
    private final String customId;
    int status = STATUS_UNKNOWN;

    GeoFence(DPoint center, float radius, String customId) {
        this.center = center;
        this.radius = radius;
        this.customId = customId;
    }

    public DPoint getCenter() {
        return center;
    }

    public float getRadius() {
        return radius;
    }

    public String getCustomId() {
        return customId;
    }
}
