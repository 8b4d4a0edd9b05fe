package com.meizu.flyme.policy.sdk;

import com.meizu.familyguard.db.entity.RelationUser;

/**
 * What a timeline item needs from the screen showing it: the relation it belongs to, and a way to
 * hand a chosen item back to the screen.
 */
public interface TimelineContext {

    RelationUser getRelationUser();

    void select(TimelineItem item);
}
