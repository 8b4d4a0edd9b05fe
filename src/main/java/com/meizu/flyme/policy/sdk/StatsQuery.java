package com.meizu.flyme.policy.sdk;

/** Usage statistics of one range; the update time is when they were read. */
public interface StatsQuery {
    long getUpdateTime();
}
