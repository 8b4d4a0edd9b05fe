/*
 * Holds a visible and an enabled flag set at construction; only enabled can be read.
 */
package com.meizu.flyme.policy.sdk;

final class FlagPair {
    private boolean visible = false;
    private boolean enabled = false;

    public FlagPair(boolean isVisiable, boolean isEnabled) {
        this.visible = isVisiable;
        this.enabled = isEnabled;
    }

    public final boolean getEnabled() {
        return enabled;
    }
}
