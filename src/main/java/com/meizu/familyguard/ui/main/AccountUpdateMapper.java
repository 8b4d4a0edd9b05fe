/*
 * Turns a server response into the account its request was made for: apply hands both to
 * SettingsActivity.keepAccount, then returns the stored account in place of the response.
 */
package com.meizu.familyguard.ui.main;

import com.meizu.familyguard.db.entity.Account;
import com.meizu.digitalwellbeing.server.net.BaseEntity;
import io.reactivex.functions.Function;

public final class AccountUpdateMapper implements Function<Object, Account> {
    public final Account account;

    public AccountUpdateMapper(Account account) {
        this.account = account;
    }

    @Override
    public final Account apply(Object response) throws Exception {
        SettingsActivity.keepAccount(account, (BaseEntity) response);
        return account;
    }
}
