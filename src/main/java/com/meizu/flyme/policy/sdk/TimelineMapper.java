/*
 * Aliases over TimelineItemFactory: the timeline filter and toTimelineItem are the guardian
 * (master) side, the relation filter and toRelationItem the child side, so a change to the
 * factory's arrays or switches reaches both names at once.
 */
package com.meizu.flyme.policy.sdk;

import com.meizu.familyguard.db.entity.RelationFlags;

/**
 * The guardian's card (timeline rows) and the child's home (relation rows) over TimelineItemFactory.
 */
public final class TimelineMapper {
    public static final int[] TIMELINE_FILTER = TimelineItemFactory.MASTER_TYPES;
    public static final int[] RELATION_FILTER = TimelineItemFactory.CHILD_TYPES;

    private TimelineMapper() {
    }

    public static TimelineItem toTimelineItem(TimelineContext context, RelationFlags data) {
        return TimelineItemFactory.createMasterItem(context, data);
    }

    public static TimelineItem toRelationItem(TimelineContext context, RelationFlags data) {
        return TimelineItemFactory.createChildItem(context, data);
    }
}
