/*
 * Pushes a guardian's limits from the local cache tables into the digital-wellbeing service,
 * through one lazily created instance. The category, package and period syncs each call the
 * service once per item, passing the relation id and isChild. Each of them returns only the items
 * the service accepted or answered for. syncRawPeriods records the period limits it touched, and
 * refreshPeriodLimits reads that record and then clears it, so the two run in that order on this
 * shared instance. setAdmin is the only method that obtains the service itself; the others use the
 * service they are given.
 */
package com.meizu.familyguard.ui.usage;

import android.content.Context;
import android.os.Looper;
import android.os.RemoteException;

import com.meizu.digitalwellbeing.server.IDigitalWellbeingInterface;
import com.meizu.digitalwellbeing.server.data.PeriodLimitInfo;
import com.meizu.digitalwellbeing.server.data.RawPeriodInfo;
import com.meizu.familyguard.db.FamilyGuardDatabase;
import com.meizu.familyguard.db.entity.CategoryLimitCache;
import com.meizu.familyguard.db.entity.PackageLimitCache;
import com.meizu.familyguard.db.entity.PeriodLimitCache;
import com.meizu.familyguard.db.entity.RawPeriodCache;
import com.meizu.familyguard.utils.DigitalWellbeingClient;
import com.meizu.flyme.policy.sdk.AppContextHolder;
import com.meizu.flyme.policy.sdk.AppLog;
import com.meizu.flyme.policy.sdk.ErrorConsumer;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import io.reactivex.Completable;
import io.reactivex.schedulers.Schedulers;

/**
 * The child's side of the limits a guardian sets: hands the relation's limits to the
 * digital-wellbeing service, with the relation id as the service's admin id. Each sync returns
 * the limits the service reports as changed, for the caller's notifications.
 */
public class LimitSlaveClient extends DigitalWellbeingClient {
    private static final String TAG = "LimitSlaveClient";
    /**
     * volatile, so the double-checked getInstance cannot hand another thread a partly built
     * instance.
     */
    private static volatile LimitSlaveClient instance;

    /** Period limits (PeriodLimitCache ids) whose raw periods the last syncRawPeriods changed. */
    private final Set<Long> touchedPeriodLimits = new HashSet<>();

    /**
     * Instances come only from getInstance, which passes the application context from
     * AppContextHolder.
     */
    private LimitSlaveClient(Context context) {
        super(context);
    }

    public static LimitSlaveClient getInstance() {
        // Checked once without the lock and again inside it, so two threads racing here still
        // create only one instance.
        if (instance == null) {
            synchronized (LimitSlaveClient.class) {
                if (instance == null) {
                    instance = new LimitSlaveClient(AppContextHolder.getContext());
                }
            }
        }
        return instance;
    }

