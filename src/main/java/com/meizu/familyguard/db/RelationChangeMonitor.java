/*
 * Keeps one process-wide monitor subscribed to the stream of RelationUser lists from the relation
 * DAO, and reacts to each emitted list. start subscribes once, guarded by the started flag. reset
 * disposes the held subscription and subscribes again. handleRelationChange works out whether any
 * row is linked (status 1) and whether any row is a child per RelationUtils. It then starts syncs
 * and services, or clears admin state when nothing is linked. Per-user limit switch work runs
 * later on the io scheduler.
 */
package com.meizu.familyguard.db;

import android.annotation.SuppressLint;

import com.meizu.familyguard.RelationUtils;
import com.meizu.familyguard.admin.AdminController;
import com.meizu.familyguard.db.entity.RelationUser;
import com.meizu.familyguard.service.GeoFenceService;
import com.meizu.familyguard.service.LocationService;
import com.meizu.familyguard.task.TaskService;
import com.meizu.familyguard.ui.RoleInfo;
import com.meizu.familyguard.ui.usage.LimitSlaveClient;
import com.meizu.familyguard.utils.LimitsSyncUtil;
import com.meizu.flyme.policy.sdk.AppContextHolder;
import com.meizu.flyme.policy.sdk.AppLog;
import com.meizu.flyme.policy.sdk.ErrorConsumer;

import java.util.List;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

public final class RelationChangeMonitor {
    /**
     * Volatile, so the unlocked first check in getInstance sees either null or a fully built
     * monitor.
     */
    private static volatile RelationChangeMonitor instance = null;
    /**
     * Set by start and cleared only by reset, so repeated start calls never add a second
     * subscription.
     */
    private boolean started = false;
    /**
     * Handle from the latest start. It stays null until start runs, and reset disposes it before
     * subscribing again.
     */
    private Disposable subscription;

    /**
     * True when at least one entry is linked (status 1); type holds the child's role code. A null
     * or empty list counts as having no admin relation.
     */
    private boolean hasAdminRelation(List<RelationUser> list) {
        if (list == null || list.isEmpty()) {
            return false;
        }

        for (RelationUser ru : list) {
            // Returns on the first linked entry, so statuses [0, 1, 0] give true after the second
            // row without reading the third.
            if (ru.status == 1) {
                return true;
            }
        }
        return false;
    }

    /**
     * Runs on every list the stream emits. Exceptions are caught and logged here, so a failing
     * step does not reach the subscriber's error consumer and does not end the stream. A null list
     * passes hasAdminRelation as false and then throws in the loop, so it lands in the catch
     * before any step runs.
     */
    @SuppressLint("CheckResult")
    private void handleRelationChange(List<RelationUser> list) {
        AppLog.info("FGDatabaseMonitor", "onRelationChange");

        try {
            boolean hasAdmin = hasAdminRelation(list);
            boolean hasChild = false;
            boolean hasChild2 = false;
            // Each flag only goes from false to true, but the loop still visits every row.
            for (RelationUser r : list) {
                if (!hasChild && RelationUtils.isChild(r)) {
                    hasChild = true;
                }
                if (!hasChild2 && RoleInfo.isChild(r.role)) {
                    hasChild2 = true;
                }
            }
            if (hasAdmin) {
                TaskService.syncGeoFence(AppContextHolder.getContext(), false);
                TaskService.syncBlackList(AppContextHolder.getContext());
            }
            // Only the first row's locationEnabled decides continuous location, whichever row made
            // hasChild true.
            if (hasChild) {
                TaskService.syncConfig(AppContextHolder.getContext());
                GeoFenceService.start();
                if (list.get(0).locationEnabled) {
                    LocationService.startContinuous();
                }
            }
            // With no linked relation, the admin id is reset to -1, stored geofence notifications
            // are deleted and admin is marked inactive.
            if (!hasAdmin) {
                LimitSlaveClient.getInstance().setAdmin(-1L);
                FamilyGuardDatabase.getInstance().getPermissionDao().deleteAll();
                AdminController.getInstance().setIsActive(false);
            }
            // Each user is handled on the io scheduler after this method returns: guardians get
            // syncLimitSwitch, children get applyLimitSwitch, and other rows get nothing. Errors
            // there go to ErrorConsumer, not to the catch below.
            if (hasAdmin) {
                Observable.fromIterable(list).subscribeOn(Schedulers.io()).subscribe(user ->{
                    if (RelationUtils.isGuardian(user)) {
                        LimitsSyncUtil.syncLimitSwitch(user.id);
                    } else if (RelationUtils.isChild(user)) {
                        LimitsSyncUtil.applyLimitSwitch(user.id);
                    }
                }, ErrorConsumer.get());
            }
        } catch (Exception e) {
            AppLog.error("FGDatabaseMonitor", "onRelationChange error: ", e);
        }
    }

    private RelationChangeMonitor() {
    }

    /**
     * Double-checked locking: the class lock is taken only while instance is still null, and the
     * second check stops two racing threads from both constructing.
     */
    public static RelationChangeMonitor getInstance() {
        if (instance == null) {
            synchronized (RelationChangeMonitor.class) {
                if (instance == null) {
                    instance = new RelationChangeMonitor();
                }
            }
        }
        return instance;
    }

    /**
     * Subscribing again is skipped while started is true. start holds no lock of its own; reset
     * calls it under the monitor's lock.
     */
    @SuppressLint("CheckResult")
    public void start() {
        if (!started) {
            subscription = FamilyGuardDatabase.getInstance().getRelationDao().observeRelationUsers()
                    .subscribe(list -> handleRelationChange(list),  ErrorConsumer.get());
            started = true;
        }
    }

    /**
     * Drops the current subscription and subscribes again, so the stored relations are handled
     * once more (a push may have changed them), also in a process where start was never called.
     */
    public synchronized void reset() {
        // Null when reset runs before any start, in which case there is nothing to dispose.
        if (subscription != null) {
            subscription.dispose();
        }
        // Without clearing the flag, the start call below would return without subscribing again.
        started = false;
        start();
    }
}
