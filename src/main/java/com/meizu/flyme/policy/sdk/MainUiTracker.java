package com.meizu.flyme.policy.sdk;

/** Page views and button clicks of the entry screens, recorded through Analytics. */
public final class MainUiTracker {
    private MainUiTracker() {
    }

    public static void trackButtonClick(int button) {
        Analytics.onEvent("init_button_click", new String[]{"button"}, button);
    }

    public static void trackInitPage() {
        Analytics.onEvent("init_page_show", null);
    }

    public static void trackMasterPage() {
        Analytics.onEvent("master_page_show", null);
    }
}
