/*
 * Each method sends one named event to Analytics.onEvent, with an array of parameter names
 * followed by the values in the same order. A name added or removed must be matched by its value,
 * or the names and values shift.
 */
package com.meizu.flyme.policy.sdk;

/**
 * Settings, timeline and relation events, recorded through Analytics. Phone numbers, addresses
 * and IMSIs are not recorded, only whether they were given.
 */
public final class StatsReporter {
    private StatsReporter() {
    }

    public static void reportAccountUpdate(String phone) {
        // Recorded as true for any non-null phone, including an empty string.
        Analytics.onEvent("account_update", new String[]{"phone"}, phone != null);
    }

    public static void reportLogoutDialog(int from, int relationCount) {
        Analytics.onEvent("logout_dialog", new String[]{"from", "relations"}, from, relationCount);
    }

    public static void reportTimelineOpen(int role) {
        Analytics.onEvent("timeline_open", new String[]{"role"}, role);
    }

    public static void reportOperation(int from, long imsi, int operation) {
        // Only from and operation are passed on, and the imsi argument is not.
        Analytics.onEvent("timeline_operation", new String[]{"from", "operation"}, from, operation);
    }

    public static void reportSendOperation(int from, long imsi, int operation) {
        Analytics.onEvent("timeline_send_operation", new String[]{"from", "operation"}, from, operation);
    }

    /**
     * The imsi and address arguments are dropped, and only the operation and whether it was
     * confirmed are recorded.
     */
    public static void reportAlertBlacklist(int operation, long imsi, int confirmed, String address) {
        Analytics.onEvent("timeline_blacklist_alert", new String[]{"operation", "confirmed"}, operation, confirmed);
    }

    public static void reportBlacklist(int operation, long imsi, int confirmed, String address) {
        Analytics.onEvent("timeline_blacklist", new String[]{"operation", "confirmed"}, operation, confirmed);
    }

    public static void reportRelationDelete(long relationId, int from, int role, int result) {
        // The relation id is recorded under the key "id".
        Analytics.onEvent("relation_delete", new String[]{"id", "from", "role", "result"},
                relationId, from, role, result);
    }
}
