package com.meizu.familyguard.task.core;

import com.meizu.flyme.policy.sdk.cs0;
import com.meizu.flyme.policy.sdk.zr0;

import java.lang.ref.WeakReference;

/**
 * The target is held weakly, so a pending task does not keep it alive. Handlers receive
 * target.get(), which is null once the target has been collected, so each handler must check for
 * null.
 */
public class WeakTaskCallback<T, R> extends TaskCallback<R> {
    private final WeakReference<T> target;
    private final zr0<T, R> onSuccess;
    private final zr0<T, Throwable> onError;
    private final cs0<T> onComplete;

    public WeakTaskCallback(T target, cs0<T> onComplete) {
        this(target, null, null, onComplete);
    }

    public WeakTaskCallback(T target, zr0<T, R> onSuccess, zr0<T, Throwable> onError, cs0<T> onComplete) {
        this.target = new WeakReference<>(target);

        this.onSuccess = onSuccess;
        this.onError = onError;
        this.onComplete = onComplete;
    }

    @Override
    protected void onSuccess(R result) {
        if (onSuccess != null) {
            onSuccess.a(target.get(), result);
        }
    }

    @Override
    protected void onError(Throwable error) {
        if (onError != null) {
            onError.a(target.get(), error);
        }
    }

    @Override
    protected void onComplete() {
        if (onComplete != null) {
            onComplete.a(target.get());
        }
    }
}
