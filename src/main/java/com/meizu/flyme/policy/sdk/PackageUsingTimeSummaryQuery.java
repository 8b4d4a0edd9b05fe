package com.meizu.flyme.policy.sdk;

import java.util.Map;

/** Using time (ms) of each package over the whole range. */
public interface PackageUsingTimeSummaryQuery extends StatsQuery {
    Map<String, Long> getPackageUsingTimeSummary();
}
