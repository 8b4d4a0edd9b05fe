/*
 * Abstract base that owns the LiveData channels the usage screens observe. Subclasses post results
 * into the protected MutableLiveData fields. Callers read them back through getters typed as
 * LiveData, so only subclasses can write. The LimitSource is handed to BaseLimitRepository, whose
 * connection state drives the loading flag. Each getter returns the same field instance on every
 * call, so all observers share one stream.
 */
package com.meizu.familyguard.ui.usage;

import android.content.Context;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Transformations;

import com.meizu.digitalwellbeing.server.data.Category;
import com.meizu.digitalwellbeing.server.data.CategoryLimitInfo;
import com.meizu.digitalwellbeing.server.data.CategoryUsingTimeStats;
import com.meizu.digitalwellbeing.server.data.DataToken;
import com.meizu.digitalwellbeing.server.data.NotificationTimesStats;
import com.meizu.digitalwellbeing.server.data.PackageLimitInfo;
import com.meizu.digitalwellbeing.server.data.PackageNotificationTimesStats;
import com.meizu.digitalwellbeing.server.data.PackageUsingTimeStats;
import com.meizu.digitalwellbeing.server.data.PickupTimesStats;
import com.meizu.digitalwellbeing.server.data.UsingTimeStats;
import com.meizu.digitalwellbeing.utils.PackageUtils;
import com.meizu.flyme.policy.sdk.BaseLimitRepository;
import com.meizu.flyme.policy.sdk.LimitSource;

import java.util.List;

public abstract class BaseUsagePresenter extends BaseLimitRepository implements UsageDataSource {
    /**
     * Like the other MutableLiveData fields, it starts with no value, so observers receive nothing
     * until a subclass posts.
     */
    protected MutableLiveData<DataToken> tokenLiveData = new MutableLiveData<>();
    protected MutableLiveData<UsingTimeStats[]> usingTimeStats = new MutableLiveData<>();
    protected MutableLiveData<NotificationTimesStats[]> notificationTimesStats = new MutableLiveData<>();
    protected MutableLiveData<PickupTimesStats[]> pickupTimesStats = new MutableLiveData<>();
    protected MutableLiveData<PackageUsingTimeStats[]> packageUsingTimeStats = new MutableLiveData<>();
    protected MutableLiveData<PackageNotificationTimesStats[]> packageNotificationTimesStats = new MutableLiveData<>();
    protected MutableLiveData<CategoryUsingTimeStats[]> categoryUsingTimeStats = new MutableLiveData<>();
    protected MutableLiveData<PackageLimitInfo[]> packageLimitInfos = new MutableLiveData<>();
    protected MutableLiveData<CategoryLimitInfo[]> categoryLimitInfos = new MutableLiveData<>();

    protected MutableLiveData<List<PackageUtils.AppInfo>> appInfos = new MutableLiveData<>();
    protected MutableLiveData<List<Category>> categories = new MutableLiveData<>();

    /**
     * Combined per-package rows. ChildUsagePresenter posts a rebuilt list here each time any of
     * its cached sources changes.
     */
    protected MutableLiveData<List<AppUsageLimitData>> appUsageLimitData = new MutableLiveData<>();
    protected MutableLiveData<List<CategoryUsageLimitData>> categoryUsageLimitData = new MutableLiveData<>();

    public BaseUsagePresenter(LimitSource source) {
        super(source);
    }

    /**
     * The Context is not consulted, so the result is the same for any context.
     */
    public LiveData<List<CategoryUsageLimitData>> getCategoryUsageLimitData(Context context) {
        return categoryUsageLimitData;
    }

    public LiveData<NotificationTimesStats[]> getNotificationTimesStats() {
        return notificationTimesStats;
    }

    public LiveData<PackageNotificationTimesStats[]> getPackageNotificationTimesStats() {
        return packageNotificationTimesStats;
    }

    public LiveData<PickupTimesStats[]> getPickupTimesStats() {
        return pickupTimesStats;
    }

    public LiveData<DataToken> getToken() {
        return tokenLiveData;
    }

    public LiveData<UsingTimeStats[]> getUsingTimeStats() {
        return usingTimeStats;
    }

    public LiveData<List<AppUsageLimitData>> getAppUsageLimitData(Context context) {
        return appUsageLimitData;
    }

    /** True until the source is connected (the service bound, or the caches opened). */
    public LiveData<Boolean> getLoadingState() {
        // A null connection state counts as still loading. A new mapped LiveData is created on
        // each call, so callers must keep the one they observe.
        return Transformations.map(getConnectionState(), connected -> connected == null || !connected);
    }
}
