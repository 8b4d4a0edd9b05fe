package com.meizu.flyme.policy.sdk;

import androidx.lifecycle.LiveData;

/** Where limits and usage come from: a connection whose binder the screens watch. */
public interface LimitSource {
    void init();

    void unbind();

    LiveData<Boolean> getConnected();

    LiveData<Object> getBinder();
}
