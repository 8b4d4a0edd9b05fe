/*
 * Reads and writes one category's daily and period limits through the IDigitalWellbeingInterface
 * binder and mirrors the results into the LiveData holders of CategoryLimitProxy. Each operation
 * first obtains the interface through getRemoteInterface and does nothing while the service is
 * disconnected or the binder is missing. load pulls the current admin, the daily limit and the
 * period limit, and creates a default period limit when there is none and no admin; save pushes
 * the holder values back. The add, update and delete period calls each change the period remotely,
 * then fetch, sort and repost the whole list, all through postValue so they can run off the main
 * thread.
 */
package com.meizu.familyguard.ui.limit;

import android.os.IBinder;
import android.os.RemoteException;

import androidx.lifecycle.LiveData;

import com.meizu.digitalwellbeing.server.IDigitalWellbeingInterface;
import com.meizu.digitalwellbeing.server.data.Category;
import com.meizu.digitalwellbeing.server.data.LimitInfo;
import com.meizu.digitalwellbeing.server.data.PeriodLimitInfo;
import com.meizu.digitalwellbeing.server.data.RawPeriodInfo;
import com.meizu.digitalwellbeing.server.data.UsageInterval;
import com.meizu.familyguard.db.FamilyGuardDatabase;
import com.meizu.familyguard.db.entity.RelationUser;
import com.meizu.familyguard.ui.RoleInfo;
import com.meizu.familyguard.ui.common.RelationUtils;
import com.meizu.flyme.policy.sdk.AppContextHolder;
import com.meizu.flyme.policy.sdk.LimitSource;
import com.meizu.flyme.policy.sdk.LimitSyncHelper;
import com.meizu.sceneinfo.R;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * 用于代理分类限制方案的远程接口
 */
public class CategoryRemoteLimitProxy extends CategoryLimitProxy {

    public CategoryRemoteLimitProxy(int category, LimitSource source) {
        super(category, source);
    }

    /**
     * Returns null unless getServiceConnected holds true and the binder LiveData holds an IBinder;
     * a null connection value counts as disconnected.
     */
    private IDigitalWellbeingInterface getRemoteInterface() {
        Boolean ret = getServiceConnected().getValue();
        if (ret == null || !ret) {
            return null;
        }
        LiveData<Object> binderLive = getBinderLive();
        if (binderLive == null) {
            return null;
        }
        Object binder = binderLive.getValue();
        if (binder instanceof IBinder) {
            return IDigitalWellbeingInterface.Stub.asInterface((IBinder) binder);
        }
        return null;
    }

    @Override
    public boolean isSupported() {
        return true;
    }

    private void updateAdminInfo(long currentAdmin){
        // -1 skips the admin lookup; any other value is looked up as a relation user id. The
        // admin's name and role then fill the status message, and getLoading receives whether that
        // admin's type is a child role.
        boolean remindOnly = currentAdmin != -1L;

        if(remindOnly) {
            RelationUser admin = FamilyGuardDatabase.getInstance().getRelationDao().findById(currentAdmin);
            RoleInfo info = RoleInfo.forType(admin.masterRoleType);
            String value = AppContextHolder.getString(R.string.us_admin_info, RelationUtils.getMasterName(admin),
                    AppContextHolder.getString(info.pronounRes[1]));
            getStatusMessage().postValue(value);
            getLoading().postValue(RoleInfo.isChild(admin.type));
        }
        // Posted in both cases, so getDeletable turns false again once the admin id becomes -1.
        getDeletable().postValue(remindOnly);
    }

    @Override
    public String getHint() {
        return null;
    }

