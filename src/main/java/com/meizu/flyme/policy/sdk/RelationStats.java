/*
 * Sends analytics events for relation invites, updates and deletes through static helpers. Each
 * helper passes an event name, an array of keys and values in the same order.
 */
package com.meizu.flyme.policy.sdk;

/**
 * Relation invites, updates and deletes, recorded through Analytics. Phone numbers are not
 * recorded, only whether they were given.
 */
public final class RelationStats {
    /**
     * Private constructor; only the static helpers are used.
     */
    private RelationStats() {
    }

    public static void reportInvite(int inviteType, String masterPhone, String salvePhone, Object salveId,
                                    int subType, int role, int result) {
        // Phone numbers are reduced to booleans saying whether each was non-null, while salveId is
        // passed as it is.
        Analytics.onEvent("relation_invite",
                new String[]{"type", "master_phone", "salve_phone", "salve", "sub_type", "role", "result"},
                inviteType, masterPhone != null, salvePhone != null, salveId, subType, role, result);
    }

    public static void reportUpdate(long relationId, int result) {
        Analytics.onEvent("relation_update", new String[]{"id", "result"}, relationId, result);
    }

    public static void reportDelete(long relationId, int from, int role, int result) {
        Analytics.onEvent("relation_delete", new String[]{"id", "from", "role", "result"},
                relationId, from, role, result);
    }
}
