package com.meizu.flyme.policy.sdk;

/**
 * K and V tie request, key source, value and callback together.
 */
interface StreamTask<K, V> {
    void cancel();

    void execute(Request<K, V> request, KeySource<K> keySource, Value<V> value, Callback<K, V> callback);

    KeySource<K> getSource();

    void pause();
}
