/*
 * Static recorders that turn limit saves, the usage-permission prompt and detail clicks into named
 * Analytics events, each passing a key array whose order matches the values that follow it.
 */
package com.meizu.flyme.policy.sdk;

/** Limit settings and the usage-permission prompt, recorded through Analytics. */
public final class LimitStatsReporter {
    /**
     * Private constructor keeps the class static-only.
     */
    private LimitStatsReporter() {
    }

    /** An app limit was saved. */
    public static void report(boolean enable, long workdayLimit, long offDayLimit, String packageName,
                              boolean notifyOnly, int limitType) {
        // Keys pair with values by position, so reordering one list without the other mislabels
        // fields; LimitSyncHelper passes limitType -1 for this phone's own limits.
        Analytics.onEvent("package_limit_save",
                new String[]{"enable", "workday", "offday", "package", "notify_only", "type"},
                enable, workdayLimit, offDayLimit, packageName, notifyOnly, limitType);
    }

    /** A category limit was saved. */
    public static void reportLimit(boolean enable, long workdayLimit, long offDayLimit, long categoryId,
                                   boolean notifyOnly, int status) {
        Analytics.onEvent("category_limit_save",
                new String[]{"enable", "workday", "offday", "category", "notify_only", "status"},
                enable, workdayLimit, offDayLimit, categoryId, notifyOnly, status);
    }

    public static void reportPermissionDialogShow() {
        // This event carries no keys or values.
        Analytics.onEvent("usage_permission_dialog_show", null);
    }

    public static void reportPermissionState(boolean granted) {
        // The grant result is the only field.
        Analytics.onEvent("usage_permission_state", new String[]{"granted"}, granted);
    }

    public static void reportUsageDetailClick() {
        Analytics.onEvent("usage_detail_click", null);
    }
}
