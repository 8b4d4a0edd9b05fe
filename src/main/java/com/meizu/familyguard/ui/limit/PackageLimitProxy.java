/*
 * Shared base for the per-app limit stores: it holds the package name and the LiveData fields that
 * the UI observes and that subclasses fill from their data source. The constructor seeds every
 * field with a default so observers and save have values before load finishes. Subclasses supply
 * load, save and the period operations.
 */
package com.meizu.familyguard.ui.limit;

import androidx.lifecycle.MutableLiveData;

import com.meizu.digitalwellbeing.server.data.RawPeriodInfo;
import com.meizu.familyguard.MockFlags;
import com.meizu.flyme.policy.sdk.AppLog;
import com.meizu.flyme.policy.sdk.BaseLimitRepository;
import com.meizu.flyme.policy.sdk.LimitSource;

import java.util.List;

public abstract class PackageLimitProxy extends BaseLimitRepository implements PackageLimitStore {
    private static final String TAG = "PackageLimitProxy";
    private static final boolean debugEnabled =  AppLog.isLoggable(TAG, AppLog.DEBUG);

    /**
     * Default limits in milliseconds: 30*60*1000 = 1,800,000 (30 minutes) and 60*60*1000 =
     * 3,600,000 (60 minutes), or 3 and 6 minutes when the mock flag is set.
     */
    private static final long defaultMinLimit = MockFlags.mockUsLimitTime ? 3 * 60 * 1000 : 30 * 60 * 1000;
    private static final long defaultMaxLimit = MockFlags.mockUsLimitTime ? 6 * 60 * 1000 : 60 * 60 * 1000;

    /**
     * Holds the workday limit in milliseconds; save reads it as the daily limit.
     */
    private MutableLiveData<Long> minLimitTime = new MutableLiveData<>();
    /**
     * Holds the off-day limit in milliseconds; save reads it as the weekend limit.
     */
    private MutableLiveData<Long> maxLimitTime = new MutableLiveData<>();
    private MutableLiveData<Boolean> dailyLimitEnabled = new MutableLiveData<>();
    private MutableLiveData<Boolean> periodEnabled = new MutableLiveData<>();
    private MutableLiveData<Boolean> weekendLimitEnabled = new MutableLiveData<>();
    /**
     * Starts true, so the controls are usable until load posts the real state.
     */
    private MutableLiveData<Boolean> limitable = new MutableLiveData<>();
    private MutableLiveData<Boolean> deletable = new MutableLiveData<>();
    private MutableLiveData<String> statusMessage = new MutableLiveData<>();

    private MutableLiveData<Integer> limitType = new MutableLiveData<>();
    private MutableLiveData<Boolean> loading = new MutableLiveData<>();
    /**
     * Starts null until a load or period change posts the list sorted by id.
     */
    private MutableLiveData<List<RawPeriodInfo>> periodList = new MutableLiveData<>();

    private String packageName;

    /**
     * setValue is used here, so LiveData requires the object to be constructed on the main thread.
     */
    public PackageLimitProxy(String packageName, LimitSource source) {
        super(source);
        this.packageName = packageName;
        minLimitTime.setValue(defaultMinLimit);
        maxLimitTime.setValue(defaultMaxLimit);
        dailyLimitEnabled.setValue(false);
        periodEnabled.setValue(false);
        weekendLimitEnabled.setValue(false);
        this.limitable.setValue(true);
        this.deletable.setValue(false);
        this.statusMessage.setValue(null);
        this.loading.setValue(false);
        this.periodList.setValue(null);
    }

    @Override
    public abstract void load();

    @Override
    public abstract void save();

    @Override
    public MutableLiveData<Boolean> getDailyLimitEnabled() {
        return dailyLimitEnabled;
    }

    @Override
    public MutableLiveData<Boolean> getWeekendLimitEnabled() {
        return weekendLimitEnabled;
    }

    @Override
    public MutableLiveData<List<RawPeriodInfo>> getPeriodList() {
        return periodList;
    }

    public MutableLiveData<Integer> getLimitType() {
        return limitType;
    }

    @Override
    public MutableLiveData<Boolean> getLimitable() {
        return limitable;
    }

    @Override
    public MutableLiveData<String> getStatusMessage() {
        return statusMessage;
    }

    @Override
    public MutableLiveData<Boolean> getLoading() {
        return loading;
    }

    @Override
    public MutableLiveData<Boolean> getPeriodEnabled() {
        return periodEnabled;
    }

    @Override
    public MutableLiveData<Long> getMinLimitTime() {
        return minLimitTime;
    }

    public String getPackageName() {
        return packageName;
    }

    @Override
    public MutableLiveData<Boolean> getDeletable() {
        return deletable;
    }

    @Override
    public MutableLiveData<Long> getMaxLimitTime() {
        return maxLimitTime;
    }

}
