/*
 * A condition whose isEnabled always returns the boolean fixed at construction.
 */
package com.meizu.flyme.policy.sdk;

public final class ConstantCondition extends ConditionBase {
    private boolean value;

    public ConstantCondition(boolean value) {
        this.value = value;
    }

    @Override
    protected final boolean isEnabled() {
        return this.value;
    }
}
