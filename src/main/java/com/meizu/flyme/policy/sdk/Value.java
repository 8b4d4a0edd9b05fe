package com.meizu.flyme.policy.sdk;

/**
 * Target of a Request: shows loading until the loaded value is set.
 */
public interface Value<V> {
    void showLoading();

    void setValue(V value);
}
