/*
 * Turns a stored timeline row into the TimelineItem subclass that shows it, choosing by the row's
 * role field, which holds the event type. Guardian-side rows go through createMasterItem and
 * child-side rows through createChildItem, and the two arrays list the types each side covers.
 */
package com.meizu.flyme.policy.sdk;

import com.meizu.familyguard.db.entity.RelationFlags;
import com.meizu.familyguard.push.PushCodeUtils;

/**
 * Makes the timeline item of a stored timeline row by its type. The guardian sees what happened
 * on the child's phone, the child what the guardian set.
 */
public final class TimelineItemFactory {
    public static final int[] MASTER_TYPES = {PushCodeUtils.TYPE_PHONE_INTERCEPT, PushCodeUtils.TYPE_SMS_INTERCEPT,
            PushCodeUtils.TYPE_GEOFENCE_IN, PushCodeUtils.TYPE_GEOFENCE_OUT, PushCodeUtils.TYPE_QUIT_REQUEST};
    public static final int[] CHILD_TYPES = {PushCodeUtils.TYPE_LIMIT, PushCodeUtils.TYPE_PERIOD_LIMIT};

    private TimelineItemFactory() {
    }

    /**
     * Any role other than phone, SMS or quit request falls to GeoFenceTimelineItem, so an unlisted
     * type is shown as a geofence event, not rejected.
     */
    public static TimelineItem createMasterItem(TimelineContext context, RelationFlags data) {
        switch (data.role) {
            case PushCodeUtils.TYPE_PHONE_INTERCEPT:
                return new PhoneInterceptTimelineItem(context, data);
            case PushCodeUtils.TYPE_SMS_INTERCEPT:
                return new SmsInterceptTimelineItem(context, data);
            case PushCodeUtils.TYPE_QUIT_REQUEST:
                return new QuitRequestTimelineItem(context, data);
            default:
                return new GeoFenceTimelineItem(context, data);
        }
    }

    /**
     * Only TYPE_PERIOD_LIMIT picks the period item; every other role, listed or not, becomes a
     * LimitTimelineItem.
     */
    public static TimelineItem createChildItem(TimelineContext context, RelationFlags data) {
        return data.role == PushCodeUtils.TYPE_PERIOD_LIMIT ? new PeriodLimitTimelineItem(context, data)
                : new LimitTimelineItem(context, data);
    }
}
