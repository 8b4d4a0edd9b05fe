package com.meizu.flyme.policy.sdk;

/** Button clicks of the unconfirmed-relation screen, recorded through Analytics. */
public final class ClickStats {
    private ClickStats() {
    }

    public static void reportButtonClick(int button) {
        Analytics.onEvent("unconfirmed_button_click", new String[]{"button"}, button);
    }
}
