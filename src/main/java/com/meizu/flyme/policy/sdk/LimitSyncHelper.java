package com.meizu.flyme.policy.sdk;

/**
 * A limit of this phone was saved to the wellbeing service: records it like a limit set for a
 * child (LimitStatsReporter), with limit type -1 for "own phone".
 */
public final class LimitSyncHelper {
    private LimitSyncHelper() {
    }

    public static void syncLimit(boolean enable, long workdayLimit, long offDayLimit, String packageName, boolean notifyOnly) {
        LimitStatsReporter.report(enable, workdayLimit, offDayLimit, packageName, notifyOnly, -1);
    }

    public static void syncCategoryLimit(boolean enable, long workdayLimit, long offDayLimit, long categoryId, boolean notifyOnly) {
        LimitStatsReporter.reportLimit(enable, workdayLimit, offDayLimit, categoryId, notifyOnly, -1);
    }
}
