package com.meizu.familyguard.service;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.IBinder;
import android.os.Looper;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.meizu.familyguard.RelationUtils;
import com.meizu.familyguard.db.FamilyGuardDatabase;
import com.meizu.familyguard.db.entity.LocationContent;
import com.meizu.familyguard.db.entity.RelationUser;
import com.meizu.flyme.policy.sdk.AppContextHolder;
import com.meizu.flyme.policy.sdk.AppLog;
import com.meizu.flyme.policy.sdk.ErrorConsumer;
import com.meizu.flyme.policy.sdk.LimitApiService;
import com.meizu.sceneinfo.R;

import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

/**
 * The guarded child's side of location: takes fixes from the system location (the source the
 * geofence client watches too) and reports them, with their address, to the server, which passes
 * them on to the guardian. A request (the guardian's refresh) reports the next fix and stops; the
 * continuous mode (trace on) reports a fix at most once a minute until the service is stopped.
 */
public class LocationService extends Service {
    private static final String TAG = "LocationService";
    private static final String KEY_CONTINUOUS = "continuous";
    private static final long TRACE_INTERVAL = 60 * 1000L;
    private static final String[] PROVIDERS = {
            LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER, LocationManager.FUSED_PROVIDER};

    private LocationManager manager;
    private boolean continuous;
    private boolean watching;
    private long lastReported;
    private final LocationListener listener = this::onLocation;

    /** Reports the child's position every minute (trace on). */
    public static void startContinuous() {
        start(true);
    }

    /** Reports the child's next position once (the guardian asked for it). */
    public static void requestOnce() {
        start(false);
    }

    public static void stop() {
        Context context = AppContextHolder.getContext();
        context.stopService(new Intent(context, LocationService.class));
    }

    private static void start(boolean continuous) {
        Context context = AppContextHolder.getContext();
        Intent intent = new Intent(context, LocationService.class).putExtra(KEY_CONTINUOUS, continuous);
        if (Build.VERSION.SDK_INT >= 26) {
            context.startForegroundService(intent);
        } else {
            context.startService(intent);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= 26) {
            String channelId = "channel_id";
            notificationManager.createNotificationChannel(new NotificationChannel(channelId,
                    getString(R.string.fg_app_name), NotificationManager.IMPORTANCE_MIN));
            Notification notification = new Notification.Builder(getApplicationContext(), channelId)
                    .setSmallIcon(R.drawable.fg_status_icon).build();
            startForeground(2, notification);
        }
        manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && intent.getBooleanExtra(KEY_CONTINUOUS, false)) {
            continuous = true;
        }
        Location freshest = null;
        if (!watching) {
            watching = true;
            for (String provider : PROVIDERS) {
                try {
                    manager.requestLocationUpdates(provider, 0L, 0f, listener, Looper.getMainLooper());
                    Location last = manager.getLastKnownLocation(provider);
                    if (last != null && (freshest == null || last.getTime() > freshest.getTime())) {
                        freshest = last;
                    }
                } catch (SecurityException | IllegalArgumentException e) {
                    // No location permission or no such provider: this one gives no fixes.
                }
            }
        }
        // A request is answered at once with a fix under a minute old.
        if (freshest != null && Math.abs(System.currentTimeMillis() - freshest.getTime()) < TRACE_INTERVAL) {
            onLocation(freshest);
        }
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        manager.removeUpdates(listener);
        watching = false;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private void onLocation(Location location) {
        if (continuous && location.getTime() - lastReported < TRACE_INTERVAL) {
            return;
        }
        lastReported = location.getTime();
        LocationContent content = new LocationContent();
        content.latitude = location.getLatitude();
        content.longitude = location.getLongitude();
        content.accuracy = location.getAccuracy();
        content.timestamp = location.getTime();
        content.type = continuous ? 2 : 1;
        try {
            GeocodeSearch search = new GeocodeSearch(this);
            search.setOnGeocodeSearchListener(new GeocodeSearch.OnGeocodeSearchListener() {
                @Override
                public void onRegeocodeSearched(RegeocodeResult result, int errorCode) {
                    if (errorCode == 1000 && result != null && result.getRegeocodeAddress() != null) {
                        content.address = result.getRegeocodeAddress().getFormatAddress();
                    }
                    report(content);
                }

                @Override
                public void onGeocodeSearched(GeocodeResult result, int errorCode) {
                }
            });
            search.getFromLocationAsyn(new RegeocodeQuery(new LatLonPoint(content.latitude, content.longitude), 200, "autonavi"));
        } catch (Exception e) {
            // No map consent yet: the fix goes without its address.
            report(content);
        }
        if (!continuous) {
            stopSelf();
        }
    }

    /** Sends the fix for every child relation of this device. */
    @SuppressLint("CheckResult")
    private static void report(LocationContent content) {
        Observable.fromCallable(() -> FamilyGuardDatabase.getInstance().getRelationDao().loadRelationUsers())
                .subscribeOn(Schedulers.io())
                .flatMapIterable(users -> users)
                .filter(RelationUtils::isChild)
                .flatMap(user -> send(user, content))
                .subscribe(o -> AppLog.debug(TAG, "location reported"), ErrorConsumer.create());
    }

    private static Observable<?> send(RelationUser user, LocationContent content) {
        content.relationId = user.id;
        return LimitApiService.get().reportLocation(user.id, content);
    }
}
