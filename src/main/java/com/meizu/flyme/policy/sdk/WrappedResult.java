package com.meizu.flyme.policy.sdk;

/**
 * A loaded value carried in a wrapper; listeners hand on the inner value.
 */
public class WrappedResult {
    public Object value;
}
