package com.meizu.flyme.policy.sdk;

/** Page views of the new-feature and child main screens, recorded through Analytics. */
public final class FragmentTracker {
    private FragmentTracker() {
    }

    public static void reportNewFeature() {
        Analytics.onEvent("new_feature_show", null);
    }

    public static void reportSalveMain() {
        Analytics.onEvent("salve_main_show", null);
    }
}
