package com.meizu.flyme.policy.sdk;

/**
 * A callback taking one value (used for activity lifecycle events).
 */
public interface Action<T> {
    void invoke(T value);
}
