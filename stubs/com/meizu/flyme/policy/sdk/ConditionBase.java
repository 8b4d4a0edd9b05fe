// Stand-in for the condition base of the third-party SDK whose ConstantCondition was moved into this
// package: a condition answers whether it is enabled.
package com.meizu.flyme.policy.sdk;

public abstract class ConditionBase {
    protected abstract boolean isEnabled();
}
