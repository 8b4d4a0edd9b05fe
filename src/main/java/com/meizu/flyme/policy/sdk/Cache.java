package com.meizu.flyme.policy.sdk;

/**
 * A cache of loaded values, consulted by a Request before it loads.
 */
public interface Cache<K, V> {
    V get(K key);

    V put(K key, V value);
}
