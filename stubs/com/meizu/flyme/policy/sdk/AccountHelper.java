// Stand-in for the account helper of the privacy-policy SDK (AccountHelper): told when the user revoked
// the consent for an account; it records that locally.
package com.meizu.flyme.policy.sdk;

public final class AccountHelper {
    private AccountHelper() {
    }

    public static void onRevoked(String phone) {
        Analytics.onEvent("account_revoked", null);
    }
}