    @Override
    public void deletePeriod(long id) {
        IDigitalWellbeingInterface access = getRemoteInterface();

        if (access == null) {
            return;
        }

        try {
            // After the removal the full list is fetched from the service again instead of being
            // edited locally, so the posted list is exactly what the service returned.
            access.removeCategoryPeriod(getCategoryId(), id, -1);
            List<RawPeriodInfo> periodInfos = Arrays.asList(access.getCategoryRawPeriod(getCategoryId(), -1));
            // Arrays.asList gives a fixed-size list that still allows sorting in place, ordered
            // here by IdComparator.
            Collections.sort(periodInfos, new RawPeriodInfo.IdComparator());
            getPeriodList().postValue(periodInfos);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void save() {
        long id = getCategoryId();
        // The holder values are read and unboxed before the connection is checked, so they reflect
        // the screen state at the moment save is called.
        long minutes = getMinLimitTime().getValue();
        long holiday = getMaxLimitTime().getValue();
        boolean valueable = getDailyLimitEnabled().getValue();
        boolean periodEnabled = getPeriodEnabled().getValue();
        boolean weekendEnabled = getWeekendLimitEnabled().getValue();

        IDigitalWellbeingInterface access = getRemoteInterface();
        if (access == null) {
            return;
        }
        try {

            // The daily limit goes to the service first; a RemoteException here skips both the
            // sync helper and the period flag below. Example: minutes 3,600,000, holiday
            // 7,200,000, enabled true and weekend false are sent for type UsageInterval.DAY.
            access.setCategoryLimitTime(UsageInterval.DAY.ordinal(), getCategoryId(), minutes, holiday, valueable, weekendEnabled);
            LimitSyncHelper.syncCategoryLimit(getDailyLimitEnabled().getValue(),
                    getMinLimitTime().getValue(),
                    getMaxLimitTime().getValue(),
                    getCategoryId(),
                    getWeekendLimitEnabled().getValue());
            // The period switch is saved under the category id with the same weekend flag sent
            // above.
            access.setCategoryPeriodLimit(id, periodEnabled, weekendEnabled);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void load() {
        IDigitalWellbeingInterface delegate = getRemoteInterface();
        if (delegate == null) {
            return;
        }

        try {
            // limitable ends true only when the admin id is -1 and, if a daily limit exists, that
            // limit is also active. Example: admin 5 with an active limit gives false; admin -1
            // with no stored limit gives true.
            long adminId = delegate.getCurrentAdmin();
            updateAdminInfo(adminId);

            LimitInfo daily = delegate.getLimitedCategoryInfo(true, getCategoryId());
            PeriodLimitInfo periodDelegate = delegate.getCategoryPeriodLimitInfo(getCategoryId(), adminId);
            boolean limitable = false;
            if (daily != null) {
                getDailyLimitEnabled().postValue(daily.isEnable());
                getWeekendLimitEnabled().postValue(daily.isNotifyOnly());
                getMinLimitTime().postValue(daily.getWorkdayLimit());
                getMaxLimitTime().postValue(daily.getOffDayLimit());
                limitable = daily.isActive() && adminId == -1;
                updateAdminInfo(adminId);
            } else {
                limitable = adminId == -1L;
                updateAdminInfo(adminId);
            }

            // An existing period limit reposts its switch and raw periods. With no period limit
            // and no admin reported by the service, a disabled period limit is created, and adding
            // its default period posts the list. With no period limit while an admin is reported,
            // null is posted.
            if (periodDelegate != null) {
                boolean enabled = periodDelegate.isEnable();
                RawPeriodInfo[] rawPeriodInfos = delegate.getRawPeriod(periodDelegate.getId());
                getPeriodEnabled().postValue(enabled);
                List<RawPeriodInfo> periodInfos = Arrays.asList(rawPeriodInfos);
                getPeriodList().postValue(periodInfos);
            } else if(delegate.getCurrentAdmin() == -1L) {
                periodDelegate = delegate.initCategoryPeriodLimitInfo(getCategoryId(), -1, false);
                getPeriodEnabled().postValue(periodDelegate.isEnable());

                RawPeriodInfo defaultPeriod = RawPeriodInfo.getDefault();
                // The default period must carry the new limit's id before addPeriod sends it to
                // the service.
                defaultPeriod.setLimitId(periodDelegate.getId());
                addPeriod(defaultPeriod);
            } else {
                getPeriodList().postValue(null);
            }
            // Any exception above skips this; the catch below then posts a non-limitable state.
            getLimitable().postValue(limitable);
        } catch (Exception e) {
            e.printStackTrace();
            getPeriodList().postValue(null);
            getLimitable().postValue(false);
        }
    }

    @Override
    public void updatePeriod(RawPeriodInfo periodInfo) {
        IDigitalWellbeingInterface access = getRemoteInterface();
        if (access != null) {
            try {
                access.updateCategoryPeriod(getCategoryId(), periodInfo, -1);
                List<RawPeriodInfo> periodInfos = Arrays.asList(access.getCategoryRawPeriod(getCategoryId(), -1));
                Collections.sort(periodInfos, new RawPeriodInfo.IdComparator());
                getPeriodList().postValue(periodInfos);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void addPeriod(RawPeriodInfo periodInfo) {
        IDigitalWellbeingInterface access = getRemoteInterface();
        if (access != null) {
            try {
                access.addCategoryPeriod(getCategoryId(), periodInfo, -1);
                List<RawPeriodInfo> periodInfos = Arrays.asList(access.getCategoryRawPeriod(getCategoryId(), -1));
                Collections.sort(periodInfos, new RawPeriodInfo.IdComparator());
                getPeriodList().postValue(periodInfos);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void loadCategory(int category) throws RemoteException {
        IDigitalWellbeingInterface delegate = getRemoteInterface();
        if (delegate == null) {
            return;
        }
        // Unlike the other operations, a RemoteException here is not caught and reaches the
        // caller.
        Category info = delegate.getCategory(false, category);
        getCategoryLive().postValue(info);
    }
}
