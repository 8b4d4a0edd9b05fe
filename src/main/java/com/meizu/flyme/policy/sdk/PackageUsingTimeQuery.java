package com.meizu.flyme.policy.sdk;

import java.util.Map;

/** Using time (ms) per bucket of each package. */
public interface PackageUsingTimeQuery extends StatsQuery {
    Map<String, long[]> getPackageUsingTimes();
}
