package com.meizu.flyme.policy.sdk;

import androidx.lifecycle.LiveData;

/**
 * Base of the limit and usage stores: holds the LimitSource they read from, hands out its
 * connection state and binder, and lets it go when the store ends.
 */
public abstract class BaseLimitRepository {
    private final LimitSource source;

    public BaseLimitRepository(LimitSource source) {
        this.source = source;
    }

    public LimitSource getSource() {
        return source;
    }

    public LiveData<Boolean> getServiceConnected() {
        return source.getConnected();
    }

    public LiveData<Object> getBinder() {
        return source.getBinder();
    }

    public LiveData<Object> getServiceBinder() {
        return getBinder();
    }

    public LiveData<Object> getBinderLive() {
        return getBinder();
    }

    /** The store ends: the source is released. */
    public void onStop() {
        source.unbind();
    }

    public void onCleared() {
        onStop();
    }

    public void onDestroy() {
        onStop();
    }
}
