/*
 * Implements the per-app limit store against the digital wellbeing service binder. Every operation
 * first looks up the service interface and silently does nothing when the service is not
 * connected. load reads the package's daily and weekend limits, the current admin and the period
 * rules, and posts them to the LiveData fields inherited from PackageLimitProxy, creating a
 * default period rule when none exists and no admin is set. The period add, update and delete
 * calls each re-read the full period list afterwards and post it sorted by id. save writes the
 * limits to the service and to LimitSyncHelper.
 */
package com.meizu.familyguard.ui.limit;

import android.os.IBinder;
import android.os.RemoteException;

import androidx.lifecycle.LiveData;

import com.meizu.digitalwellbeing.server.IDigitalWellbeingInterface;
import com.meizu.digitalwellbeing.server.data.LimitInfo;
import com.meizu.digitalwellbeing.server.data.PeriodLimitInfo;
import com.meizu.digitalwellbeing.server.data.RawPeriodInfo;
import com.meizu.digitalwellbeing.server.data.UsageInterval;
import com.meizu.familyguard.db.FamilyGuardDatabase;
import com.meizu.familyguard.db.entity.RelationUser;
import com.meizu.familyguard.ui.common.RelationUtils;
import com.meizu.familyguard.ui.RoleInfo;
import com.meizu.flyme.policy.sdk.AppContextHolder;
import com.meizu.flyme.policy.sdk.AppLog;
import com.meizu.flyme.policy.sdk.LimitSource;
import com.meizu.flyme.policy.sdk.LimitSyncHelper;
import com.meizu.sceneinfo.R;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class PackageLimitLocalProxy extends PackageLimitProxy {
    private static final String TAG = "PackageLimitLocalProxy";
    private static final boolean debugEnabled2 = false | AppLog.isLoggable(TAG, AppLog.DEBUG);

    public PackageLimitLocalProxy(String packageName, LimitSource source) {
        super(packageName, source);
    }

    /**
     * Returns the service interface only when the connected flag is true and the binder LiveData
     * currently holds an IBinder; every other case gives null, which callers treat as "skip".
     */
    private IDigitalWellbeingInterface getRemoteService() {
        Boolean connected = getServiceConnected().getValue();
        if (connected == null)
            return null;
        if (!connected)
            return null;

        LiveData<Object> liveData = getServiceBinder();
        if (liveData == null)
            return null;

        Object binder = liveData.getValue();
        if (binder instanceof IBinder) {
            return IDigitalWellbeingInterface.Stub.asInterface((IBinder) binder);
        }
        return null;
    }

    /**
     * An admin id of -1 means no admin: deletable becomes false and no status is posted; otherwise
     * the admin's relation user supplies the name and pronoun for the status message.
     */
    private void loadAdminInfo(long adminId) {
        boolean deletable = adminId != -1;
        if (deletable) {
            RelationUser relationUser = FamilyGuardDatabase.getInstance().getRelationDao().getUserById(adminId);
            RoleInfo role = RoleInfo.forType(relationUser.relation);
            String husbandOrWife = AppContextHolder.getString(role.pronounRes[1]);
            String adminInfo = AppContextHolder.getString(R.string.us_admin_info,
                    RelationUtils.getMasterName(relationUser), husbandOrWife);
            getStatusMessage().postValue(adminInfo);
            // The loading field is set from whether the admin user's type is a child type.
            getLoading().postValue(RoleInfo.isChild(relationUser.type));
        }
        // postValue is used throughout, so these updates can be made off the main thread and reach
        // observers later on it.
        getDeletable().postValue(deletable);
    }

    @Override
    public void deletePeriod(long id) {
        IDigitalWellbeingInterface wellbeingInterface = getRemoteService();
        if (wellbeingInterface == null) {
            return;
        }

        try {
            // The package's periods are removed and re-read with -1 as the last argument, the same
            // value the add and update calls use.
            wellbeingInterface.removePackagePeriod(getPackageName(), id, -1);
            List<RawPeriodInfo> periodList = Arrays.asList(wellbeingInterface.getPackageRawPeriod(getPackageName(), -1));
            // Arrays.asList gives a fixed-size list backed by the array, which sorting in place
            // allows.
            Collections.sort(periodList, new RawPeriodInfo.IdComparator());
            getPeriodList().postValue(periodList);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void save() {
        String packageName = getPackageName();
        // These unboxings rely on the fields holding non-null values, which the PackageLimitProxy
        // constructor seeds.
        long dailyLimit = getMinLimitTime().getValue();
        long weekendLimit = getMaxLimitTime().getValue();
        boolean dailyEnabled = getDailyLimitEnabled().getValue();
        boolean periodEnabled = getPeriodEnabled().getValue();
        boolean weekendEnabled = getWeekendLimitEnabled().getValue();

        IDigitalWellbeingInterface wellbeingInterface = getRemoteService();
        if (wellbeingInterface == null) {
            return;
        }

        try {
            // The limits are written first, then synced through LimitSyncHelper, then the period
            // enable state is written; a RemoteException stops the later steps.
            wellbeingInterface.setPackageLimitTime(UsageInterval.DAY.ordinal(),
                    packageName, dailyLimit, weekendLimit, dailyEnabled, weekendEnabled);

            LimitSyncHelper.syncLimit(periodEnabled, dailyLimit, weekendLimit, packageName, weekendEnabled);

            wellbeingInterface.setPackagePeriodLimit(
                    packageName, periodEnabled, weekendEnabled);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void load() {
        IDigitalWellbeingInterface wellbeingInterface = getRemoteService();
        if (wellbeingInterface == null) {
            return;
        }

        try {
            String packageName = getPackageName();
            LimitInfo packageLimitInfo = wellbeingInterface.getLimitedPackageInfo(true, packageName);
            long adminId = wellbeingInterface.getCurrentAdmin();
            loadAdminInfo(adminId);

            PeriodLimitInfo periodLimitInfo = wellbeingInterface.getPackagePeriodLimitInfo(getPackageName(), adminId);
            if (debugEnabled2) {
                AppLog.d(TAG, "queryLimit packageLimitInfo = " + packageLimitInfo);
            }
            if (packageLimitInfo != null) {
                long dailyLimit = packageLimitInfo.getWorkdayLimit();
                long weekendLimit = packageLimitInfo.getOffDayLimit();
                boolean dailyLimitEnabled = packageLimitInfo.isEnable();
                boolean weekendLimitEnabled = packageLimitInfo.isNotifyOnly();

                // Limits can be changed only when the service reports the package limit as active
                // and there is no admin.
                boolean limitable = packageLimitInfo.isActive() && adminId == -1;

                // The minimum and maximum fields carry the workday and off-day limits
                // respectively.
                getMinLimitTime().postValue(dailyLimit);
                getMaxLimitTime().postValue(weekendLimit);
                getDailyLimitEnabled().postValue(dailyLimitEnabled);
                getWeekendLimitEnabled().postValue(weekendLimitEnabled);
                getLimitable().postValue(limitable);
            } else {
                boolean limitable = false;
                // With no limit info, whether the package can be limited is asked of the service,
                // still requiring no admin; if the service is gone it stays false.
                IDigitalWellbeingInterface wellbeingInterface1 = getRemoteService();
                if (wellbeingInterface1 != null) {
                    limitable = wellbeingInterface1.isPackageLimitable(getPackageName());
                    limitable = limitable && adminId == -1;
                }
                getLimitable().postValue(limitable);
            }

            if (periodLimitInfo != null) {
                boolean periodLimitEnable = periodLimitInfo.isEnable();
                RawPeriodInfo[] rawPeriodInfos = wellbeingInterface.getRawPeriod(periodLimitInfo.getId());
                getPeriodEnabled().postValue(periodLimitEnable);
                List<RawPeriodInfo> periodList = Arrays.asList(rawPeriodInfos);
                getPeriodList().postValue(periodList);
            } else if (wellbeingInterface.getCurrentAdmin() == -1) {
                PeriodLimitInfo periodLimitInfo1 = wellbeingInterface.initPackagePeriodLimitInfo(
                        getPackageName(), -1, false);
                boolean periodLimitEnable = periodLimitInfo1.isEnable();
                getPeriodEnabled().postValue(periodLimitEnable);
                RawPeriodInfo periodInfo = RawPeriodInfo.getDefault();
                periodInfo.setLimitId(periodLimitInfo1.getId());
                addPeriod(periodInfo);
            } else {
                // With an admin and no rule, the list is cleared.
                getPeriodList().postValue(null);
            }

        } catch (Exception e) {
            e.printStackTrace();
            getPeriodList().postValue(null);
            getLimitable().postValue(false);
        }
    }


    /**
     * Sends the changed period, then re-reads all periods so the posted list reflects what the
     * service now holds.
     */
    @Override
    public void updatePeriod(RawPeriodInfo periodInfo) {
        IDigitalWellbeingInterface wellbeingInterface = getRemoteService();
        if (wellbeingInterface != null) {
            try {
                wellbeingInterface.updatePackagePeriod(getPackageName(), periodInfo, -1);
                List<RawPeriodInfo> periodList = Arrays.asList(wellbeingInterface.getPackageRawPeriod(getPackageName(), -1));
                Collections.sort(periodList, new RawPeriodInfo.IdComparator());
                getPeriodList().postValue(periodList);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void addPeriod(RawPeriodInfo periodInfo) {
        IDigitalWellbeingInterface wellbeingInterface = getRemoteService();
        if (wellbeingInterface != null) {
            try {
                wellbeingInterface.addPackagePeriod(getPackageName(), periodInfo, -1);
                List<RawPeriodInfo> periodList = Arrays.asList(wellbeingInterface.getPackageRawPeriod(getPackageName(), -1));
                Collections.sort(periodList, new RawPeriodInfo.IdComparator());
                getPeriodList().postValue(periodList);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public boolean isSupported() {
        return true;
    }

    /**
     * This store shows no hint.
     */
    @Override
    public String getHint() {
        return null;
    }
}
