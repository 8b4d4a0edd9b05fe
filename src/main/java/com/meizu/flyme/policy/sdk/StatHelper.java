package com.meizu.flyme.policy.sdk;

/**
 * Login screen views and login/modify results, recorded through Analytics. Phone numbers are not
 * recorded, only whether they were given.
 */
public final class StatHelper {
    private StatHelper() {
    }

    public static void reportShow(int mode) {
        Analytics.onEvent("login_show", new String[]{"mode"}, mode);
    }

    public static void reportResult(int mode, int result, String phone, String newPhone) {
        Analytics.onEvent("login_result", new String[]{"mode", "result", "phone", "new_phone"},
                mode, result, phone != null && !phone.isEmpty(), newPhone != null && !newPhone.isEmpty());
    }
}
