package com.meizu.familyguard.task.core;

import com.meizu.flyme.policy.sdk.cs0;
import com.meizu.flyme.policy.sdk.yr0;

/**
 * Every handler is optional, and a null handler makes its step do nothing. The single-argument
 * constructors set only onSuccess or only onComplete, so errors are ignored there.
 */
public class ConsumerTaskCallback<T> extends TaskCallback<T> {
    private final cs0<T> onSuccess;
    private final cs0<Throwable> onError;
    private final yr0 onComplete;

    public ConsumerTaskCallback(cs0<T> onSuccess) {
        this(onSuccess, null, null);
    }

    public ConsumerTaskCallback(yr0 onComplete) {
        this(null, null, onComplete);
    }

    public ConsumerTaskCallback(cs0<T> onSuccess, cs0<Throwable> onError) {
        this(onSuccess, onError, null);
    }

    public ConsumerTaskCallback(cs0<T> onSuccess, cs0<Throwable> onError, yr0 onComplete) {
        this.onSuccess = onSuccess;
        this.onError = onError;
        this.onComplete = onComplete;
    }

    @Override
    protected void onSuccess(T result) {
        if (onSuccess != null) {
            onSuccess.a(result);
        }
    }

    @Override
    protected void onError(Throwable error) {
        if (onError != null) {
            onError.a(error);
        }
    }

    @Override
    protected void onComplete() {
        if (onComplete != null) {
            onComplete.a();
        }
    }
}
