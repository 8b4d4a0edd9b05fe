package com.meizu.familyguard.ui.relation;

import io.reactivex.functions.Function;

/**
 * Stateless pass-through. It validates with checkInviteCode and returns the same object. Any
 * exception thrown there propagates.
 */
public final class InviteCodeHandler implements Function {
    public static final InviteCodeHandler INSTANCE = new InviteCodeHandler();

    private InviteCodeHandler() {
    }

    @Override
    public final Object apply(Object obj) throws Exception {
        // Input that is not a String fails this cast.
        RelationInviteViewModel.checkInviteCode((String) obj);
        return obj;
    }
}
