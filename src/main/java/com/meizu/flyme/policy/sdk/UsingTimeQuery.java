package com.meizu.flyme.policy.sdk;

/** Phone using time (ms) per bucket. */
public interface UsingTimeQuery extends StatsQuery {
    long[] getUsingTimes();
}
