/*
 * One timeline entry for a safe-zone event. Its description depends on whether role is
 * PushCodeUtils.TYPE_GEOFENCE_IN, its subtitle is the guarded side's name, tapping the entry opens
 * the location screen, and its single action asks for confirmation.
 */
package com.meizu.flyme.policy.sdk;

import com.meizu.familyguard.db.entity.RelationFlags;
import com.meizu.familyguard.push.PushCodeUtils;
import com.meizu.familyguard.ui.base.BaseActivity;
import com.meizu.familyguard.ui.common.RelationUtils;
import com.meizu.familyguard.ui.timeline.TimelineActionItem;
import com.meizu.familyguard.ui.timeline.TimelineOperations;
import com.meizu.sceneinfo.R;

/**
 * The guarded phone entered or left a safe zone (timeline types 93/94); its action opens the
 * location screen.
 */
public class GeoFenceTimelineItem extends TimelineItem {
    private final TimelineActionItem[] items = new TimelineActionItem[1];

    public GeoFenceTimelineItem(TimelineContext timelineContext, RelationFlags data) {
        super(timelineContext, data);
        items[0] = new TimelineActionItem();
        // This is the only action, and getActionItems returns this same array on each call.
        items[0].titleRes = R.string.fg_timeline_anti_change_time_usage;
    }

    @Override
    public boolean isSameContent(TimelineItem other) {
        // Only role is compared, so two entries with the same role count as the same content.
        return getData().role == other.getData().role;
    }

    @Override
    public TimelineActionItem[] getActionItems() {
        return items;
    }

    @Override
    public void onActionClick(int actionCode) {
        // The action code is not checked, so any action asks for confirmation.
        requestConfirm();
    }

    @Override
    public void onItemClick(BaseActivity activity) {
        TimelineOperations.openLocation(activity, getRelationUser(), getId(), 3);
    }

    @Override
    public CharSequence getDescription() {
        // Any role other than TYPE_GEOFENCE_IN reads as leaving the zone.
        return getContext().getString(getData().role == PushCodeUtils.TYPE_GEOFENCE_IN
                ? R.string.fg_location_geofence_enter : R.string.fg_location_geofence_exit);
    }

    @Override
    public CharSequence getSubtitle() {
        return RelationUtils.getSlaveName(getRelationUser());
    }

    @Override
    public int getIconRes() {
        return R.drawable.fg_timeline_phone;
    }
}
