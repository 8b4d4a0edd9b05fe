/*
 * A statistics query that reports how many notifications fell into each time bucket.
 */
package com.meizu.flyme.policy.sdk;

/** Notifications per bucket. */
public interface NotificationTimesQuery extends StatsQuery {
    int[] getNotificationTimes();
}
