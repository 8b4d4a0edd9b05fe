package com.meizu.flyme.policy.sdk;

import java.util.Map;

/** Notifications of each package over the whole range. */
public interface PackageNotificationCountQuery extends StatsQuery {
    Map<String, Integer> getPackageNotificationCounts();
}
