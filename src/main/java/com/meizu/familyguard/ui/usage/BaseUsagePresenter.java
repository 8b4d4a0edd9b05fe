package com.meizu.familyguard.ui.usage;

import android.content.Context;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.b0;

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

/**
 * Shared state for usage screens. Each kind of data has one field, created once, which subclasses
 * fill and the getters hand out. Every call returns the same object, so an observer attached once
 * keeps seeing later updates.
 */
public abstract class BaseUsagePresenter extends BaseLimitRepository implements UsageDataSource {
    protected b0<DataToken> tokenLiveData = new b0<>();
    protected b0<UsingTimeStats[]> usingTimeStats = new b0<>();
    protected b0<NotificationTimesStats[]> notificationTimesStats = new b0<>();
    protected b0<PickupTimesStats[]> pickupTimesStats = new b0<>();
    protected b0<PackageUsingTimeStats[]> packageUsingTimeStats = new b0<>();
    protected b0<PackageNotificationTimesStats[]> packageNotificationTimesStats = new b0<>();
    protected b0<CategoryUsingTimeStats[]> categoryUsingTimeStats = new b0<>();
    protected b0<PackageLimitInfo[]> packageLimitInfos = new b0<>();
    protected b0<CategoryLimitInfo[]> categoryLimitInfos = new b0<>();

    protected b0<List<PackageUtils.AppInfo>> appInfos = new b0<>();
    protected b0<List<Category>> categories = new b0<>();

    protected b0<List<AppUsageLimitData>> appUsageLimitData = new b0<>();
    protected b0<List<CategoryUsageLimitData>> categoryUsageLimitData = new b0<>();

    /**
     * The source goes straight to BaseLimitRepository. Subclasses may narrow it to a more specific
     * type.
     */
    public BaseUsagePresenter(LimitSource source) {
        super(source);
    }

    /**
     * Returns the same categoryUsageLimitData field whatever context is passed.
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
}
