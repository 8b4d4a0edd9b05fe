/*
 * Stateless BiFunction that merges two RelationTask.UserRelation results through
 * RelationTask.mergeRelations and returns the first; the private constructor leaves INSTANCE as
 * the only instance.
 */
package com.meizu.familyguard.task;

import io.reactivex.functions.BiFunction;

public final class ResultMerger implements BiFunction {

    public static final ResultMerger INSTANCE = new ResultMerger();

    private ResultMerger() {}

    @Override
    public final Object apply(Object r1, Object r2) throws Exception {
        RelationTask.UserRelation value1 = (RelationTask.UserRelation) r1;
        RelationTask.UserRelation value2 = (RelationTask.UserRelation) r2;
        RelationTask.mergeRelations(value1, value2);
        return value1;
    }
}
