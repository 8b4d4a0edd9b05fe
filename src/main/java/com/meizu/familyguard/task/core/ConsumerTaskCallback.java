/*
 * Adapts up to three lambdas to TaskCallback: a success consumer, an error consumer and a
 * completion runnable. Any of them may be null, and a null handler is skipped when the callback
 * fires, so callers pass only the ones they need.
 */
package com.meizu.familyguard.task.core;

import java.util.function.Consumer;

public class ConsumerTaskCallback<T> extends TaskCallback<T> {
    private final Consumer<T> onSuccess;
    private final Consumer<Throwable> onError;
    private final Runnable onComplete;

    public ConsumerTaskCallback(Consumer<T> onSuccess) {
        this(onSuccess, null, null);
    }

    /**
     * Taking a Runnable, this form reacts only to completion and ignores both the result and any
     * error.
     */
    public ConsumerTaskCallback(Runnable onComplete) {
        this(null, null, onComplete);
    }

    public ConsumerTaskCallback(Consumer<T> onSuccess, Consumer<Throwable> onError) {
        this(onSuccess, onError, null);
    }

    public ConsumerTaskCallback(Consumer<T> onSuccess, Consumer<Throwable> onError, Runnable onComplete) {
        this.onSuccess = onSuccess;
        this.onError = onError;
        this.onComplete = onComplete;
    }

    @Override
    protected void onSuccess(T result) {
        if (onSuccess != null) {
            onSuccess.accept(result);
        }
    }

    @Override
    protected void onError(Throwable error) {
        if (onError != null) {
            onError.accept(error);
        }
    }

    @Override
    protected void onComplete() {
        if (onComplete != null) {
            onComplete.run();
        }
    }
}
