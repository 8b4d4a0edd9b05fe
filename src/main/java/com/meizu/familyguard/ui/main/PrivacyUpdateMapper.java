/*
 * When applied to a server response, passes the held account and the response, cast to BaseEntity,
 * to SettingsActivity.keepAccount and yields that account. Because it is a raw Function, its
 * result is typed Object.
 */
package com.meizu.familyguard.ui.main;

import com.meizu.familyguard.db.entity.Account;
import com.meizu.digitalwellbeing.server.net.BaseEntity;
import io.reactivex.functions.Function;

/**
 * Returns the stored account whatever the SettingsActivity.keepAccount call does
 * with the response.
 */
public final class PrivacyUpdateMapper implements Function {
    public final Account account;

    public PrivacyUpdateMapper(Account account) {
        this.account = account;
    }

    @Override
    public final Object apply(Object obj) throws Exception {
        Account account = this.account;
        SettingsActivity.keepAccount(account, (BaseEntity) obj);
        return account;
    }
}
