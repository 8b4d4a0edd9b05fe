// Stand-in for AMap's map SDK (not served here), written from this app's calls only.
package com.amap.api.maps.model;

/** A point in map coordinates, in degrees. */
public final class LatLng {
    public final double latitude;
    public final double longitude;

    public LatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    @Override
    public String toString() {
        return "lat/lng: (" + latitude + "," + longitude + ")";
    }
}
