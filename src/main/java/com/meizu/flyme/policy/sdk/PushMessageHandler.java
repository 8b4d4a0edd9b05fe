package com.meizu.flyme.policy.sdk;

import com.meizu.familyguard.db.FamilyGuardDatabase;
import com.meizu.familyguard.db.entity.RelationUser;
import com.meizu.familyguard.push.PushContentEntity;

/**
 * Handles push messages of some types; the message is the JSON of a PushContentEntity.
 */
public interface PushMessageHandler {

    void handlePush(int type, String message);

    /** The stored relation the message is about, or null. */
    default RelationUser findRelationUser(PushContentEntity entity) {
        return FamilyGuardDatabase.getInstance().getRelationDao().getRelationUser(entity.relationId);
    }
}
