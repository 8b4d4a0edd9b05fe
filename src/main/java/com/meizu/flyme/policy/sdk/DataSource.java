package com.meizu.flyme.policy.sdk;

import android.content.Context;

/** Reads one set of raw usage data. */
public interface DataSource<T> {
    T load(Context context);
}
