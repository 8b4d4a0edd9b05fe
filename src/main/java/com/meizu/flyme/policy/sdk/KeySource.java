package com.meizu.flyme.policy.sdk;

/**
 * Gives the key of a load when the load runs.
 */
public interface KeySource<K> {
    K get();
}
