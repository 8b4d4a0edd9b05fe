/*
 * Passes an invite code through unchanged after handing it to
 * RelationInviteViewModel.checkInviteCode, as a shared RxJava mapping step.
 */
package com.meizu.familyguard.ui.relation;

import io.reactivex.functions.Function;

public final class InviteCodeHandler implements Function<String, String> {
    public static final InviteCodeHandler INSTANCE = new InviteCodeHandler();

    private InviteCodeHandler() {
    }

    @Override
    public final String apply(String inviteCode) throws Exception {
        RelationInviteViewModel.checkInviteCode(inviteCode);
        return inviteCode;
    }
}
