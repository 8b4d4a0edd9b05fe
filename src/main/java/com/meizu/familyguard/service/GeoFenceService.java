/*
 * Foreground service that keeps the device's geofences in step with the fences stored for one
 * relation and reports fence role changes to the server. onCreate enters the foreground, sets up
 * the geofence client and a receiver for enter and exit broadcasts, and then watches the relation
 * table. When the first relation is a child relation, switchRelation watches its fences to add,
 * replace or remove geofences. It also watches the fences with roles, so role changes are
 * uploaded. Enter and exit events are written to the database on an io thread. When there is no
 * suitable relation or no fence, a 60-second timer stops the service; cleanup disposes every
 * subscription, the receiver and all geofences.
 */
package com.meizu.familyguard.service;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;

import com.amap.api.fence.GeoFence;
import com.amap.api.fence.GeoFenceClient;
import com.amap.api.fence.GeoFenceListener;
import com.amap.api.location.DPoint;
import com.meizu.familyguard.RelationUtils;
import com.meizu.familyguard.db.FamilyGuardDatabase;
import com.meizu.familyguard.db.entity.LocationGeoFence;
import com.meizu.familyguard.db.entity.LocationGeoFenceWithRole;
import com.meizu.familyguard.db.entity.RecordEntry;
import com.meizu.familyguard.db.entity.RecordWithTime;
import com.meizu.familyguard.db.entity.RelationUser;
import com.meizu.digitalwellbeing.server.net.BaseEntity;
import com.meizu.familyguard.net.entity.LocationGeoFenceEntity;
import com.meizu.familyguard.push.PushCodeUtils;
import com.meizu.flyme.policy.sdk.AppContextHolder;
import com.meizu.flyme.policy.sdk.AppLog;
import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;
import com.meizu.flyme.policy.sdk.ErrorConsumer;
import com.meizu.flyme.policy.sdk.FeatureState;
import java.util.Optional;
import com.meizu.flyme.policy.sdk.LimitApiService;
import io.reactivex.Single;
import io.reactivex.Completable;
import io.reactivex.schedulers.Schedulers;
import com.meizu.sceneinfo.R;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class GeoFenceService extends Service {
    private GeoFenceClient geoFenceClient;
    private BroadcastReceiver geoFenceReceiver;
    /**
     * The relation currently being synced; 0 means none. The upload and event callbacks read it on
     * io threads, so each record is stored under whichever relation is current when the record is
     * written.
     */
    private long relationId;
    /**
     * The role type last uploaded, restored from the saved record, or 95 when no record exists.
     * Each fence's role is compared with it to decide whether an upload is needed, and it is sent
     * with every upload.
     */
    private int geoFenceType;

    /**
     * Each pipeline's subscription is kept so it can be disposed before being replaced, and again
     * in cleanup. Optional.empty means the pipeline never started.
     */
    private Optional<Disposable> relationsDisposable = Optional.empty();
    private Optional<Disposable> fenceDisposable = Optional.empty();
    private Optional<Disposable> syncDisposable = Optional.empty();
    private Optional<Disposable> stopDisposable = Optional.empty();

    /**
     * Logs only when an addition succeeds; other error codes produce no output.
     */
    private GeoFenceListener geoFenceListener = new GeoFenceListener() {

        @Override
        public void onGeoFenceCreateFinished(List<GeoFence> geoFenceList, int errorCode, String customId) {
            if(errorCode == GeoFence.ADDGEOFENCE_SUCCESS){
                AppLog.debug("GeoFenceService", "add gen fence errorCode:" + errorCode + " customId:" + customId);
            }
        }
    };
    private RelationUser relation;

    /**
     * Returns early when the id is unchanged, so repeated relation emissions do not restart the
     * pipelines.
     */
    @SuppressLint("CheckResult")
    private void switchRelation(final long relationId) {
        if(this.relationId == relationId) return;

        FamilyGuardDatabase.getInstance().getLocationGeoFenceStateDao().resetForRelation(relationId);

        this.relationId = relationId;

        // A pending self-stop is cancelled here. onFencesLoaded schedules it again if the new
        // relation has no fences.
        stopDisposable.ifPresent(Disposable::dispose);

        fenceDisposable.ifPresent(Disposable::dispose);
        // Each emission of the fence list replaces the previous sync through switchMapSingle, so
        // only the latest list is applied to the geofence client.
        fenceDisposable = Optional.of(FamilyGuardDatabase
                .getInstance()
                .getLocationGeoFenceDao()
                .observeFences(relationId)
                .switchMapSingle(fences -> mapFencesToSync(fences))
                .observeOn(Schedulers.io())
                .subscribe(fenceEmpty -> onFencesLoaded(fenceEmpty), ErrorConsumer.create()));

        RecordEntry permissionRecord = FamilyGuardDatabase
                .getInstance()
                .getLocationGeoFenceLastedStateDao()
                .getRecord(relationId);

        // Without a saved record the type starts at 95. With a record it resumes from the saved
        // role. A record with uploaded == 0, which onUploadError writes, triggers one new upload
        // of that fence.
        if (permissionRecord == null) {
            geoFenceType = 95;
        } else {
            geoFenceType = permissionRecord.roleType;

            if (permissionRecord.uploaded == 0) {
                FamilyGuardDatabase.getInstance().getLocationGeoFenceDao()
                        .getFence(relationId, permissionRecord.fenceId)
                        .map(geoFence -> toLocationEntity(geoFence))
                        .flatMapObservable(geoFence -> uploadFence(geoFence))
                        .subscribe(o -> {
                        }, ErrorConsumer.create());
            }
        }

        syncDisposable.ifPresent(Disposable::dispose);
        // Only a selected fence whose role differs from geoFenceType passes the filter.
        // geoFenceType is updated before the upload. Upload errors become an empty stream, so one
        // failure does not end this watcher.
        syncDisposable = Optional.of(FamilyGuardDatabase
                .getInstance()
                .getLocationGeoFenceDao()
                .observeFencesWithRole(relationId)
                .flatMap(list -> {
                    int size = list.size();
                    if (size == 0) {
                        return Observable.empty();
                    }

                    // Selection: the last fence whose role is TYPE_GEOFENCE_IN, otherwise the
                    // first fence. For example, roles [OUT, IN, OUT] select the second fence and
                    // [OUT, OUT] select the first. An empty list, or any fence without a role,
                    // emits nothing.
                    LocationGeoFenceWithRole target = null;
                    for (LocationGeoFenceWithRole geoFence : list) {
                        Integer masterRole = geoFence.role;
                        if (masterRole == null) {
                            // a fence without a role yet: skip this update
                            return Observable.empty();
                        }
                        if (masterRole == PushCodeUtils.TYPE_GEOFENCE_IN) {
                            target = geoFence;
                        }
                    }

                    if (target == null) {
                        target = list.get(0);
                    }
                    return Observable.just(target);
                })
                .filter(geoFence -> isFenceChanged(geoFence))
                .doOnNext(geoFence -> updateFenceType(geoFence))
                .map(geoFence -> toLocationEntity(geoFence))
                .flatMap(geoFence -> uploadFence(geoFence)
                        .onErrorResumeNext(Observable.<BaseEntity<String>>empty()))
                .observeOn(Schedulers.io())
                .subscribe(o -> {
                }, ErrorConsumer.create()));
    }

    /**
     * Watches the relations and checks whether the bound one is a child relation.
     */
    private void loadRelations() {
        // Called only from onCreate; cleanup disposes the stored subscription.
        relationsDisposable = Optional.of(FamilyGuardDatabase
                .getInstance()
                .getRelationDao()
                .observeRelations()
                .flatMapSingle(relationUsers -> bindRelations(relationUsers))
                .observeOn(Schedulers.io())
                .subscribe(empty -> onRelationsLoaded(empty), ErrorConsumer.create()));
    }

    private void setRelation(RelationUser relation) throws Exception {
        this.relation = relation;
    }

    /**
     * Only the first relation is used. It is stored in the relation field as a side effect, and
     * its isChild result is emitted. An empty list yields false.
     */
    private Single<Boolean> bindRelations(List<RelationUser> relations) throws Exception {
        return Observable.fromIterable(relations)
                .firstElement()
                .doOnSuccess(relation -> setRelation(relation))
                .map(RelationUtils::isChild)
                .toSingle(Boolean.FALSE);
    }

    /**
     * true means the stored first relation is a child relation, so syncing switches to it. false
     * disposes the fence watcher and schedules a stop. It also resets relationId to 0, so a later
     * relation is not skipped by switchRelation's early return.
     */
    private void onRelationsLoaded(Boolean empty) throws Exception {
        if(empty) {
            switchRelation(this.relation.id);
        } else {
            fenceDisposable.ifPresent(Disposable::dispose);
            this.relationId = 0;
            scheduleStop();
            AppLog.debug("GeoFenceService", "can not find any relation");
        }
    }

    /**
     * Result of syncing the fences: true when there is at least one fence.
     */
    private void onFencesLoaded(Boolean empty) throws Exception {
        // With fences, feature state 2 is enabled and any pending stop is cancelled. Without
        // fences, it is disabled and the service stops after the timeout unless fences arrive
        // first.
        if (empty) {
            FeatureState.enable(AppContextHolder.getContext(), 2);
            stopDisposable.ifPresent(Disposable::dispose);
        } else {
            FeatureState.disable(AppContextHolder.getContext(), 2);
            scheduleStop();
            AppLog.debug("GeoFenceService", "can not find any geo fence");
        }
    }

    private void onStopTimeout(Long aLong) throws Exception {
        stopSelf();
        AppLog.debug("GeoFenceService", "stopSelf time out");
    }

    @Override
    public void onCreate() {
        super.onCreate();

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // On API 26 and later, a service started with startForegroundService must call
        // startForeground soon after starting. The notification is therefore posted here on a
        // minimum-importance channel.
        if (Build.VERSION.SDK_INT >= 26) {
            String channelId = "channel_id";
            NotificationChannel channel = new NotificationChannel(channelId,
                    getString(R.string.fg_app_name),
                    NotificationManager.IMPORTANCE_MIN);
            notificationManager.createNotificationChannel(channel);
            Notification notification = new Notification.Builder(getApplicationContext(), channelId)
                    .setSmallIcon(R.drawable.fg_status_icon).build();
            notification.flags = notification.flags | 0x10000000;
            AppLog.debug("NotifyTest",this.getClass().getName()+" notification flags = "+notification.flags);
            startForeground(1, notification);
        }

        // The client reports enter and exit events as broadcasts with the action below. The
        // receiver is registered on the application context, and cleanup unregisters it from the
        // same context.
        geoFenceClient = new GeoFenceClient(AppContextHolder.getContext());
        geoFenceClient.setActivateAction(GeoFenceClient.GEOFENCE_IN | GeoFenceClient.GEOFENCE_OUT);
        geoFenceClient.setGeoFenceListener(geoFenceListener);

        geoFenceClient.createPendingIntent("com.meizu.familyguard.geofence");
        IntentFilter filter = new IntentFilter("com.meizu.familyguard.geofence");
        // From API 33 the receiver is registered as not exported. Earlier versions accept only
        // senders holding the package's geofence permission.
        if (Build.VERSION.SDK_INT >= 33) {
            AppContextHolder.getContext().registerReceiver(getGeoFenceReceiver(), filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            AppContextHolder.getContext().registerReceiver(getGeoFenceReceiver(), filter, getPackageName() + ".permission.GEOFENCE", null);
        }

        // Runs last, after the client and receiver exist, because the relation pipeline ends in
        // syncFences, which uses geoFenceClient.
        loadRelations();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        AppLog.debug("GeoFenceService", "onDestroy");
        cleanup();
    }

    @SuppressLint("CheckResult")
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * onDestroy runs cleanup again after stopSelf. The null check on geoFenceReceiver keeps the
     * second pass from unregistering twice.
     */
    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
        AppLog.debug("GeoFenceService", "onTaskRemoved");
        cleanup();
        stopSelf();
    }

    /**
     * API 26 and later requires startForegroundService for this start, and onCreate then meets the
     * foreground requirement.
     */
    public static void start() {
        Context context = AppContextHolder.getContext();
        Intent intent = new Intent(context, GeoFenceService.class);
        if (Build.VERSION.SDK_INT >= 26) {
            context.startForegroundService(intent);
        } else {
            context.startService(intent);
        }
    }

    /**
     * Replaces any pending timer, so each call moves the stop to a full 60 seconds after the
     * latest call.
     */
    private void scheduleStop() {
        stopDisposable.ifPresent(Disposable::dispose);
        stopDisposable = Optional.of(Observable.timer(60L, TimeUnit.SECONDS, Schedulers.io())
                .subscribe(aLong -> onStopTimeout(aLong), ErrorConsumer.create()));
    }

    /**
     * Coordinates are sent as strings and enable as 1 or 0. The server id becomes the entity id,
     * which onUploadSuccess and onUploadError store as fenceId.
     */
    private LocationGeoFenceEntity toLocationEntity(LocationGeoFenceWithRole geoFence) {
        LocationGeoFenceEntity entity = new LocationGeoFenceEntity();
        entity.id = geoFence.serverId;
        entity.radius = geoFence.radius;
        entity.latitude = String.valueOf(geoFence.latitude);
        entity.longitude = String.valueOf(geoFence.longitude);
        entity.name = geoFence.name;
        entity.serialNumber = geoFence.serialNumber;
        entity.version = geoFence.version;
        entity.address = geoFence.address;
        entity.enable = geoFence.enable ? 1 : 0;
        entity.createTime = geoFence.createTime;
        entity.updateTime = geoFence.updateTime;
        return entity;
    }

    /**
     * The receiver is unregistered first, so no more events are recorded. Every pipeline is then
     * disposed, so none adds fences again, before all geofences are removed and feature state 2 is
     * disabled.
     */
    private void cleanup() {
        if (geoFenceReceiver != null) {
            AppContextHolder.getContext().unregisterReceiver(geoFenceReceiver);
            geoFenceReceiver = null;
        }

        stopDisposable.ifPresent(Disposable::dispose);
        relationsDisposable.ifPresent(Disposable::dispose);
        fenceDisposable.ifPresent(Disposable::dispose);
        syncDisposable.ifPresent(Disposable::dispose);

        if(geoFenceClient != null) {
            geoFenceClient.removeGeoFence();
        }

        FeatureState.disable(AppContextHolder.getContext(), 2);
    }

    /**
     * Uses exact comparison through Double.compare and Float.compare. Any change in centre or
     * radius, however small, counts as a different fence and causes a replacement.
     */
    private static boolean isSameFence(GeoFence fence, LocationGeoFence target) {
        boolean sameLatitude = Double.compare(fence.getCenter().getLatitude(), target.latitude) == 0;
        boolean sameLongitude = Double.compare(fence.getCenter().getLongitude(), target.longitude) == 0;
        boolean sameRadius = Float.compare(fence.getRadius(), target.radius) == 0;
        return sameLatitude && sameLongitude && sameRadius;
    }

    /**
     * Sends the current relationId and geoFenceType. Each response is stored as uploaded = 1 and
     * an error as uploaded = 0; switchRelation uploads a failed fence again the next time it runs
     * for that relation.
     */
    private Observable<BaseEntity<String>> uploadFence(final LocationGeoFenceEntity geoFence) {
        return LimitApiService.get()
                .updateGeoFence(relationId, geoFenceType, geoFence)
                .doOnNext(response -> onUploadSuccess(geoFence, response))
                .doOnError(throwable -> onUploadError(geoFence, throwable));
    }

    /**
     * Created once and reused; cleanup sets it back to null after unregistering.
     */
    private BroadcastReceiver getGeoFenceReceiver() {
        if(geoFenceReceiver != null) return geoFenceReceiver;

        geoFenceReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (TextUtils.equals(intent.getAction(), "com.meizu.familyguard.geofence")) {
                    Bundle bundle = intent.getExtras();
                    if (bundle == null) {
                        return;
                    }

                    // customId is the server id that syncFences gives each geofence.
                    // onGeoFenceEvent maps event 1 to enter and 2 to exit.
                    String customId = bundle.getString("customId");
                    int event = bundle.getInt("event");
                    onGeoFenceEvent(customId, event);
                }
            }
        };

        return geoFenceReceiver;
    }

    /**
     * Event values other than 1 and 2 are ignored. customId must be numeric; it is parsed on the
     * calling thread, before the database write moves to an io thread through
     * Completable.complete().subscribeOn.
     */
    @SuppressLint("CheckResult")
    private void onGeoFenceEvent(final String customId, final int event) {
        final int type;
        if(event == 1) {
            type = PushCodeUtils.TYPE_GEOFENCE_IN;
            AppLog.debug("GeoFenceService", "geo fence in: " + customId);
        } else if(event == 2) {
            type = PushCodeUtils.TYPE_GEOFENCE_OUT;
            AppLog.debug("GeoFenceService", "geo fence out: " + customId);
        } else {
            return;
        }

        final long id = Long.valueOf(customId);

        Completable.complete()
                .subscribeOn(Schedulers.io())
                .subscribe(() -> recordEvent(id, type), ErrorConsumer.create());
    }

    /**
     * Saves what the server now holds, so switchRelation can restore geoFenceType for this
     * relation later.
     */
    private void onUploadSuccess(LocationGeoFenceEntity geoFence, BaseEntity data) throws Exception {
        RecordEntry record = new RecordEntry();
        record.relationId = relationId;
        record.fenceId = geoFence.id;
        record.roleType = geoFenceType;
        record.updateTime = geoFence.updateTime;
        record.uploaded = 1;
        FamilyGuardDatabase.getInstance().getLocationGeoFenceLastedStateDao().insertRecord(record);
    }

    /**
     * The same record with uploaded = 0, which marks the fence to be uploaded again the next time
     * switchRelation runs.
     */
    private void onUploadError(LocationGeoFenceEntity geoFence, Throwable throwable) throws Exception {
        RecordEntry record = new RecordEntry();
        record.relationId = relationId;
        record.fenceId = geoFence.id;
        record.roleType = geoFenceType;
        record.updateTime = geoFence.updateTime;
        record.uploaded = 0;
        FamilyGuardDatabase.getInstance().getLocationGeoFenceLastedStateDao().insertRecord(record);
    }

    /**
     * Stamped with the current wall-clock time and with the relation that is current when the
     * event is handled.
     */
    private void recordEvent(long id, int type) throws Exception {
        RecordWithTime record = new RecordWithTime();
        record.fenceId = id;
        record.relationId = relationId;
        record.event = type;
        record.time = System.currentTimeMillis();
        FamilyGuardDatabase.getInstance().getLocationGeoFenceStateDao().insertEvent(record);
    }

    /**
     * role is unboxed here. The selection in switchRelation lets only fences with a non-null role
     * reach this point.
     */
    private boolean isFenceChanged(LocationGeoFenceWithRole geoFence) throws Exception {
        return geoFence.role.intValue() != geoFenceType;
    }

    private void updateFenceType(LocationGeoFenceWithRole geoFence) throws Exception {
        geoFenceType = geoFence.role;
    }

    /**
     * Keys fences by serverId; for duplicate ids the later fence wins. syncFences then changes
     * this map.
     */
    private Single<Boolean> mapFencesToSync(List<? extends LocationGeoFence> fences) throws Exception {
        return Observable.fromIterable(fences)
                .collect(() -> new HashMap<Long, LocationGeoFence>(),
                        (map, geoFence) -> map.put(geoFence.serverId, geoFence))
                .map(map -> syncFences(map));
    }

    /**
     * Reconciles the client with the map. Client fences absent from the map are removed together
     * with their stored state. Unchanged fences are dropped from the map, changed ones are removed
     * from the client, and whatever remains in the map is added. Example: stored {1, 2} and client
     * {1 unchanged, 3} removes 3, keeps 1 and adds 2.
     */
    private Boolean syncFences(Map geoFenceMap) throws Exception {
        // Computed before the map is trimmed, so it shows whether any fence is stored, not whether
        // any was added.
        boolean empty = geoFenceMap.size() > 0;

        List<GeoFence> fenceList = geoFenceClient.getAllGeoFence();
        for(GeoFence fence: fenceList) {
            // Custom ids are the server ids that addGeoFence below assigns.
            long key = Long.valueOf(fence.getCustomId());
            LocationGeoFence geoFence = (LocationGeoFence) geoFenceMap.get(key);
            if(geoFence == null) {
                // not mine or deleted
                geoFenceClient.removeGeoFence(fence);

                // Rows for this fence id in the fence state table are deleted along with the
                // geofence.
                FamilyGuardDatabase.getInstance().getLocationGeoFenceStateDao().deleteByFence(key);
            } else {
                // mine
                if(isSameFence(fence, geoFence)) {
                    // same fence not update
                    geoFenceMap.remove(key);
                } else {
                    // fence update
                    geoFenceClient.removeGeoFence(fence);
                }
            }
        }

        // The fences left are new or changed. Changed ones were removed from the client above, so
        // adding them replaces the old geometry.
        for(LocationGeoFence geoFence: (Collection<LocationGeoFence>) geoFenceMap.values()) {
            geoFenceClient.addGeoFence(new DPoint(geoFence.latitude, geoFence.longitude),
                    geoFence.radius,
                    String.valueOf(geoFence.serverId));
        }

        return empty;
    }
}
