/*
 * Holds geometry helpers for fences: naming the cached snapshot file, working out a map bounding
 * box around a centre and radius, and checking whether a fence's position or radius changed.
 */
package com.meizu.familyguard.ui.location;

import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.meizu.familyguard.db.entity.LocationGeoFence;
import com.meizu.flyme.policy.sdk.AppContextHolder;

import java.io.File;
import java.util.Objects;

public class GeoFenceUtils {
    /**
     * The name comes from a hash of latitude, longitude and radius. Fences with the same geometry
     * share a file, and moving or resizing a fence yields a new file name.
     */
    public static File getBitmapFile(LocationGeoFence fence) {
        return new File(
                AppContextHolder.getContext().getFilesDir(),
                Objects.hash(fence.latitude, fence.longitude, fence.radius) + ".png"
        );
    }

    public static LatLngBounds getBoundsAround(LatLng center, float radius) {
        double degree = radius * 180.0;

        // This converts metres to degrees using a sphere of radius 6371000.5 m. For a 1000 m
        // radius: 180000 / 6371000.5 / π ≈ 0.00899° of latitude. At latitude 60° the cosine halves
        // the circle, giving ≈ 0.01799° of longitude.
        double deltaLat = degree / 6.3710005E06 / Math.PI;
        // a degree of longitude gets shorter with the cosine of the latitude
        double radiusLngAtLat = Math.cos(center.latitude * Math.PI / 180.0) * 6.3710005E06;
        double deltaLng = degree / radiusLngAtLat / Math.PI;

        return new LatLngBounds.Builder()
                .include(new LatLng(center.latitude - deltaLat, center.longitude - deltaLng))
                .include(new LatLng(center.latitude + deltaLat, center.longitude + deltaLng))
                .build();
    }

    /**
     * A null on either side counts as changed. The name, address and enable flag are not compared.
     */
    public static boolean isChanged(LocationGeoFence f1, LocationGeoFence f2) {
        return f1 == null || f2 == null
                || Double.compare(f2.latitude, f1.latitude) != 0
                || Double.compare(f2.longitude, f1.longitude) != 0
                || f2.radius != f1.radius;
    }
}
