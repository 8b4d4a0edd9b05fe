/*
 * Task callback that holds its target only through a WeakReference, so a pending task does not
 * keep the target alive, and passes that target to each handler along with the result or error.
 * Handlers left null are skipped. If the target has been collected, the handlers still run and
 * receive null as the target, so they must allow for that.
 */
package com.meizu.familyguard.task.core;

import java.util.function.Consumer;
import java.util.function.BiConsumer;

import java.lang.ref.WeakReference;

public class WeakTaskCallback<T, R> extends TaskCallback<R> {
    private final WeakReference<T> target;
    private final BiConsumer<T, R> onSuccess;
    private final BiConsumer<T, Throwable> onError;
    private final Consumer<T> onComplete;

    public WeakTaskCallback(T target, Consumer<T> onComplete) {
        this(target, null, null, onComplete);
    }

    public WeakTaskCallback(T target, BiConsumer<T, R> onSuccess, BiConsumer<T, Throwable> onError, Consumer<T> onComplete) {
        this.target = new WeakReference<>(target);

        this.onSuccess = onSuccess;
        this.onError = onError;
        this.onComplete = onComplete;
    }

    @Override
    protected void onSuccess(R result) {
        if (onSuccess != null) {
            onSuccess.accept(target.get(), result);
        }
    }

    @Override
    protected void onError(Throwable error) {
        if (onError != null) {
            onError.accept(target.get(), error);
        }
    }

    @Override
    protected void onComplete() {
        if (onComplete != null) {
            onComplete.accept(target.get());
        }
    }
}
