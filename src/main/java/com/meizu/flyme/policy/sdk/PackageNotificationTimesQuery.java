package com.meizu.flyme.policy.sdk;

import java.util.Map;

/** Notifications per bucket of each package. */
public interface PackageNotificationTimesQuery extends StatsQuery {
    Map<String, int[]> getPackageNotificationTimes();
}
