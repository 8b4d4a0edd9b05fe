package com.meizu.flyme.policy.sdk;

/** Pickups (screen turned on) per bucket. */
public interface PickupTimesQuery extends StatsQuery {
    int[] getPickupTimes();
}
