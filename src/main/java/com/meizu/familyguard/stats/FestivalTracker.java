package com.meizu.familyguard.stats;

import com.meizu.flyme.policy.sdk.Analytics;

/** Opens and closes of the festival dialog and floating card, recorded through Analytics. */
public final class FestivalTracker {
    private FestivalTracker() {
    }

    public static void trackDialogOpen(long festivalId) {
        Analytics.onEvent("festival_dialog_open", new String[]{"festival"}, festivalId);
    }

    public static void trackDialogClose(long festivalId) {
        Analytics.onEvent("festival_dialog_close", new String[]{"festival"}, festivalId);
    }

    public static void trackFloatingOpen(long festivalId) {
        Analytics.onEvent("festival_floating_open", new String[]{"festival"}, festivalId);
    }

    public static void trackFloatingClose(long festivalId) {
        Analytics.onEvent("festival_floating_close", new String[]{"festival"}, festivalId);
    }
}
