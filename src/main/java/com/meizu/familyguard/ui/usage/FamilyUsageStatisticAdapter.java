/*
 * Base for a family member's usage screens. It replaces the icon and label loaders with remote
 * ones tied to the relation id, and limits the list to usage sections. Because of that, its
 * notification and pickup factories return null and it ignores their loaded stats.
 */
package com.meizu.familyguard.ui.usage;

import android.content.Context;
import android.view.View;

import com.meizu.digitalwellbeing.server.data.NotificationTimesStats;
import com.meizu.digitalwellbeing.server.data.PackageNotificationTimesStats;
import com.meizu.digitalwellbeing.server.data.PickupTimesStats;
import com.meizu.familyguard.ui.widget.historgram.BaseHistogramView;
import com.meizu.flyme.policy.sdk.DrawableCache;
import com.meizu.flyme.policy.sdk.LabelCache;
import com.meizu.flyme.policy.sdk.RemoteIconRequest;
import com.meizu.flyme.policy.sdk.RemoteLabelRequest;

public abstract class FamilyUsageStatisticAdapter extends BaseUsageStatisticsAdapter {

    private long relationId;

    public FamilyUsageStatisticAdapter(Context context, long relationId) {
        super(context);
        this.relationId = relationId;
        // Runs after super(context) has returned, so the requests assigned here are the ones this
        // adapter keeps.
        initLoaders(context, relationId);
    }

    private void initLoaders(Context context, long relationId) {
        // The child's apps are not installed here: icons and labels come from its synced app list.
        iconRequest = new RemoteIconRequest(new DrawableCache(), relationId);
        textRequest = new RemoteLabelRequest(new LabelCache());
        // Loaded values reach the rows through this adapter, as for the base requests.
        iconRequest.setListener(this);
        textRequest.setListener(this);
    }

    @Override
    protected int getItemCount2() {
        // Only the usage sections: header, usage chart, categories and apps.
        return layoutAppUsage(layoutCategoryUsage(2));
    }

    @Override
    protected BaseHistogramView createNotificationHistogram(Context context) {
        // No notification chart on family screens. The matching holder factory below also returns
        // null.
        return null;
    }

    @Override
    protected NotificationHistogramViewHolder createNotificationHolder(View view) {
        return null;
    }

    @Override
    protected BaseHistogramView createPickupHistogram(Context context) {
        return null;
    }

    @Override
    protected PickupHistogramViewHolder createPickupHolder(View view) {
        return null;
    }

    /**
     * Empty on purpose: the sections these stats would fill are not in the list.
     */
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
