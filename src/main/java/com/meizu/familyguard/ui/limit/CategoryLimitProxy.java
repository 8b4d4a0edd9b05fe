/*
 * Holds the editable state of one category's limit as a set of LiveData holders that a subclass
 * fills from its data source and a screen observes. The constructor seeds most holders with a
 * default, so observers see values before any load. The getters then hand out those same holders
 * under the names of the CategoryLimitRemote and store interfaces. Several of these names differ
 * from the field they return; for example, getMinLimitTime returns the workday holder.
 */
package com.meizu.familyguard.ui.limit;

import androidx.lifecycle.MutableLiveData;

import com.meizu.digitalwellbeing.server.data.Category;
import com.meizu.digitalwellbeing.server.data.RawPeriodInfo;
import com.meizu.familyguard.MockFlags;
import com.meizu.flyme.policy.sdk.AppLog;
import com.meizu.flyme.policy.sdk.BaseLimitRepository;
import com.meizu.flyme.policy.sdk.LimitSource;

import java.util.List;

public abstract class CategoryLimitProxy extends BaseLimitRepository implements CategoryLimitRemote{
    private static final boolean DEBUG = AppLog.isLoggable("CategoryLimitProxy", AppLog.debugEnabled);

    /**
     * Default workday limit: 60 * 60 * 1_000 = 3,600,000, or 360,000 when
     * MockFlags.mockUsLimitTime is set; the constructor seeds it into workdayLimitLive.
     */
    private final static long NOTIFY_INTERVAL = MockFlags.mockUsLimitTime ? 6 * 60 * 1_000 : 60 * 60 * 1_000;
    /**
     * Default off-day limit, twice the workday one: 7,200,000, or 720,000 under the mock flag.
     */
    private final static long LIMIT_INTERVAL = MockFlags.mockUsLimitTime ? 12 * 60 * 1_000 : 120 * 60 * 1_000;
    private MutableLiveData<Long> workdayLimitLive = new MutableLiveData<>();
    private MutableLiveData<Long> offDayLimitLive = new MutableLiveData<>();
    private MutableLiveData<Boolean> enabledLive = new MutableLiveData<>();
    private MutableLiveData<Boolean> periodEnabledLive = new MutableLiveData<>();
    private MutableLiveData<List<RawPeriodInfo>> rawPeriodsLive = new MutableLiveData<>();
    private MutableLiveData<Boolean> notifyOnlyLive = new MutableLiveData<>();
    private MutableLiveData<Category> categoryLive = new MutableLiveData<>();
    private MutableLiveData<Boolean> enabled = new MutableLiveData<>();
    private MutableLiveData<Boolean> remindOnlyLive = new MutableLiveData<>();
    private MutableLiveData<String> descriptionLive = new MutableLiveData<>();
    private MutableLiveData<Boolean> ready = new MutableLiveData<>();
    private MutableLiveData<Integer> statusLive = new MutableLiveData<>();
    private MutableLiveData<Integer> typeLive = new MutableLiveData<>();

    /**
     * Fixed at construction; the remote subclass keys every service call for this proxy by it.
     */
    private int categoryId;

    public CategoryLimitProxy(int category, LimitSource source) {
        super(source);
        this.categoryId = category;

        // 初始化默认值
        workdayLimitLive.setValue(NOTIFY_INTERVAL);
        offDayLimitLive.setValue(LIMIT_INTERVAL);
        enabledLive.setValue(false);
        periodEnabledLive.setValue(false);
        // A null period list means no periods are loaded yet; categoryLive and statusLive get no
        // seed and stay null until a subclass posts to them.
        rawPeriodsLive.setValue(null);
        notifyOnlyLive.setValue(false);
        ready.setValue(false);
        // 强制可编辑
        enabled.setValue(true);
        remindOnlyLive.setValue(false);
        descriptionLive.setValue(null);
        typeLive.setValue(0);
    }

    @Override
    public MutableLiveData<Boolean> getDailyLimitEnabled() {
        return enabledLive;
    }

    /**
     * The weekend flag lives in the notify-only holder, and the remote subclass reads and writes
     * it through this getter in both save and load.
     */
    @Override
    public MutableLiveData<Boolean> getWeekendLimitEnabled() {
        return notifyOnlyLive;
    }

    @Override
    public MutableLiveData<List<RawPeriodInfo>> getPeriodList() {
        return rawPeriodsLive;
    }

    public int getCategoryId() {
        return categoryId;
    }

    public MutableLiveData<Integer> getTypeLive() {
        return typeLive;
    }

    public MutableLiveData<Integer> getStatusLive() {
        return statusLive;
    }

    @Override
    public MutableLiveData<Boolean> getLimitable() {
        return enabled;
    }

    @Override
    public MutableLiveData<String> getStatusMessage() {
        return descriptionLive;
    }

    @Override
    public MutableLiveData<Boolean> getLoading() {
        return ready;
    }

    @Override
    public MutableLiveData<Boolean> getPeriodEnabled() {
        return periodEnabledLive;
    }

    @Override
    public MutableLiveData<Long> getMinLimitTime() {
        return workdayLimitLive;
    }

    public MutableLiveData<Category> getCategoryLive() {
        return categoryLive;
    }

    /**
     * getDeletable exposes remindOnlyLive, which the remote subclass sets to whether the service
     * reports an admin.
     */
    @Override
    public MutableLiveData<Boolean> getDeletable() {
        return remindOnlyLive;
    }

    @Override
    public MutableLiveData<Long> getMaxLimitTime() {
        return offDayLimitLive;
    }

}
