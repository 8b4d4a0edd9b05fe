package com.meizu.flyme.policy.sdk;

import androidx.lifecycle.LiveData;

/**
 * Base of the limit and usage repositories: holds the source they read from (the local service
 * connection or a related member's synced caches) and lets it go when the screen ends.
 */
public abstract class BaseLimitRepository {
    private final LimitSource source;
    private boolean released;

    public BaseLimitRepository(LimitSource source) {
        this.source = source;
    }

    public LimitSource getSource() {
        return source;
    }

    public LiveData<Boolean> getServiceConnected() {
        return source.getConnected();
    }

    public LiveData<Boolean> getConnectionState() {
        return source.getConnected();
    }

    public LiveData<Object> getServiceBinder() {
        return source.getBinder();
    }

    public LiveData<Object> getBinderLive() {
        return source.getBinder();
    }

    public LiveData<Object> getBinder() {
        return source.getBinder();
    }

    /** Ends the source once, whichever of the screen's teardown calls comes first. */
    public void onDestroy() {
        if (!released) {
            released = true;
            source.unbind();
        }
    }

    public void onStop() {
        onDestroy();
    }

    public void onCleared() {
        onDestroy();
    }
}