    /**
     * Makes the relation the service's current admin; -1 leaves the limits without one. On the
     * main thread the call goes to a background thread, since the service binding answers on the
     * main thread.
     */
    public void setAdmin(long relationId) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            // Returns at once and applyAdmin runs later on an io thread. Any exception it throws
            // goes to ErrorConsumer.
            Completable.fromAction(() -> applyAdmin(relationId))
                    .subscribeOn(Schedulers.io())
                    .subscribe(() -> { }, ErrorConsumer.create());
        } else {
            // Off the main thread the call blocks until the service answers. Any failure,
            // including an interrupt, is only logged.
            try {
                applyAdmin(relationId);
            } catch (Exception e) {
                AppLog.error(TAG, "setAdmin " + relationId, e);
            }
        }
    }

    private void applyAdmin(long relationId) throws RemoteException, InterruptedException {
        getService().setCurrentAdmin(relationId);
    }

    public List<CategoryLimitCache> syncCategoryLimits(IDigitalWellbeingInterface service, List<CategoryLimitCache> limits,
                                                       long relation, boolean isChild) throws RemoteException {
        // Keeps a limit only when the service returns true. For example, 3 limits with 2 true
        // answers give a list of those 2, in input order.
        List<CategoryLimitCache> changed = new ArrayList<>();
        for (CategoryLimitCache limit : limits) {
            // Every stored value is sent unchanged; only relation and isChild come from the
            // caller, and they are the same for every limit.
            if (service.setCategoryLimitTimeWithAdmin(limit.getInterval(), limit.getCategoryId(), limit.getWorkdayLimit(),
                    limit.getOffDayLimit(), limit.isEnable(), limit.isNotifyOnly(), relation, isChild)) {
                changed.add(limit);
            }
        }
        return changed;
    }

    public List<PackageLimitCache> syncPackageLimits(IDigitalWellbeingInterface service, List<PackageLimitCache> limits,
                                                     long relation, boolean isChild) throws RemoteException {
        List<PackageLimitCache> changed = new ArrayList<>();
        for (PackageLimitCache limit : limits) {
            if (service.setPackageLimitTimeWithAdmin(limit.getInterval(), limit.getPackageName(), limit.getWorkdayLimit(),
                    limit.getOffDayLimit(), limit.isEnable(), limit.isNotifyOnly(), relation, isChild)) {
                changed.add(limit);
            }
        }
        return changed;
    }

    /**
     * A changed limit takes the service's id of the period limit; with saveIds the stored row
     * keeps it too.
     */
    public List<PeriodLimitCache> syncPeriodLimits(IDigitalWellbeingInterface service, List<PeriodLimitCache> limits,
                                                   long relation, boolean isChild, boolean saveIds) throws RemoteException {
        List<PeriodLimitCache> changed = new ArrayList<>();
        for (PeriodLimitCache limit : limits) {
            // Type 0 uses the package call with the package name. Any other type uses the category
            // call with the category id.
            PeriodLimitInfo info = limit.getType() == 0
                    ? service.setPackagePeriodLimitWithAdmin(limit.getPackageName(), limit.isEnable(), limit.isNotifyOnly(), relation, isChild)
                    : service.setCategoryPeriodLimitWithAdmin(limit.getCategoryId(), limit.isEnable(), limit.isNotifyOnly(), relation, isChild);
            // A null answer leaves the limit out of the result and leaves its periodLimitId
            // unchanged.
            if (info != null) {
                // Sets the id on the object in memory only. Without saveIds, the database row
                // keeps its old value.
                limit.setPeriodLimitId(info.getId());
                if (saveIds) {
                    // Writes one row per accepted limit, inside the loop, on the caller's thread.
                    FamilyGuardDatabase.getInstance().getPeriodLimitCacheDao().update(limit);
                }
                changed.add(limit);
            }
        }
        return changed;
    }

    /**
     * Raw periods go to the service under the app or category of their period limit (found by
     * limitCacheId among the relation's stored period limits); an added one keeps the service's
     * id as rawPeriodId.
     */
    public void syncRawPeriods(IDigitalWellbeingInterface service, List<RawPeriodCache> added, List<RawPeriodCache> updated,
                               List<RawPeriodCache> deleted, long relation, boolean isChild) throws RemoteException {
        // Cleared first so the set reflects only this call's changes.
        touchedPeriodLimits.clear();
        for (RawPeriodCache period : added) {
            // A period whose limit is not found for this relation is skipped and marks nothing.
            PeriodLimitCache limit = findLimit(period, relation);
            if (limit == null) {
                continue;
            }
            RawPeriodInfo info = new RawPeriodInfo(period.getWeekDayType(), period.getStart(), period.getEnd());
            long id = limit.getType() == 0 ? service.addPackagePeriod(limit.getPackageName(), info, relation)
                    : service.addCategoryPeriod(limit.getCategoryId(), info, relation);
            // Only a positive id is stored on the row. Even when the id is 0 or less, the limit is
            // still marked as touched below.
            if (id > 0) {
                period.setRawPeriodId(id);
                FamilyGuardDatabase.getInstance().getRawPeriodDao().update(period);
            }
            touchedPeriodLimits.add(limit.getId());
        }
        for (RawPeriodCache period : updated) {
            PeriodLimitCache limit = findLimit(period, relation);
            if (limit == null) {
                continue;
            }
            // Unlike an add, an update sends the stored rawPeriodId so the service can match the
            // existing period.
            RawPeriodInfo info = new RawPeriodInfo(period.getRawPeriodId(), period.getWeekDayType(), period.getStart(), period.getEnd());
            if (limit.getType() == 0) {
                service.updatePackagePeriod(limit.getPackageName(), info, relation);
            } else {
                service.updateCategoryPeriod(limit.getCategoryId(), info, relation);
            }
            touchedPeriodLimits.add(limit.getId());
        }
        for (RawPeriodCache period : deleted) {
            PeriodLimitCache limit = findLimit(period, relation);
            if (limit == null) {
                continue;
            }
            if (limit.getType() == 0) {
                // Removal sends only the stored rawPeriodId, not the day type or times.
                service.removePackagePeriod(limit.getPackageName(), period.getRawPeriodId(), relation);
            } else {
                service.removeCategoryPeriod(limit.getCategoryId(), period.getRawPeriodId(), relation);
            }
            touchedPeriodLimits.add(limit.getId());
        }
    }

    private PeriodLimitCache findLimit(RawPeriodCache period, long relation) {
        return FamilyGuardDatabase.getInstance().getPeriodLimitCacheDao().findByIdAndRelationId(period.getLimitCacheId(), relation);
    }

    /**
     * The period limits whose raw periods the last syncRawPeriods changed, each with the
     * service's id of the period limit.
     */
    public List<PeriodLimitCache> refreshPeriodLimits(IDigitalWellbeingInterface service, List<PeriodLimitCache> limits,
                                                      long relation, boolean isChild) throws RemoteException {
        List<PeriodLimitCache> refreshed = new ArrayList<>();
        for (PeriodLimitCache limit : limits) {
            // Limits that the last syncRawPeriods did not touch are skipped without a service
            // call.
            if (!touchedPeriodLimits.contains(limit.getId())) {
                continue;
            }
            PeriodLimitInfo info = limit.getType() == 0
                    ? service.getPackagePeriodLimitInfo(limit.getPackageName(), relation)
                    : service.getCategoryPeriodLimitInfo(limit.getCategoryId(), relation);
            // A null answer drops the limit from the result. The new id is set only in memory
            // here; no database row is updated.
            if (info != null) {
                limit.setPeriodLimitId(info.getId());
                refreshed.add(limit);
            }
        }
        // Cleared after the loop, so calling again without a new syncRawPeriods returns an empty
        // list.
        touchedPeriodLimits.clear();
        return refreshed;
    }
}
