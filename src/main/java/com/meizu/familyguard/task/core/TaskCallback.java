/*
 * Base for task callbacks: deliver sends a non-null error to onError, otherwise the result to
 * onSuccess, and then always calls onComplete.
 */
package com.meizu.familyguard.task.core;

@SuppressWarnings("unused")
public abstract class TaskCallback<T> {
    void deliver(T result, Throwable error) {
        if (error != null) {
            onError(error);
        } else {
            onSuccess(result);
        }
        onComplete();
    }

    protected abstract void onSuccess(T result);

    protected abstract void onError(Throwable error);

    protected abstract void onComplete();
}
