package com.meizu.familyguard.ui.usage;

import android.content.Context;
import android.view.View;

import com.meizu.digitalwellbeing.server.data.NotificationTimesStats;
import com.meizu.digitalwellbeing.server.data.PackageNotificationTimesStats;
import com.meizu.digitalwellbeing.server.data.PickupTimesStats;
import com.meizu.familyguard.ui.widget.historgram.HistogramView2;
import com.meizu.flyme.policy.sdk.DrawableCache;
import com.meizu.flyme.policy.sdk.NotificationStatsLoader;
import com.meizu.flyme.policy.sdk.PickupDataSource;
import com.meizu.flyme.policy.sdk.PickupStatsLoader;

/**
 * Base for family usage screens. Only usage data is shown, so the notification and pickup charts
 * and holders are null and their load callbacks do nothing.
 */
public abstract class FamilyUsageStatisticAdapter extends BaseUsageStatisticsAdapter {

    private long relationId;

    public FamilyUsageStatisticAdapter(Context context, long relationId) {
        super(context);
        this.relationId = relationId;
        initLoaders(context, relationId);
    }

    private void initLoaders(Context context, long relationId) {
        // Notification stats are scoped to relationId. The pickup loader is not given it.
        notificationLoader = new NotificationStatsLoader(new DrawableCache(), relationId);
        pickupLoader = new PickupStatsLoader(new PickupDataSource());
        // Registering makes this adapter receive the load callbacks overridden below.
        notificationLoader.register(this);
        pickupLoader.register(this);
    }

    @Override
    protected int getItemCount2() {
        // The item count comes from slot 2 only.
        return getSlotItemCount(getSlotCount(2));
    }

    @Override
    protected HistogramView2 createNotificationHistogram(Context context) {
        return null;
    }

    @Override
    protected NotificationHistogramViewHolder createNotificationHolder(View view) {
        return null;
    }

    @Override
    protected HistogramView2 createPickupHistogram(Context context) {
        return null;
    }

    @Override
    protected PickupHistogramViewHolder createPickupHolder(View view) {
        return null;
    }

    @Override
    public void onPackageStatsLoaded(PackageNotificationTimesStats[] packageStats) {
    }

    @Override
    public void onNotificationStatsLoaded(NotificationTimesStats[] stats) {
    }

    @Override
    public void onPickupStatsLoaded(PickupTimesStats[] stats) {
    }

}
