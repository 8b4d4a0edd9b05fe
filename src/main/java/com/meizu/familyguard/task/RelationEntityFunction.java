package com.meizu.familyguard.task;

import com.meizu.digitalwellbeing.server.net.BaseEntity;
import com.meizu.familyguard.db.entity.FamilyMember;

import io.reactivex.functions.Function;

/**
 * Maps a blacklist change answer back to the pending row it was sent for, after checking the
 * answer's code, so the row can be deleted.
 */
public final class RelationEntityFunction<T extends FamilyMember> implements Function<BaseEntity<?>, T> {
    private final T entity;

    public RelationEntityFunction(T entity) {
        this.entity = entity;
    }

    @Override
    public T apply(BaseEntity<?> response) throws Exception {
        RelationBlacklistTask.verifyResponse(entity, response);
        return entity;
    }
}
