/*
 * Base for fetch tasks that forwards context and input to AsyncTaskBase and shares an empty-JSON
 * check.
 */
package com.meizu.flyme.policy.sdk;

import android.content.Context;

abstract class BaseFetchTask<T, V> extends AsyncTaskBase<T, V> {
    public BaseFetchTask(Context context, T t) {
        super(context, t);
    }

    /**
     * Null, the empty string and "[]" count as empty; "{}" does not.
     */
    protected static boolean isEmptyJson(String str) {
        return str == null || str.equals("") || str.equals("[]");
    }
}
