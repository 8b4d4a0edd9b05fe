// Stand-in for AMap's location SDK (not served here), written from this app's calls only.
package com.amap.api.fence;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.location.DPoint;
import com.amap.api.maps.MapsInitializer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Keeps round fences and watches the device's position (the system location service, which the
 * device or a test sets) against them. When the position crosses a fence it sends the pending
 * intent made by createPendingIntent with the extras "customId" and "event" (1 in, 2 out), for the
 * events chosen by setActivateAction. A first fix inside a fence counts as entering it; a first fix
 * outside only records the state. Fences are added only after the privacy consent
 * (MapsInitializer).
 */
public class GeoFenceClient {
    public static final int GEOFENCE_IN = 1;
    public static final int GEOFENCE_OUT = 2;

    /** Stand-in internal error codes of onGeoFenceCreateFinished. */
    static final int ERROR_PRIVACY = 1;
    static final int ERROR_PARAMETER = 2;

    private static final String[] PROVIDERS = {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER};

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<GeoFence> fences = Collections.synchronizedList(new ArrayList<>());
    private final LocationListener locationListener = this::onLocation;
    private volatile int activateAction = GEOFENCE_IN;
    private volatile GeoFenceListener listener;
    private volatile PendingIntent pendingIntent;
    // Touched on the main looper only.
    private boolean watching;
    private Location lastFix;

    public GeoFenceClient(Context context) {
        this.context = context.getApplicationContext();
    }

    public void setActivateAction(int action) {
        activateAction = action;
    }

    public void setGeoFenceListener(GeoFenceListener listener) {
        this.listener = listener;
    }

    /** The broadcast that fence events are sent with (to this app only). */
    public PendingIntent createPendingIntent(String action) {
        Intent intent = new Intent(action).setPackage(context.getPackageName());
        pendingIntent = PendingIntent.getBroadcast(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
        return pendingIntent;
    }

    /** Adds a fence; the listener hears the result from the main looper. */
    public void addGeoFence(DPoint center, float radius, String customId) {
        final int errorCode;
        final List<GeoFence> created = new ArrayList<>();
        if (!MapsInitializer.isPrivacyAgreed(context)) {
            errorCode = ERROR_PRIVACY;
        } else if (center == null || !(radius > 0) || Math.abs(center.getLatitude()) > 90
                || Math.abs(center.getLongitude()) > 180) {
            errorCode = ERROR_PARAMETER;
        } else {
            GeoFence fence = new GeoFence(center, radius, customId);
            fences.add(fence);
            created.add(fence);
            errorCode = GeoFence.ADDGEOFENCE_SUCCESS;
        }
        handler.post(() -> {
            GeoFenceListener current = listener;
            if (current != null) {
                current.onGeoFenceCreateFinished(created, errorCode, customId);
            }
            if (!created.isEmpty()) {
                startWatching();
                if (lastFix != null) {
                    check(created.get(0), lastFix);
                }
            }
        });
    }

    public List<GeoFence> getAllGeoFence() {
        synchronized (fences) {
            return new ArrayList<>(fences);
        }
    }

    public boolean removeGeoFence(GeoFence fence) {
        boolean removed = fences.remove(fence);
        handler.post(this::stopIfEmpty);
        return removed;
    }

    public void removeGeoFence() {
        fences.clear();
        handler.post(this::stopIfEmpty);
    }

    private void startWatching() {
        if (watching) {
            return;
        }
        watching = true;
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location freshest = null;
        for (String provider : PROVIDERS) {
            try {
                manager.requestLocationUpdates(provider, 0L, 0f, locationListener, Looper.getMainLooper());
                Location last = manager.getLastKnownLocation(provider);
                if (last != null && (freshest == null || last.getTime() > freshest.getTime())) {
                    freshest = last;
                }
            } catch (SecurityException | IllegalArgumentException e) {
                // No location permission or no such provider: this one gives no fixes.
            }
        }
        if (freshest != null) {
            onLocation(freshest);
        }
    }

    private void stopIfEmpty() {
        if (watching && fences.isEmpty()) {
            watching = false;
            lastFix = null;
            LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            manager.removeUpdates(locationListener);
        }
    }

    private void onLocation(Location location) {
        lastFix = location;
        for (GeoFence fence : getAllGeoFence()) {
            check(fence, location);
        }
    }

    /** Compares the fix with one fence and sends the event of a crossing. */
    private void check(GeoFence fence, Location location) {
        float[] distance = new float[1];
        Location.distanceBetween(location.getLatitude(), location.getLongitude(),
                fence.getCenter().getLatitude(), fence.getCenter().getLongitude(), distance);
        int status = distance[0] <= fence.getRadius() ? GeoFence.STATUS_IN : GeoFence.STATUS_OUT;
        int before = fence.status;
        fence.status = status;
        if (status == before || (before == GeoFence.STATUS_UNKNOWN && status == GeoFence.STATUS_OUT)) {
            return;
        }
        int event = status == GeoFence.STATUS_IN ? GEOFENCE_IN : GEOFENCE_OUT;
        PendingIntent target = pendingIntent;
        if ((activateAction & event) == 0 || target == null) {
            return;
        }
        Intent fillIn = new Intent().putExtra("customId", fence.getCustomId()).putExtra("event", event);
        try {
            target.send(context, 0, fillIn);
        } catch (PendingIntent.CanceledException e) {
            // Nobody left to tell.
        }
    }
}
